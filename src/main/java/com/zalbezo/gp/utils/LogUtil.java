/*
 * Sends debug messages to Logcat under one fixed tag.
 */
package com.zalbezo.gp.utils;

import android.util.Log;

/**
 * Eyou SDK 日志
 */
public class LogUtil {
    private static final String TAG = "EyouSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
