/*
 * Static relay from SDK events to the game's CallbackHandler listeners. The login and logout
 * methods forward to the registered user listener, or do nothing when none is set. compatCallback
 * wraps a helper platform's call in JSON and returns whatever the game's compat listener returns.
 */
package com.valrovan.sdk.agent;

import com.valrovan.sdk.open.CallbackHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存游戏注册的回调，并把SDK内部的事件交给它们.
 */
public class CallbackAgent {

	private static CallbackHandler.OnUserListener sUserListener;
	private static CallbackHandler.ValroVanCompatListener sCompatListener;

	public static void setOnUserListener(CallbackHandler.OnUserListener listener) {
		sUserListener = listener;
	}

	public static void setCompatListener(CallbackHandler.ValroVanCompatListener listener) {
		sCompatListener = listener;
	}

	public static void onLoginSuccess(String userUid, String unionUid, String token) {
		if (sUserListener != null) {
			sUserListener.onLoginSuccess(userUid, unionUid, token);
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

	/**
	 * 辅助平台的回调：{"channel","interfaceClass","methodName","params"} 交给游戏，返回游戏的结果.
	 */
	public static Object compatCallback(String channel, String interfaceClass, String methodName, JSONObject params) {
		// With no compat listener the result is null, the same as a listener that returns null.
		if (sCompatListener == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("channel", channel);
			json.put("interfaceClass", interfaceClass);
			json.put("methodName", methodName);
			// For example, channel "a", interface "I", method "m" and params {"k":1} give
			// {"channel":"a","interfaceClass":"I","methodName":"m","params":{"k":1}}; a null
			// params leaves that key out.
			json.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sCompatListener.callback(json.toString());
	}
}
