/*
 * Contract each assist-platform plugin implements so the SDK can forward login, logout, data
 * collection, payment, exit and Activity lifecycle events to it. getTag identifies the plugin, and
 * init hands it its Properties. invokeMethod is a generic hook that takes a method name plus one
 * params string and may return any Object.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Properties;

/**
 * 辅助平台插件（渠道打包时加入 com.valrovan.sdk.platform.assist 包），需有公开的无参构造.
 */
public interface ThirdAssistPlatform {
	String getTag();

	void init(Activity activity, Properties props);

	void onLogin(Activity activity, String... args);

	void onLogout(Activity activity, String... args);

	void onCollectData(Activity activity, JSONObject args);

	void onPay(Activity activity, JSONObject args);

	void onExit(Activity activity);

	void onCreate(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	Object invokeMethod(Activity activity, String methodName, String params);
}
