package com.valrovan.fix;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileNotFoundException;

/**
 *  ValroVan Patch
 *
 */
public class LnPatch {

    private static final String TAG = "ln-LnPatch";

    /**
     * Install patch
     *
     * @param app application
     */
    public static void install(Application app) {
        // packageName is set by both setDefault and setPatchInfo, so any earlier install call,
        // patched or not, makes this call a no-op. An earlier LnPatchContext.getPackageName call
        // also fills it and skips installation.
        if (LnPatchContext.packageName != null) {
            // LnPatch has been installed
            Log.i(TAG, "LnPatch is installed");
            return;
        }

        if (!checkPatchNeed()) {
            // LnPatch is disabled
            Log.i(TAG, "LnPatch is disabled");
            LnPatchContext.setDefault(app);
            return;
        }

        // Load or reload Base Patch
        boolean baseLoaded;
        // A changed base rewrites the base files and deletes older patches on a background thread.
        // It also sets sBaseChanged, so findValidPatch below ignores those older patches while
        // they are being removed.
        if (PatchManager.checkBaseChanged(app)) {
            baseLoaded = PatchManager.tryLoadBase(app, true);
            // New base patch was replaced. Clear all the old patches.
            Thread clearThread = new Thread(PatchManager.clear(app));
            clearThread.start();
        } else {
            baseLoaded = PatchManager.tryLoadBase(app, false);
        }
        if (!baseLoaded) {
            Log.e(TAG, "No Patch found.");
            LnPatchContext.setDefault(app);
            return;
        }

        // Get Context Class Loader
        ClassLoader loader;
        try {
            loader = LnPatch.class.getClassLoader();
        } catch (RuntimeException e) {
            // Ignore those exceptions so that we don't break the app.
            Log.w(TAG, "Failure while trying to obtain Context class loader. Skip patching.");
            LnPatchContext.setDefault(app);
            return;
        }

        if (loader == null) {
            // Obviously nothing to patch here, so let's just return.
            Log.w(TAG, "Context class loader is null. Skip patching.");
            LnPatchContext.setDefault(app);
            return;
        }

        // Find valid patches
        String baseVersion = LnPatchUtil.fileRead(new File(LnPatchContext.getPatchDir(app), PatchManager.BASE_VERSION));
        if (baseVersion == null || !baseVersion.contains("-")) {
            LnPatchContext.setDefault(app);
            return;
        }
        // The SDK part is everything before the first dash. For example, a base version of "3-12"
        // gives "3", and only patches named "lnpatch-3-*.apk" qualify.
        String sdkVersion = baseVersion.substring(0, baseVersion.indexOf("-"));
        File[] patches = PatchManager.findValidPatch(app, LnPatchContext.getPatchDir(app), sdkVersion);
        if (patches == null) {
            Log.e(TAG, "No Patch found.");
            LnPatchContext.setDefault(app);
            return;
        }

        // Install the dex patch and the resource patch separately
        try {
            // patches[0] supplies code and patches[1] supplies resources. When only the base patch
            // is used, patches[1] is the installed app's own apk.
            if (patches[0] == null || !patches[0].exists())
                throw new FileNotFoundException("Dex patch not found");
            if (patches[1] == null || !patches[1].exists())
                throw new FileNotFoundException("Res patch not found");

            // This assumes the class loader is a PathClassLoader. Any other type throws
            // ClassCastException, which is caught below and falls back to defaults.
            DexInstaller.install(app, (PathClassLoader) loader, LnPatchContext.getPatchDir(app), patches[0]);
            Resources resources = ResourceInstaller.install(app, patches[1].getAbsolutePath());
            PackageInfo pkgInfo = app.getPackageManager().getPackageArchiveInfo(patches[1].getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            // For example, "lnpatch-3-12.apk" yields "3-12", and the base patch "lnpatch-base.apk"
            // yields "base".
            String version = patches[0].getName().substring(0, patches[0].getName().lastIndexOf(".")).replace(PatchManager.PATCH_PREFIX, "");
            LnPatchContext.setPatchInfo(pkgInfo.packageName, version, resources, patches[0].getAbsolutePath());

            Log.i(TAG, String.format("Patch installed: %s(%s)", LnPatchContext.getPackageName(app), LnPatchContext.getVersion()));
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w(TAG, "Fail to install patch");
            LnPatchContext.setDefault(app);
        }
    }

    /**
     * Load a patch
     *
     * @param context context
     * @param apk     the patch apk file
     */
    public static void load(Context context, File apk, boolean async) {
        // The patch is only copied into the patch directory here. It takes effect at the next
        // install.
        Runnable load = PatchManager.load(context, apk);

        if (async) {
            Thread loadThread = new Thread(load);
            loadThread.start();

        } else {
            load.run();
        }
    }

    /**
     * Try clear all patches
     * Note: This is a dangerous method!
     *
     * @param context context
     */
    public static void clear(Context context, boolean async) {
        Runnable clear = PatchManager.clear(context);

        if (async) {
            Thread clearThread = new Thread(clear);
            clearThread.start();

        } else {
            clear.run();
        }
    }

    /**
     * Try clean all patches excluding the latest ones and base patch.
     *
     * @param context context
     */
    public static void clean(Context context, boolean async) {
        Runnable clean = PatchManager.clean(context);

        if (async) {
            Thread cleanThread = new Thread(clean);
            cleanThread.start();
        } else {
            clean.run();
        }
    }

    /**
     * The patch is skipped when this SDK class is on the classpath. Class.forName never returns
     * null, so the result is false when the class is found and true only when it is not found.
     */
    private static boolean checkPatchNeed() {
        try {
            Class<?> sdkClass = Class.forName("com.valrovan.sdk.open.ValroVanSdk");
            if (sdkClass != null) {
                return false;
            }
            return true;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }
}
