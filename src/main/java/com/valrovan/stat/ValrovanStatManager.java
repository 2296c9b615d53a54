/*
 * Public entry point for the stat SDK: each method checks its arguments and the session state,
 * shows a toast and returns when a check fails, and otherwise delegates to ApiFacade. init must
 * run first, since it stores the account mode and resets isLogin; in afterLogin mode login or
 * loginServer must then succeed before setServerID or pay are sent. onResume starts ReportService
 * for periodic online reports, and onStop or loginOut stop it and send an offline report.
 */
package com.valrovan.stat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.valrovan.stat.Service.ReportService;
import com.valrovan.stat.request.ApiFacade;
import com.valrovan.library.util.AndroidUtil;
import com.valrovan.stat.util.AppUtils;
import com.valrovan.stat.util.SdkLog;
import com.valrovan.stat.util.ToastUtils;

public class ValrovanStatManager {
	private static ValrovanStatManager valrovanManager;
	/**
	 * Set by LoginCallback and LoginServerCallback from the server errcode, cleared by init, and
	 * read by setServerID and pay.
	 */
	public static boolean isLogin = false;
	/**
	 * Null until init runs, so before then login and loginServer fail the mode check.
	 */
	private static String accountMode;

	private ValrovanStatManager() {
	}

	public static ValrovanStatManager getInstance() {
		if (valrovanManager == null) {
			valrovanManager = new ValrovanStatManager();
		}
		return valrovanManager;
	}
	
	/**
	 * 获取区服接口
	 * @param context
	 * @param callBack
	 */
	public void getServerId(Context context,InterfaceCallback callBack){
		ApiFacade.getInstance().fetchServers(context, callBack);
	}

	// 初始化接口
	public void init(Context context, String serverId, String account_mode, InterfaceCallback callBack) {
		try {
			accountMode = account_mode;
			isLogin = false;
			
			String appid = AndroidUtil.getMetaDataString(context, "LN_APPID");
			String channelId = AndroidUtil.getMetaDataString(context,
					"LN_CHANNEL");
			// A missing appid or channel only shows a toast; no request is sent and callBack is
			// never invoked.
			if (TextUtils.isEmpty(appid)) {
				ToastUtils.showToast(context, "appid为空");
			} else if (TextUtils.isEmpty(channelId)) {
				ToastUtils.showToast(context, "channelId为空");
			} else {
				ApiFacade.getInstance().initialize(context, appid, channelId,serverId, account_mode,callBack);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	// 登陆统计
	public void login(Context context, String accountId, InterfaceCallback callBack) {
		// Only afterLogin mode allows explicit login; in default mode, or before init, this toasts
		// and returns.
		if(!ValrovanAccountMode.AFTER_LOGIN.equals(accountMode)){
			ToastUtils.showToast(context, "登陆模式不正确");
			return;
		}
		if (TextUtils.isEmpty(accountId)) {
			ToastUtils.showToast(context, "参数错误");
		} else {
			ApiFacade.getInstance().login(context, accountId, callBack);
		}
	}

	// 退出登陆，停止上报并统计下线
	public void loginOut(Context context) {
		// Same pair of steps as onStop, but without its background or screen check.
		context.stopService(new Intent(context, ReportService.class));
		ApiFacade.getInstance().reportOffline(context);
	}
	
	//区服登陆统计
	public void loginServer(Context context,String accountId,String serverId,String serverName, InterfaceCallback callBack){
		if(!ValrovanAccountMode.AFTER_LOGIN.equals(accountMode)){
			ToastUtils.showToast(context, "登陆模式不正确");
			return;
		}
		if(TextUtils.isEmpty(accountId) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(serverName)){
			ToastUtils.showToast(context, "参数错误");
			return;
		}
		ApiFacade.getInstance().loginServer(context, accountId, serverId, serverName, callBack);
	}

	// 统计由后台切到前台
	public void onResume(Context context) {
		Intent intent = new Intent(context, ReportService.class);
		// Starting an already running service does not call onCreate again, so repeated calls do
		// not add timers.
		context.startService(intent);
	}

	// 统计由前台切到后台
	public void onStop(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(
				Context.POWER_SERVICE);
		boolean isScreenON = powerManager.isScreenOn();
		// Offline is reported when the app is backgrounded or the screen is off; otherwise the
		// service keeps running.
		if (AppUtils.isAppInBackground(context) || !isScreenON) {
			context.stopService(new Intent(context, ReportService.class));
			ApiFacade.getInstance().reportOffline(context);
		}
	}

	// 设置当前区服
	public void setServerID(Context context, String serverName, String serverId, 
			InterfaceCallback callBack) {
		if (TextUtils.isEmpty(serverName)) {
			ToastUtils.showToast(context, "请输入服务器名称");
			return;
		} else if(10 < serverName.length()){
			ToastUtils.showToast(context, "服务器名称超过10个字符");
			return;
		}

        if (TextUtils.isEmpty(serverId)) {
            ToastUtils.showToast(context, "请输入服务器id");
            return;
        }
        // The login check applies only in afterLogin mode; in default mode a server can be set
        // without any login.
        if (ValrovanAccountMode.AFTER_LOGIN.equals(accountMode) && !isLogin) {
            ToastUtils.showToast(context, "请先登陆");
            return;
        }
		ApiFacade.getInstance().setServer(context, serverName, serverId, callBack);
	}

	// 支付接口
	public void pay(Context context, String accountId, long amount,
			String currencyType, String paymentType, String orderId, 
			InterfaceCallback callBack) {
		// pay validates none of its arguments; only afterLogin mode requires isLogin to be true.
		if(ValrovanAccountMode.AFTER_LOGIN.equals(accountMode)){
			if(!isLogin){
				ToastUtils.showToast(context, "请先登陆");
				return;
			}
		}
		ApiFacade.getInstance().pay(context, accountId, amount, currencyType, paymentType, orderId, callBack);
	}
	
	/**
	 * 设置是否开启日志
	 * 
	 * @param isDebug
	 * false禁止    true打开
	 */
	public void setDebug(boolean isDebug) {
		SdkLog.setEnabled(isDebug);
	}
	
}
