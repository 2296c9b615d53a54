/*
 * Small file helpers that turn read and copy failures into a null or false result plus a warning
 * log, not exceptions. fileRead and zipRead both decode through readAll as UTF-8. The file streams
 * and zip file they open are closed in finally blocks, and errors while closing are ignored.
 */
package com.valrovan.fix;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers of the patch loader
 */
public class LnPatchUtil {

    private static final String TAG = "ln-LnPatchUtil";

    /**
     * @return the whole text of the file, or null when it can't be read
     */
    public static String fileRead(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return readAll(is);
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + file);
            return null;
        } finally {
            close(is);
        }
    }

    /**
     * @return the text of the entry in the zip file, or null when the file or the entry is missing
     */
    public static String zipRead(File zip, String entryName) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // A missing entry returns null without logging, the same result as a read error, so
            // callers cannot tell the two cases apart.
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            return readAll(zipFile.getInputStream(entry));
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + entryName + " in " + zip);
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns true once all bytes are written and overwrites any existing dst. On a read or write
     * error the partial dst is deleted and false is returned.
     */
    public static boolean fileCopy(File src, File dst) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream, and the > 0 test stops on that.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "Cannot copy " + src + " to " + dst);
            dst.delete();
            return false;
        } finally {
            close(is);
            close(os);
        }
    }

    /**
     * Path of this app's installed apk, taken from ApplicationInfo.
     */
    public static String getSourceDir(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer)) > 0) {
            bos.write(buffer, 0, count);
        }
        // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split across
        // two 1024-byte reads still decodes correctly.
        return bos.toString("UTF-8");
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
