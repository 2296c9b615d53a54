/*
 * Makes a patch apk's classes take precedence over the app's own by building dex elements for the
 * patch through the platform's hidden helpers and placing them in front of the class loader's
 * existing dexElements array. install reads the loader's pathList by reflection and has
 * makeDexElements build elements for the single patch file. It stops with the first collected
 * IOException, and otherwise writes back a new array holding the patch elements followed by the
 * originals. findField and findMethod search from the object's runtime class up through its
 * superclasses and make the found member accessible.
 */
package com.valrovan.fix;

import android.app.Application;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Put the dex of a patch apk in front of the app's own dex, so that its classes win
 */
public class DexInstaller {

    private static final String TAG = "ln-DexInstaller";

    /**
     * Classes this loader has already loaded keep their old versions, so this must run before the
     * patched classes are first used.
     */
    public static void install(Application app, PathClassLoader loader, File optDir, File dexApk) throws Exception {
        Object pathList = findField(loader, "pathList").get(loader);
        ArrayList<File> files = new ArrayList<File>();
        files.add(dexApk);
        ArrayList<IOException> suppressed = new ArrayList<IOException>();
        // Load failures are collected in suppressed instead of thrown. All of them are logged, and
        // the first one ends the install before dexElements is touched, which leaves the loader
        // unchanged.
        Object[] patchElements = makeDexElements(pathList, files, optDir, suppressed, loader);
        for (IOException e : suppressed) {
            Log.w(TAG, "Exception in makeDexElements", e);
        }
        if (!suppressed.isEmpty()) {
            throw suppressed.get(0);
        }

        Field elementsField = findField(pathList, "dexElements");
        Object[] original = (Object[]) elementsField.get(pathList);
        // The array takes the runtime component type of the original, because Field.set rejects a
        // value whose type the field cannot hold. Example: 1 patch element and 3 original elements
        // give a length-4 array with the patch at index 0.
        Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(),
                patchElements.length + original.length);
        System.arraycopy(patchElements, 0, combined, 0, patchElements.length);
        System.arraycopy(original, 0, combined, patchElements.length, original.length);
        // Only this write changes class lookup, so any failure before it has no effect on the
        // loader.
        elementsField.set(pathList, combined);
        Log.i(TAG, "Dex patch installed: " + dexApk.getName());
    }

    /**
     * Tries the three signatures in turn and invokes the first one found with a null receiver, as
     * a static method. A NoSuchMethodException from the last lookup propagates to install.
     */
    private static Object[] makeDexElements(Object pathList, ArrayList<File> files, File optDir,
                                            ArrayList<IOException> suppressed, ClassLoader loader) throws Exception {
        try {
            // API 26+
            Method m = findMethod(pathList, "makeDexElements", java.util.List.class, File.class, java.util.List.class, ClassLoader.class);
            return (Object[]) m.invoke(null, files, optDir, suppressed, loader);
        } catch (NoSuchMethodException e) {
            try {
                // API 23-25
                Method m = findMethod(pathList, "makePathElements", java.util.List.class, File.class, java.util.List.class);
                return (Object[]) m.invoke(null, files, optDir, suppressed);
            } catch (NoSuchMethodException e2) {
                // API 19-22
                Method m = findMethod(pathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class);
                return (Object[]) m.invoke(null, files, optDir, suppressed);
            }
        }
    }

    /**
     * Returns the first declared match walking upward, so a subclass field shadows a same-named
     * superclass field. If no class matches, the exception names the starting class.
     */
    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + instance.getClass());
    }

    /**
     * Uses the same upward search as findField, but parameter types must match the declared ones
     * exactly, which is why List and ArrayList signatures are looked up separately.
     */
    private static Method findMethod(Object instance, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name + " in " + instance.getClass());
    }
}
