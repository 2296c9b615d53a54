package com.valrovan.official.util;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class LogUtil {

	private static final String TAG_PREFIX = "lnsdk-";

	public static class Network {
		public static boolean DEBUG = true;

		public static void i(String TAG, String msg) {
			if (DEBUG) {
				Log.i(TAG_PREFIX + TAG, String.valueOf(msg));
			}
		}
	}

	public static class Data {
		public static boolean DEBUG = false;

		public static void i(String TAG, String msg) {
			if (DEBUG) {
				Log.i(TAG_PREFIX + TAG, String.valueOf(msg));
			}
		}

		public static void iMap(String TAG, String textTitle, Map<String, String> map) {
			if (DEBUG) {
				Log.i(TAG_PREFIX + TAG, (StringUtils.isEmpty(textTitle) ? "" : textTitle + "=") + new JSONObject(map));
			}
		}
	}
}
