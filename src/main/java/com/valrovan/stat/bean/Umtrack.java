/*
 * Reads the device's ANDROID_ID from secure settings when built; Settings returns null if it has
 * none.
 */
package com.valrovan.stat.bean;

import android.content.Context;
import android.provider.Settings;

/**
 * 初始化时上报的推广跟踪信息（设备标识）
 */
public class Umtrack {
    public String androidId;

    public Umtrack(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
