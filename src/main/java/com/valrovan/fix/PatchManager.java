/*
 * Manages patch files in the lnpatch folder. tryLoadBase unpacks a base patch bundled as a
 * class-path resource, checkBaseChanged compares the bundled version text with the stored copy,
 * and findValidPatch picks the dex and resource files that LnPatch.install loads. checkBaseChanged
 * must run first, since it sets sBaseChanged, which findValidPatch reads. load, clear and clean
 * return Runnables, so the caller chooses whether they run on a new thread or inline.
 */
package com.valrovan.fix;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Find and operate patch files
 */
public class PatchManager {

    private static final String TAG = "ln-PatchManager";

    /**
     * clean keeps this many non-base patch apks, those with the greatest names.
     */
    protected static final int PATCH_LIMIT = 3;
    /**
     * Patch apks are named this prefix plus the trimmed lnpatch.info text, e.g. lnpatch-3.2-9.apk.
     */
    protected static final String PATCH_PREFIX    = "lnpatch-";
    protected static final String DIR_DEX          = "lnpatch";
    protected static final String BASE_PATCH       = "lnpatch-base.apk";
    protected static final String BASE_VERSION     = "lnpatch-base.version";

    /**
     * When true, findValidPatch skips every downloaded patch and falls back to the base patch.
     */
    protected static boolean sBaseChanged = false;

    /**
     * Returns true when the base apk and its version file both exist afterwards; if either is
     * missing, or reload is true, both are deleted and rewritten from the bundled resources.
     */
    protected static boolean tryLoadBase(Application app, boolean reload) {
        File base = new File(LnPatchContext.getPatchDir(app), BASE_PATCH);
        File baseVersion = new File(LnPatchContext.getPatchDir(app), BASE_VERSION);

        boolean exist = true;

        if (!base.exists() || !baseVersion.exists() || reload) {

            base.delete();
            baseVersion.delete();

            Log.i(TAG, "Reloading base patch");

            try {
                base.createNewFile();

            } catch (IOException e) {
            }

            InputStream is = null;
            ZipOutputStream zos = null;
            byte[] buffer = new byte[1024];
            int count;
            try {
                is = LnPatch.class.getResourceAsStream("/lnpatch.dex");
                if (is == null) {
                    throw new IOException("Cannot get stream from lnpatch.dex");
                }
                zos = new ZipOutputStream(new FileOutputStream(base));
                // The bundled lnpatch.dex becomes the single classes.dex entry, giving the base
                // file the same apk layout as downloaded patches.
                zos.putNextEntry(new ZipEntry("classes.dex"));
                while ((count = is.read(buffer)) > 0) {
                    zos.write(buffer, 0, count);
                }
                zos.closeEntry();

            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "Base patch miss");
                // Any failure removes both files and returns false, so a half-written base pair is
                // not left for the next start.
                exist = false;
                base.delete();
                baseVersion.delete();
                return exist;

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }

                if (zos != null) {
                    try {
                        zos.close();
                    } catch (IOException e) {
                    }
                }
            }

            try {
                baseVersion.createNewFile();
            } catch (IOException e) {
            }

            is = null;
            FileOutputStream fos = null;
            buffer = new byte[1024];
            try {
                is = LnPatch.class.getResourceAsStream("/lnpatch.info");
                if (is == null) {
                    throw new IOException("Cannot get stream from lnpatch.info");
                }
                fos = new FileOutputStream(baseVersion);
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "Base version miss");
                exist = false;
                base.delete();
                baseVersion.delete();
                return exist;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        if (base.exists() && baseVersion.exists()) {
            Log.i(TAG, "Base patch loaded: " + LnPatchUtil.fileRead(baseVersion));
        } else {
            Log.w(TAG, "Base patch miss: " + base.getName());
            exist = false;
        }
        return exist;
    }

    /**
     * Compares the trimmed bundled lnpatch.info text with the trimmed stored base version; any
     * difference, including a missing stored file, marks a change. If the bundled resource cannot
     * be read, the exception path also reports a change, and install's reload through tryLoadBase
     * then returns false.
     */
    protected static boolean checkBaseChanged(Application app) {
        InputStream is = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            is = LnPatch.class.getResourceAsStream("/lnpatch.info");
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Base patch has changed");
            sBaseChanged = true;
            return sBaseChanged;

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        String apkVersion = sb.toString().trim();
        String baseVersion = null;
        File baseVersionFile = new File(LnPatchContext.getPatchDir(app), BASE_VERSION);
        if (baseVersionFile.exists()) {
            baseVersion = LnPatchUtil.fileRead(baseVersionFile).trim();
        }
        if (apkVersion.equals(baseVersion)) {
            sBaseChanged = false;
        } else {
            sBaseChanged = true;
            Log.i(TAG, "Base patch has changed");
        }
        return sBaseChanged;
    }

    /**
     * Picks the downloaded apk whose name starts with lnpatch-<version>-, where install passes the
     * part of the base version before its first dash; with base version 3.2-7, lnpatch-3.2-9.apk
     * matches and lnpatch-3.3-1.apk does not. Among matches the lexicographically greatest name
     * wins, so lnpatch-3.2-9 beats lnpatch-3.2-8.
     */
    protected static File[] findValidPatch(Context context, File dir, String version) {

        File foundDexPatch = null;
        File foundResPatch;

        if (!sBaseChanged) {
            for (File file : dir.listFiles()) {
                if (file.getName().endsWith(".apk") && file.getName().startsWith(PATCH_PREFIX + version + "-")) {

                    if (foundDexPatch == null) {
                        foundDexPatch = file;
                    } else {
                        if (file.getName().compareTo(foundDexPatch.getName()) > 0)
                            foundDexPatch = file;
                    }

                    Log.i(TAG, "Patch found: " + file.getName());
                }
            }
        }

        // With no match, the dex comes from the base patch and the resources from the path
        // LnPatchUtil.getSourceDir returns; null is returned only if the base file is absent too.
        if (foundDexPatch == null) {
            foundDexPatch = new File(dir, BASE_PATCH);
            if (!foundDexPatch.exists()) {
                return null;
            }

            foundResPatch = new File(LnPatchUtil.getSourceDir(context));
        } else {
            // A downloaded patch carries both code and resources, so one file fills both slots.
            foundResPatch = foundDexPatch;
        }

        Log.i(TAG, String.format("Patch accepted: [Dex=%s, Res=%s]", foundDexPatch, foundResPatch));
        return new File[]{foundDexPatch, foundResPatch};
    }

    /**
     * The task reads the patch's lnpatch.info entry, copies the apk into the patch folder under a
     * name built from that text, then deletes the source; nothing is copied when the entry is
     * missing.
     */
    protected static Runnable load(final Context context, final File apk) {

        return new Runnable() {
            @Override
            public void run() {

                String info = LnPatchUtil.zipRead(apk, "lnpatch.info");

                if (info == null) {
                    Log.w(TAG, "Patch is bad!");
                    return;
                }

                String version = info.trim();
                File patchDir = LnPatchContext.getPatchDir(context);
                File destApk = new File(patchDir, PATCH_PREFIX + version + ".apk");
                // Rejects version text whose separators or dot segments would put the copy outside
                // the patch folder or in a subfolder of it.
                if (!isDirectChild(patchDir, destApk)) {
                    Log.w(TAG, "Patch is bad!");
                    return;
                }
                LnPatchUtil.fileCopy(apk, destApk);
                apk.delete();
            }
        };
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved before the check; an
     * IOException counts as not a direct child.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes each regular file in the patch folder except those named lnpatch-base*, so the base
     * apk and its version file survive; install runs this on a new thread after a base reload.
     */
    protected static Runnable clear(final Context context) {

        return new Runnable() {
            @Override
            public void run() {
                for (File file : LnPatchContext.getPatchDir(context).listFiles()) {
                    if (file.isFile() && !file.getName().startsWith("lnpatch-base")) {
                        file.delete();
                        Log.i(TAG, "Clearing: " + file.getName());
                    }
                }
            }
        };
    }

    /**
     * Sorts the apk names and deletes all but the last PATCH_LIMIT, along with any same-named
     * .dex; with five apks the two sorting first are removed, and with three or fewer the loop
     * does not run.
     */
    protected static Runnable clean(final Context context) {

        return new Runnable() {
            @Override
            public void run() {
                List<String> nameList = new ArrayList<String>();
                for (File file : LnPatchContext.getPatchDir(context).listFiles()) {
                    if (file.isFile() && !file.getName().startsWith("lnpatch-base")) {
                        if (file.getName().endsWith(".apk")) {
                            nameList.add(file.getName().replace(".apk", ""));
                        }
                    }
                }

                Collections.sort(nameList);
                for (int i = 0; i < nameList.size() - PATCH_LIMIT; i++) {
                    new File(LnPatchContext.getPatchDir(context), nameList.get(i) + ".apk").delete();
                    new File(LnPatchContext.getPatchDir(context), nameList.get(i) + ".dex").delete();

                    Log.i(TAG, "Cleaning: " + nameList.get(i));
                }
            }
        };
    }
}
