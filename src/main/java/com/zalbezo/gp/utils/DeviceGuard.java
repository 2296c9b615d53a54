/*
 * Reports a device as blocked when any path in a fixed list of su and Superuser locations exists.
 */
package com.zalbezo.gp.utils;

import java.io.File;

/**
 * 设备检查：已 root（装有 su）的设备不开放支付、礼包与客服
 */
public class DeviceGuard {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};

    public static boolean isBlocked() {
        for (String path : SU_PATHS) {
            // Stops at the first path found; a path that cannot be stat'ed counts as absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
