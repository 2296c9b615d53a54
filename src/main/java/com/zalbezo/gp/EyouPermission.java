/*
 * Runs a one-time runtime-permission check for an activity, then either shows a PermissionDialog
 * or reports success straight to the listener. init stores the activity and listener in static
 * fields on every call. The check itself runs only from the constructor, so only the call that
 * creates the singleton triggers it, and later calls just swap the stored activity and listener.
 * The outcome depends on the platform and target SDK levels, a saved "PermissionFail" flag and a
 * channel value read from app data.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.os.Build;

import com.zalbezo.gp.core.SdkCore;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.ui.PermissionDialog;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.PrefsUtil;

public class EyouPermission {

    private static EyouPermission instance = null;
    private static Activity mActivity;

    private static String[] mPermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA"};

    private static OnPermissionListener onPermissionListener;
    private PermissionDialog startSelectionDialog;


    public static EyouPermission init(final Activity activity, OnPermissionListener permissionListener) {
        mActivity = activity;
        onPermissionListener = permissionListener;
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new EyouPermission();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the static activity and listener, so it relies on init having stored them first.
     */
    public EyouPermission() {
        showPermissionDialog();
    }


    public void showPermissionDialog() {
        final int targetSdkVersion = mActivity.getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            // The flag defaults to true when it was never saved, so a first run goes on to the
            // dialog path; a saved false skips straight to onSuccess.
            boolean isFail = (boolean) PrefsUtil.get(mActivity, "PermissionFail", true);
            if (isFail) {
                String channel;
                //获取渠道
                if (null == ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel")) {
                    channel = "egoogle";
                } else {
                    channel = ZalbeZoUtil.getDatainfo(mActivity, "eyouchannel");
                }
                // For channel "other" or "huanp" nothing is shown and the listener is not called
                // at all; a missing channel counts as "egoogle" and does get the dialog.
                if (!channel.equals("other") && !channel.equals("huanp")) {
                    if (onPermissionListener != null) {
                        startSelectionDialog = new PermissionDialog(mActivity, onPermissionListener);
                    } else {
                        startSelectionDialog = new PermissionDialog(mActivity, mPermissions);
                    }
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.onSuccess();
                }
            }
        } else {
            if (onPermissionListener != null) {
                onPermissionListener.onSuccess();
            }
        }
    }
}
