/*
 * Empty default implementations of every ThirdAssistPlatform callback, so a subclass overrides
 * only what it needs. getTag alone stays abstract and must be implemented. invokeMethod returns
 * null by default, so a caller asking for a method name the subclass does not handle gets null.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Properties;

/**
 * 由游戏或渠道代码注册的辅助平台（AssistSdkManager.setWrapper），只需覆盖关心的回调.
 */
public abstract class ThirdAssistPlatformWrapper implements ThirdAssistPlatform {
	/**
	 * Ignores the Properties unless a subclass overrides it.
	 */
	public void init(Activity activity, Properties props) {
	}

	public void onLogin(Activity activity, String... args) {
	}

	public void onLogout(Activity activity, String... args) {
	}

	public void onCollectData(Activity activity, JSONObject args) {
	}

	public void onPay(Activity activity, JSONObject args) {
	}

	public void onExit(Activity activity) {
	}

	public void onCreate(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public Object invokeMethod(Activity activity, String methodName, String params) {
		return null;
	}
}
