/*
 * Wraps a native routine from ApkPatchLibrary that takes old, new and patch file paths and returns
 * its int result, loading the library on first use.
 */
package com.valrovan.sdk.so;

import com.valrovan.official.util.plugin.NotProguard;

/**
 * 合并apk补丁
 */
@NotProguard
public class PatchUtil {

    private static boolean isLoaded = false;

    public static int createPatch(String oldApkPath, String newApkPath, String patchPath) {
        if (!isLoaded) {
            // If loading throws, isLoaded stays false, so the next call tries to load again.
            System.loadLibrary("ApkPatchLibrary");
            isLoaded = true;
        }
        return patch(oldApkPath, newApkPath, patchPath);
    }

    @NotProguard
    private native static int patch(String oldApkPath, String newApkPath, String patchPath);

}
