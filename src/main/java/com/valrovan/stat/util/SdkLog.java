/*
 * Debug logger that stays silent until setEnabled(true); TAG is a shared default tag that can be
 * changed.
 */
package com.valrovan.stat.util;

import android.util.Log;

/**
 * 日志，setEnabled(true) 后输出
 */
public class SdkLog {

    public static String TAG = "ln-stat";

    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null msg into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
