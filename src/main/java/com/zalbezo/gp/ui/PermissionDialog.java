/*
 * Checks a permission list at construction, records under "PermissionFail" whether any is missing
 * and reports success at once when none are. Otherwise PermissionRationale explains the request.
 * If the player agrees, the system request starts and success is reported without waiting for its
 * answer; if not, only a log line is written.
 */
package com.zalbezo.gp.ui;

import android.Manifest;
import android.app.Activity;

import com.zalbezo.gp.PermissionRationale;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.permission.PermissionCallback;
import com.zalbezo.gp.permission.PermissionManager;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.PrefsUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 权限申请：有未授予的权限时先说明原因，用户继续后向系统申请；"PermissionFail" 记录是否还有未授予的权限
 */
public class PermissionDialog {
    public static final int REQUEST_CODE = 1024;
    /**
     * Default set for the listener constructor; the array constructor takes any list and has no
     * listener.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    private final Activity activity;
    private final String[] permissions;
    private final OnPermissionListener listener;

    public PermissionDialog(Activity activity, OnPermissionListener listener) {
        this(activity, PERMISSIONS, listener);
    }

    public PermissionDialog(Activity activity, String[] permissions) {
        this(activity, permissions, null);
    }

    private PermissionDialog(Activity activity, String[] permissions, OnPermissionListener listener) {
        this.activity = activity;
        this.permissions = permissions;
        this.listener = listener;
        List<String> list = Arrays.asList(permissions);
        boolean denied = PermissionManager.hasDenied(activity, list);
        // Stored as a boolean, so readers must pass a Boolean default to PrefsUtil.get.
        PrefsUtil.put(activity, "PermissionFail", denied);
        if (!denied) {
            success();
            return;
        }
        new PermissionRationale().request(activity, list, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The system's answer goes to the activity's onRequestPermissionsResult with
                // REQUEST_CODE, not here.
                PermissionDialog.this.activity.requestPermissions(PermissionDialog.this.permissions, REQUEST_CODE);
                // Reported right after asking, so success does not mean the permissions were
                // granted.
                success();
            }

            @Override
            public void onDenied() {
                // The listener gets no callback when the rationale is declined.
                LogUtil.d("permission rationale closed");
            }
        });
    }

    private void success() {
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
