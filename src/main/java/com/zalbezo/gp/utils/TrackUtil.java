/*
 * Tracking calls that write each event's fields to the debug log through LogUtil, with no other
 * output.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 事件追踪：只记到日志，不上报
 */
public class TrackUtil {
    private static TrackUtil instance = new TrackUtil();

    public static void init(Activity activity) {
        LogUtil.d("track init " + activity.getPackageName());
    }

    public static TrackUtil getInstance() {
        return instance;
    }

    public void openPushPage(Activity activity) {
        // eTag comes from the activity's launch intent and is logged as "null" when absent.
        LogUtil.d("track push_open " + activity.getIntent().getStringExtra("eTag"));
    }

    public void trackPay(Activity activity, String amount, String orderId) {
        LogUtil.d("track pay amount=" + amount + " order=" + orderId);
    }

    /**
     * Fields are joined as server/player/uid then name=value, e.g. "track level 1/r9/u3 lv=10".
     */
    public void trackLevel(Context context, String gameSrv, String playerId, String sdkUid, String eventName, String eventValue) {
        LogUtil.d("track level " + gameSrv + "/" + playerId + "/" + sdkUid + " " + eventName + "=" + eventValue);
    }

    /**
     * Same layout as trackLevel, prefixed with "track time".
     */
    public void trackTime(Context context, String gameSrv, String playerId, String sdkUid, String eventName, String eventValue) {
        LogUtil.d("track time " + gameSrv + "/" + playerId + "/" + sdkUid + " " + eventName + "=" + eventValue);
    }
}
