/*
 * Logs activity results under the host activity's class name and does nothing else with them.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.content.Intent;

import com.zalbezo.gp.utils.LogUtil;

/**
 * 其他界面返回的结果：只记日志
 */
public class ActivityResultHandler {
    private final Activity activity;

    public ActivityResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not logged; data's extras are appended only when data is non-null.
        LogUtil.d("result " + requestCode + " ok in " + activity.getClass().getSimpleName() + (data == null ? "" : " " + data.getExtras()));
    }

    public static void onCancel() {
        LogUtil.d("result cancelled");
    }
}
