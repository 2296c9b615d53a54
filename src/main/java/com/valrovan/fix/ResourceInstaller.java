/*
 * Builds a Resources object that reads from the given apk, through a fresh AssetManager whose
 * hidden addAssetPath and ensureStringBlocks methods are called by reflection. Metrics and
 * configuration are copied from the app's base context so the result matches the current display
 * settings. Any failure is thrown to the caller, where LnPatch.install catches it and falls back
 * to setDefault.
 */
package com.valrovan.fix;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Install and replace resources with new one
 *
 */
public class ResourceInstaller {

    private static final String TAG = "ln-ResourceInstall";

    public static Resources install(Application app, String apkPath) throws Throwable {
        AssetManager assets = newAssetManagerInstance(app.getAssets());
        int result;
        // apkPath is absolute
        result = (Integer) getAddAssetPathMethod().invoke(assets, apkPath);
        // addAssetPath returns a cookie for the added path, and 0 when the apk could not be added.
        if (result == 0) {
            throw new IllegalStateException("Could not create new AssetManager");
        }

        getEnsureStringBlocksMethod().invoke(assets);

        Resources originRes = app.getBaseContext().getResources();
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setTo(originRes.getDisplayMetrics());
        Configuration c = new Configuration(originRes.getConfiguration());
        Resources newRes = new Resources(assets, metrics, c);

        Log.i(TAG, String.format("Origin Res: %s(%s)", originRes, originRes.getAssets()));
        Log.i(TAG, String.format("Remake Res: %s(%s)", newRes, assets));

        return newRes;
    }

    /**
     * Picks the class to instantiate from the app's current AssetManager: the subclass named in
     * the check when it is in use, otherwise the platform AssetManager, built through its public
     * no-argument constructor.
     */
    private static AssetManager newAssetManagerInstance(AssetManager superAssets) throws Throwable {
        // Keep the ROM-specific AssetManager subclass if one is in use
        AssetManager assets;
        if(superAssets.getClass().getName().equals("android.content.res.BaiduAssetManager")){
            Class<?> baiduAssetManager = Class.forName("android.content.res.BaiduAssetManager");
            assets = (AssetManager) baiduAssetManager.getConstructor().newInstance();
        }else{
            assets = AssetManager.class.getConstructor().newInstance();
        }

        return assets;
    }

    /**
     * Made accessible so the reflective call does not depend on the method's visibility.
     */
    private static Method getAddAssetPathMethod() throws Throwable {
        Method m = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        m.setAccessible(true);
        return m;
    }

    private static Method getEnsureStringBlocksMethod() throws Throwable {
        Method m = AssetManager.class.getDeclaredMethod("ensureStringBlocks");
        m.setAccessible(true);
        return m;
    }
}
