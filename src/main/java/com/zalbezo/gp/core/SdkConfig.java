/*
 * Lazily builds one configuration per process with the app id and key from
 * ZalbeZoUtil.getDatainfo, and creates a single GooglePay on first request. get must run before
 * the public fields are read.
 */
package com.zalbezo.gp.core;

import android.content.Context;

import com.zalbezo.gp.GooglePay;
import com.zalbezo.gp.listener.OnGooglePayReadyListener;
import com.zalbezo.gp.utils.ZalbeZoUtil;

/**
 * 应用配置：appId、appKey 取自清单 meta-data "eyouappid"、"eyouappkey"；持有 Google 支付
 */
public class SdkConfig {
    private static SdkConfig instance;

    public String appId;
    public String appKey;
    private GooglePay googlePay;

    private SdkConfig(Context context) {
        appId = ZalbeZoUtil.getDatainfo(context, "eyouappid");
        appKey = ZalbeZoUtil.getDatainfo(context, "eyouappkey");
    }

    public static synchronized SdkConfig get(Context context) {
        if (instance == null) {
            // Values are read only on the first call, so the context passed by later calls is
            // ignored.
            instance = new SdkConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Google 支付连上后交给监听
     */
    public void addGooglePayReadyListener(OnGooglePayReadyListener listener) {
        if (googlePay == null) {
            googlePay = new GooglePay();
        }
        // The listener is called at once on the caller's thread and receives the same GooglePay on
        // every call.
        listener.onReady(googlePay);
    }
}
