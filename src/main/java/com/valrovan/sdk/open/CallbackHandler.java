/*
 * Declares the listener interfaces the game implements for init, login and logout, exit, payment
 * and mobile verification, and links them to CallbackAgent. The static login, logout and compat
 * methods forward straight to CallbackAgent. The setters wrap the game's listener before
 * registering it. User events are posted to the UI thread of FusionSdkContext.initContext, and a
 * null listener turns each event into a no-op. Compat callbacks stay synchronous.
 */
package com.valrovan.sdk.open;

import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * 回调管理类
 */
public class CallbackHandler {

    public interface OnInitListener {
        /**
         * 初始化成功
         */
        void onSuccess();

        /**
         * 初始化失败
         */
        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnUserListener {
        /**
         * 登陆成功
         * 参数：用户ID 联合用户ID
         */
        void onLoginSuccess(String userUid, String unionUid, String token);

        /**
         * 登陆失败
         */
        void onLoginFailure(int errorCode, String errorMsg);

        /**
         * 注销
         */
        void onLogout();
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnChargeListener {
        /**
         * 支付成功
         */
        void onSuccess(PayResult payResult);

        /**
         * 支付失败
         */
        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnVerifiMobileListener {
        /**
         * 验证成功
         */
        void onSuccess();

        /**
         * 验证失败
         */
        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Forwards on the calling thread with no thread switch in this method.
     */
    public static void onLoginSuccess(String userUid, String unionUid, String token) {
    	CallbackAgent.onLoginSuccess(userUid, unionUid, token);
    }

    public static void onLoginFailure(int errorCode, String errorMsg) {
    	CallbackAgent.onLoginFailure(errorCode, errorMsg);
    }

    public static void onLogoutSuccess() {
    	CallbackAgent.onLogoutSuccess();
    }

    public static Object compatCallback(String channel, String interfaceClass, String methodName, JSONObject params) {
        return CallbackAgent.compatCallback(channel, interfaceClass, methodName, params);
    }

    /**
     * 设置登陆，注销回调
     */
    public static void setOnUserListener(final OnUserListener onUserListener) {
    	// The null check runs per event, so registering null is allowed. runOnUiThread runs the
    	// work at once when already on the UI thread and posts it otherwise, so the game's
    	// listener always runs on initContext's UI thread. That field must be set before any event
    	// fires.
    	CallbackAgent.setOnUserListener(new OnUserListener() {
			
			@Override
			public void onLoginSuccess(final String userUid, final String unionUid, final String loginSign) {
				if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLoginSuccess(userUid, unionUid, loginSign);
                        }
                    });
                }
			}
			
			@Override
			public void onLoginFailure(final int errorCode, final String errorMsg) {
				if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLoginFailure(errorCode, errorMsg);
                        }
                    });
                }
			}
			
			@Override
			public void onLogout() {
				if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLogout();
                        }
                    });
                }
			}
		});
    }
    /**
     * Unlike the user listener, no thread switch is done, because the caller needs the return
     * value at once; a null listener makes every callback return null.
     */
    public static void setCompatListener(final ValroVanCompatListener compatListener) {
    	CallbackAgent.setCompatListener(new ValroVanCompatListener() {
			
			@Override
			public Object callback(final String str) {
				return compatListener != null ? compatListener.callback(str) : null;
			}
		});
    }

    /**
     * Callback taking a single string and handing back an arbitrary object to the caller.
     */
    public interface ValroVanCompatListener {
        public Object callback(String str);
    }
}
