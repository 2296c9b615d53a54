/*
 * Relays login, logout and payment events from SDK code to listeners the integrator registers.
 * Each static on* method forwards to the listener held in one of two static slots, one for user
 * events and one for charge events, and drops the event when that slot is null. Events raised
 * before a listener is registered are lost, not queued. The init and exit listener types have no
 * slot here; callers pass them with each call.
 */
package com.valrovan.official.open;

import com.valrovan.sdk.vo.PayResult;

/**
 * 回调管理类：把登录、注销、支付事件转给接入方注册的监听.
 */
public class CallbackHelper {

	public interface OnInitListener {
		void onSuccess();

		void onFailure(int errorCode, String errorMsg);
	}

	public interface OnUserListener {
		/** 登陆成功：帐号，联合用户ID，token. */
		void onLoginSuccess(String account, String unionUid, String token);

		void onLoginFailure(int errorCode, String errorMsg);

		void onLogout();
	}

	public interface OnExitListener {
		void onGameExit();
	}

	public interface OnChargeListener {
		void onSuccess(PayResult payResult);

		void onFailure(int errorCode, String errorMsg);
	}

	/**
	 * Setting a listener again replaces the previous one, and setting null mutes those events.
	 */
	private static OnUserListener sUserListener;
	private static OnChargeListener sChargeListener;

	public static void setOnUserListener(OnUserListener listener) {
		sUserListener = listener;
	}

	public static void setOnChargeListener(OnChargeListener listener) {
		sChargeListener = listener;
	}

	public static void onLoginSuccess(String account, String unionUid, String token) {
		if (sUserListener != null) {
			sUserListener.onLoginSuccess(account, unionUid, token);
		}
	}

	public static void onLoginFailure(int errorCode, String errorMsg) {
		if (sUserListener != null) {
			sUserListener.onLoginFailure(errorCode, errorMsg);
		}
	}

	public static void onLogoutSuccess() {
		if (sUserListener != null) {
			sUserListener.onLogout();
		}
	}

	public static void onChargeSuccess(PayResult payResult) {
		if (sChargeListener != null) {
			sChargeListener.onSuccess(payResult);
		}
	}

	public static void onChargeFailure(int errorCode, String errorMsg) {
		if (sChargeListener != null) {
			sChargeListener.onFailure(errorCode, errorMsg);
		}
	}
}
