/*
 * Entry points the game calls around startup, login, payment and support. init reports through its
 * listener whether SdkConfig found both id and key. registerService starts EYOUService and reports
 * whether the start was accepted. onPayStart writes the payer and a minute-precision timestamp to
 * preferences. initService validates its own arguments and logs, and showIM shows a one-button
 * MaterialDialog.
 */
package com.zalbezo.gp.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnImCallback;
import com.zalbezo.gp.listener.OnInitListener;
import com.zalbezo.gp.listener.OnServiceListener;
import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PrefsUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;

/**
 * SDK 核心：配置检查、服务注册、登录检查、支付开始记录与客服窗口
 */
public class SdkCore {
    /**
     * Eagerly created singleton; bind replaces the stored activity on each call.
     */
    private static final SdkCore instance = new SdkCore();

    private Activity activity;

    public static SdkCore getInstance() {
        return instance;
    }

    public void bind(Activity activity) {
        this.activity = activity;
    }

    public void init(Context context, OnInitListener listener) {
        SdkConfig config = SdkConfig.get(context);
        if (ZalbeZoUtil.isNullOrEmpty(config.appId) || ZalbeZoUtil.isNullOrEmpty(config.appKey)) {
            // Both outcomes go through onInit, so callers can tell them apart only by the message
            // text.
            listener.onInit("eyouappid or eyouappkey missing in the manifest");
        } else {
            listener.onInit("init " + config.appId);
        }
    }

    public void registerService(Context context, OnServiceListener listener) {
        // startService returns null when no matching service can be found, and that case is
        // reported as onError.
        ComponentName name = context.startService(new Intent(context, EYOUService.class));
        if (name != null) {
            listener.onSuccess();
        } else {
            listener.onError();
        }
    }

    /**
     * 记录支付开始：该用户在锁定时间内不能再发起支付
     */
    public void onPayStart(Activity activity, String roleId, String uid) {
        LogUtil.d("pay start role=" + roleId + " uid=" + uid);
        // The uid itself is the key, with value "1", and "locktime" holds the current time as
        // formatted by TimeUtil.
        PrefsUtil.put(activity, uid, "1");
        PrefsUtil.put(activity, "locktime", TimeUtil.getInstance().now());
    }

    /**
     * 登录后开启服务：需要 appId 和 appKey
     */
    public void initService(Activity activity, String appId, String appKey, String serverId, String uid, String token, OnActiveListener listener) {
        // Only the passed arguments are checked, not SdkConfig; a null listener silences both
        // outcomes.
        if (ZalbeZoUtil.isNullOrEmpty(appId) || ZalbeZoUtil.isNullOrEmpty(appKey)) {
            if (listener != null) {
                listener.onError("-1", "eyouappid or eyouappkey missing");
            }
            return;
        }
        LogUtil.d("service login srv=" + serverId + " uid=" + uid);
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * 客服窗口，关闭后回调
     */
    public void showIM(Activity activity, String serverId, String playerId, String uid, final OnImCallback callback) {
        if (activity == null || activity.isFinishing()) {
            // callback must be non-null, since onError is called here without a check.
            callback.onError();
            return;
        }
        // A one-element array lets the click listener reach the dialog that is still being built
        // in the same expression.
        final MaterialDialog[] im = new MaterialDialog[1];
        im[0] = new MaterialDialog(activity).setTitle("在线客服")
                .setMessage("区服 " + serverId + "  角色 " + playerId + "  账号 " + uid)
                .setPositiveButton("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MaterialDialog buttons do not close the dialog by themselves, so dismiss
                        // must come before success is reported.
                        im[0].dismiss();
                        callback.onSuccess();
                    }
                });
        im[0].show();
    }
}
