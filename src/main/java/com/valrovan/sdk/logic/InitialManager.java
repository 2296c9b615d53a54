/*
 * Starts the SDK and reports device activation. init and initWithLoadingUi first require an app
 * key, app id, version and ad version in FusionSdkContext, failing with code -109 on the first one
 * that is empty. Only then do they send the init request through OkHttpAsyncTask. On success the
 * parsed InitResult is stored in FusionSdkContext.initResult before the caller's listener is told,
 * then bug info is uploaded. After that the APK MD5 is computed on a new thread and the update
 * check is posted back to the main thread. activate sends an activation request only when
 * SdkAgent.isRepackage() is true.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.StringUtils;
import com.valrovan.sdk.vo.InitResult;

/**
 * SDK初始化管理类
 */
public class InitialManager {

	private static InitialManager sInstance;

	private InitialManager() {
	}

	/**
	 * Synchronized lazy singleton; the context argument is never used.
	 */
	public synchronized static InitialManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new InitialManager();
		}
		return sInstance;
	}

	/**
	 * 设备激活
	 */
	public  void activate(Context context) {
		if(SdkAgent.isRepackage()){
			// No listener is passed, so nothing here sees the activation result; the request is
			// not cancellable.
			OkHttpAsyncTask<BaseResponse> httpAsyncTask = new OkHttpAsyncTask<BaseResponse>(null,BaseResponse.class, context,false);
			httpAsyncTask.setCancelAble(false);
			httpAsyncTask.execute(NetMsgHandler.createActivateRequest(context));
		}
	}

	/**
	 * SDK初始化
	 */
	public void init(final Context context, final IResponse<InitResult> responseListener) {

		// Runs on the calling thread before the field checks, with false; the success path calls
		// it again with true off the main thread.
		AndroidUtil.getSourceMd5(context,false);

		if(StringUtils.isEmpty(FusionSdkContext.fusionAppKey)) {
			// These early failures call responseListener without the null check the callbacks
			// below use, so a non-null listener is required.
			responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
		} else if(StringUtils.isEmpty(FusionSdkContext.fusionAppId)) {
			responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
		} else if(StringUtils.isEmpty(FusionSdkContext.fusionVer)) {
			responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
		} else if(StringUtils.isEmpty(FusionSdkContext.fusionAdVer)) {
			responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
		} else {
			OkHttpAsyncTask<InitResponse> initAsync = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>(){

				@Override
				public void onStart() {
					if(responseListener!=null){
						responseListener.onStart();
					}
				}

				@Override
				public void onComplete(InitResponse t) {
					InitResult rsl = InitResult.parse(t);
					// Stored before the listener is notified, so code run from the listener, and
					// OnlineTimeTask later, can read it.
					FusionSdkContext.initResult = rsl;
					if(responseListener!=null){
						responseListener.onComplete(rsl);
					}

					//初始化成功，上报Bug信息
					CollectInfoManager.getInstance().uploadBugInfo(context);

					// 获取当前apk包的MD5值，在子线程处理，避免阻塞UI显示
					final Handler mainHandler = new Handler(Looper.getMainLooper());
					// Keeps the MD5 work off the main thread; the handler made above on the main
					// looper brings checkUpdate back to the UI thread once that work finishes.
					new Thread(new Runnable() {
						@Override
						public void run() {
							AndroidUtil.getSourceMd5(context,true);

							// 切换到UI线程执行更新任务
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									// 检测版本更新
									AppCompatUpdateManager.getInstance().checkUpdate(context);
								}
							});
						}
					}).start();
				}

				@Override
				public void onError(ValroVanFusionException e) {
					if(responseListener!=null){
						responseListener.onError(e);
					}
				}
			}, InitResponse.class,context,false);
			// Differs from initWithLoadingUi only in passing false here and to the constructor,
			// where that method passes true.
			initAsync.setCancelAble(false);
			initAsync.execute(NetMsgHandler.createInitRequest(context));
		}
	}

	/**
	 * SDK初始化，初始化过程中显示Loading菊花Dialog
	 */
	public void initWithLoadingUi(final Context context, final IResponse<InitResult> responseListener) {
		// Same checks in the same order as init, plus a short Toast for each missing field; unlike
		// init, getSourceMd5 is not called before the checks.
		if(StringUtils.isEmpty(FusionSdkContext.fusionAppKey)) {
			responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
			Toast.makeText(context, Constant.Message.INIT_NO_APPSECRET_TIPS, Toast.LENGTH_SHORT).show();
		} else if(StringUtils.isEmpty(FusionSdkContext.fusionAppId)) {
			responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
			Toast.makeText(context, Constant.Message.INIT_NO_APPID_TIPS, Toast.LENGTH_SHORT).show();
		} else if(StringUtils.isEmpty(FusionSdkContext.fusionVer)) {
			responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
			Toast.makeText(context, Constant.Message.INIT_NO_AD_TIPS, Toast.LENGTH_SHORT).show();
		} else if(StringUtils.isEmpty(FusionSdkContext.fusionAdVer)) {
			responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
			Toast.makeText(context, Constant.Message.INIT_NO_ADVERSION_TIPS, Toast.LENGTH_SHORT).show();
		} else {
			OkHttpAsyncTask<InitResponse> initAsync = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>(){

				@Override
				public void onStart() {
					if(responseListener!=null){
						responseListener.onStart();
					}
				}

				@Override
				public void onComplete(InitResponse t) {
					InitResult rsl = InitResult.parse(t);
					FusionSdkContext.initResult = rsl;
					if(responseListener!=null){
						responseListener.onComplete(rsl);
					}

					//初始化成功，上报Bug信息
					CollectInfoManager.getInstance().uploadBugInfo(context);

					// 获取当前apk包的MD5值，在子线程处理，避免阻塞UI显示
					final Handler mainHandler = new Handler(Looper.getMainLooper());
					new Thread(new Runnable() {
						@Override
						public void run() {
							AndroidUtil.getSourceMd5(context,true);

							// 切换到UI线程执行更新任务
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									// 检测版本更新
									AppCompatUpdateManager.getInstance().checkUpdate(context);
								}
							});
						}
					}).start();
				}

				@Override
				public void onError(ValroVanFusionException e) {
					if(responseListener!=null){
						responseListener.onError(e);
					}
				}
			}, InitResponse.class,context,true);
			initAsync.setCancelAble(true);
			initAsync.execute(NetMsgHandler.createInitRequest(context));
		}
	}

}
