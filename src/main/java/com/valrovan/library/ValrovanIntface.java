package com.valrovan.library;

import android.content.Context;

import com.valrovan.library.callback.LNExitCallback;
import com.valrovan.library.callback.LoginCallback;
import com.valrovan.library.callback.PayCallback;
import com.valrovan.library.callback.QuitCallback;

/**
 * Every method here is empty. A subclass overrides only the calls it supports, and every other
 * call does nothing. The overloads with a callback are the ones that can report a result back.
 */
public abstract class ValrovanIntface {

	/**
	 * 
	 * @param cx
	 *            上下文
	 * @param isLandscape
	 *            是否横屏
	 */
	public void lnInit(Context cx, boolean isLandscape) {
	}
	/**
	 * 
	 * @param cx
	 *            上下文
	 * @param isLandscape
	 *            是否横屏
	 * @param appId
	 *            应用ID
	 */
	public void lnInit(Context cx, boolean isLandscape, String appId) {
	}
	
	/**
	 * 
	 * @param cx
	 *            上下文
	 * @param isLandScape
	 *            是否横屏
	 */
	public void lnLogin(Context cx, boolean isLandScape) {
	}

	/**
	 * 登录
	 * 
	 * @param cx
	 *            上下文
	 * @param isLandScape
	 *            是否横屏
	 * @param callback
	 *            回调
	 * 
	 */
	public void lnLogin(Context cx, boolean isLandScape, final LoginCallback callback) {
	}

	/**
	 * 
	 * @param cx
	 *            上下文
	 * @param isLandScape
	 *            是否横屏
	 */
	public void lnSwitchAccount(Context cx, boolean isLandScape) {
	}

	/**
	 * 切换账号
	 * 
	 * @param cx
	 *            上下文
	 * @param isLandScape
	 *            是否横屏
	 * @param callback
	 *            回调
	 */
	public void lnSwitchAccount(Context cx, boolean isLandScape, final LoginCallback callback) {
	}

	/**
	 * 提交用户信息
	 * 
	 * @param cx
	 *            上下文
	 * @param roleInfo
	 *            游戏角色信息
	 */
	public void lnSubmitInfo(Context cx, ValrovanRoleInfo roleInfo) {
	}

	/**
	 * 
	 * @param cx
	 *            上下文
	 * @param productName
	 *            商品名
	 * @param productId
	 *            商品ID
	 * @param roleName
	 *            角色名称
	 * @param roleId
	 *            角色id
	 * @param gameName
	 *            游戏名称
	 * @param isFixed
	 * @param money
	 *            金额
	 * @param notifyURL
	 */
	public void lnPay(Context cx, String productName, String productId, String roleName,
			String roleId, String gameName, boolean isFixed, String money, String notifyURL) {
	}
	/**
	 * 支付
	 * 
	 * @param cx
	 *            上下文
	 * @param info
	 *            支付信息
	 * @param callback
	 *            回调
	 */
	public void lnPay(Context cx, ValrovanPayInfo info,final PayCallback callback) {
	}

	/**
	 * Empty by default. A subclass without a user center leaves this as a no-op.
	 */
	public void lnUserCenter(Context cx) {
	}

	/**
	 * Lifecycle hooks, empty here. A subclass that needs activity lifecycle events overrides them.
	 */
	public void lnResume(Context cx) {
	}

	public void lnPause(Context cx) {
	}

	public void lnStop(Context cx) {
	}

	public void lnDestroy(Context cx) {
	}

	/**
	 * 游戏退出接口
	 * 
	 * @param isLandScape
	 *            是否横屏
	 * @param callback
	 *            回调
	 */
	public void lnQuit(boolean isLandScape, QuitCallback callback) {
	}

	/**
	 * 游戏退出接口
	 * 
	 * @param cx
	 *            上下文
	 * @param callback
	 *            回调
	 */
	public void lnQuit(Context cx, LNExitCallback callback) {
	}
	/**
	 * 防沉迷查询
	 */
	public void lnAntiAddictionQuery() {
	}
	
	/**
	 * 实名注册功能
	 * @param isLandScape
	 *            是否横屏
	 */
	public void lnRealNameRegister(boolean isLandScape) {
	}
}
