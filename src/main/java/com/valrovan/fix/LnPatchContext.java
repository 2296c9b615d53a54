/*
 * Holds, in static fields, the package name, version, Resources and code path the app should use.
 * LnPatch.install fills them through setPatchInfo when a patch is installed, or through setDefault
 * on each early exit or failure. The getters fall back to the given Context while a field is still
 * null, and install reads a non-null packageName as already installed.
 */
package com.valrovan.fix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Provide Context from Patch
 */
public class LnPatchContext {
    /**
     * Empty, not null, until a patch sets it; setDefault resets it to empty.
     */
    protected static String version = "";
    protected static String packageName;
    protected static Resources resources;
    protected static String codePath;

    protected static boolean hasPatch = false;

    /**
     * Resolves to the lnpatch folder under the app's private files dir and creates it on first
     * use, so callers can list or write into it directly.
     */
    protected static File getPatchDir(Context context) {
        File patchDir = new File(context.getFilesDir(), PatchManager.DIR_DEX);

        if (!patchDir.exists()) {
            patchDir.mkdirs();
        }

        return patchDir;
    }

    protected static void setDefault(Application app) {
        packageName = app.getPackageName();
        version = "";

        Resources base = app.getBaseContext().getResources();
        // The metrics and configuration are copies, so the new Resources does not share those
        // objects with the app's own.
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setTo(base.getDisplayMetrics());
        Configuration configuration = new Configuration(base.getConfiguration());
        resources = new Resources(base.getAssets(), metrics, configuration);

        hasPatch = false;
        codePath = app.getPackageCodePath();
    }

    protected static void setPatchInfo(String patchPackage, String patchVersion, Resources patchRes, String dexPath) {
        packageName = patchPackage;
        version = patchVersion;
        resources = patchRes;

        hasPatch = true;
        codePath = dexPath;
    }

    public static Resources getResources(Context context) {
        // Built from the given context only when neither setDefault nor setPatchInfo has stored
        // one.
        if (resources == null) {

            Resources base = context.getResources();
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setTo(base.getDisplayMetrics());
            Configuration configuration = new Configuration(base.getConfiguration());
            resources = new Resources(base.getAssets(), metrics, configuration);
        }
        return resources;
    }

    public static boolean hasPatch() {
        return hasPatch;
    }

    public static String getVersion() {
        return version;
    }

    public static String getPackageName(Context context) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    public static String getCodePath(Context context) {
        if (codePath == null) {
            codePath = context.getPackageCodePath();
        }
        return codePath;
    }
}
