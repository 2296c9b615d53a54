/*
 * Collects package name, app version name, device model and OS release for the initialization
 * report.
 */
package com.valrovan.stat.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 初始化时上报的设备与应用信息
 */
public class ClientInfo {
    public String packageName;
    public String versionName;
    public String model;
    public String osVersion;

    public ClientInfo(Context context) {
        packageName = context.getPackageName();
        try {
            // If the version lookup throws, versionName stays null while model and osVersion are
            // still filled.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }
}
