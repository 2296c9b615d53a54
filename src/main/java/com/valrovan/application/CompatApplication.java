/*
 * Acts as the process Application and stands in for several others. During attachBaseContext it
 * reads class names from manifest meta-data and creates a game, an SDK and an official
 * Application, plus any number of assist Applications, by reflection. It then forwards each
 * lifecycle callback to them. Forwarding always runs this object's own super call first, then the
 * delegates in the fixed order game, SDK, official, then the assist ones in their listed order.
 * Delegates that are absent or fail to load are skipped, so all of them are optional. Resources
 * and themes for this object come from LnPatchContext rather than the default base context.
 */
package com.valrovan.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.valrovan.fix.LnPatch;
import com.valrovan.fix.LnPatchContext;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompatApplication extends Application {

    private static final String TAG = "ln-CompatApplication";

    // 配置文件meta-data中使用的key
    private static final String META_GAMEAPP = "LN_GAME_APPLICATION";
    private static final String META_SDKAPP = "LN_SDK_APPLICATION";
    private static final String META_OFFICIALAPP = "LN_OFFICIAL_APPLICATION";
    /**
     * Its value is a comma-separated list of class names, unlike the other three keys, which each
     * name one class.
     */
    private static final String META_ASSISTAPP = "LN_ASSIST_APPLICATION";

    /**
     * Each stays null when its key is missing or its class cannot be created; every forwarding
     * method checks for null before calling it.
     */
    private Application gameApp = null;
    private Application sdkApp = null;
    private Application officialApp = null;
    /**
     * Filled in the order the names appear in the meta-data value; names that fail to load are
     * left out, so positions need not match the configured list.
     */
    private List<Application> assistApps = new ArrayList<Application>();

    // 依次把生命周期转发给配置的各个Application
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before setReferApplication so that delegate classes placed in
        // secondary dex files can be found by Class.forName.
        MultiDex.install(this);
        LnPatch.install(this);
        if (new File(Environment.getExternalStorageDirectory(), "valrovan/patch.apk").exists()) {
        }
        // The delegates must exist before the forwarding below; each one receives the same base
        // context this object got, not this object itself.
        setReferApplication();

        if (gameApp != null) {
            invokeAttachBaseContext(gameApp, base);
        }
        if (sdkApp != null) {
            invokeAttachBaseContext(sdkApp, base);
        }
        if (officialApp != null) {
            invokeAttachBaseContext(officialApp, base);
        }
        for (Application a : assistApps) {
            invokeAttachBaseContext(a, base);
        }
    }

    @Override
    public void onCreate() {
        // Leak detection is set up after this object's own onCreate and before any delegate's
        // onCreate runs.
        super.onCreate();
        installLeakCanary();
        if (gameApp != null) {
            invokeOnCreate(gameApp);
        }
        if (sdkApp != null) {
            invokeOnCreate(sdkApp);
        }
        if (officialApp != null) {
            invokeOnCreate(officialApp);
        }
        for (Application a : assistApps) {
            invokeOnCreate(a);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (gameApp != null) {
            invokeOnTerminate(gameApp);
        }
        if (sdkApp != null) {
            invokeOnTerminate(sdkApp);
        }
        if (officialApp != null) {
            invokeOnTerminate(officialApp);
        }
        for (Application a : assistApps) {
            invokeOnTerminate(a);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (gameApp != null) {
            invokeOnConfigurationChanged(gameApp, newConfig);
        }
        if (sdkApp != null) {
            invokeOnConfigurationChanged(sdkApp, newConfig);
        }
        if (officialApp != null) {
            invokeOnConfigurationChanged(officialApp, newConfig);
        }
        for (Application a : assistApps) {
            invokeOnConfigurationChanged(a, newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (gameApp != null) {
            invokeOnLowMemory(gameApp);
        }
        if (sdkApp != null) {
            invokeOnLowMemory(sdkApp);
        }
        if (officialApp != null) {
            invokeOnLowMemory(officialApp);
        }
        for (Application a : assistApps) {
            invokeOnLowMemory(a);
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup on this object, including the one in getTheme, goes through
        // LnPatchContext.
        return LnPatchContext.getResources(this);
    }

    @Override
    public Resources.Theme getTheme() {
        // A new theme is built on every call from the resources returned above, then copies every
        // attribute of the default theme, so its styles resolve against those resources.
        Resources r = getResources();
        Resources.Theme theme = r.newTheme();
        theme.setTo(super.getTheme());
        return theme;
    }

    /**
     * Reads this package's meta-data and fills the delegate fields; it runs once, from
     * attachBaseContext. Each single-class key has its own try block, so a bad class name for one
     * leaves only that field null and the others still load.
     */
    private void setReferApplication() {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;// 取出在配置文件中配置的信息
            if (metaData == null) {
                Log.i(TAG, "No meta data");
            } else {// 找到游戏gameApp
                if (metaData.containsKey(META_GAMEAPP))// 存在游戏的application的key
                {
                    try {
                        String name = metaData.getString(META_GAMEAPP);
                        // newInstance needs a public no-argument constructor; a missing class, a
                        // failing constructor or a class that is not an Application all end in the
                        // catch below, with gameApp still null.
                        Class<?> cls = Class.forName(name);
                        gameApp = (Application) cls.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //找到SDKApp
                if (metaData.containsKey(META_SDKAPP)) {
                    try {
                        String name = metaData.getString(META_SDKAPP);
                        Class<?> cls = Class.forName(name);
                        sdkApp = (Application) cls.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //找到OfficialApp
                if (metaData.containsKey(META_OFFICIALAPP)) {
                    try {
                        String name = metaData.getString(META_OFFICIALAPP);
                        Class<?> cls = Class.forName(name);
                        officialApp = (Application) cls.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (metaData.containsKey(META_ASSISTAPP)) {
                    String assis = metaData.getString(META_ASSISTAPP);
                    // Names are split on commas and trimmed, so "a.B, c.D" yields two delegates;
                    // an empty entry, such as the one between ",,", fails Class.forName and is
                    // only printed.
                    String[] appsName = assis.split(",");
                    for (String n : appsName) {
                        try {
                            Class<?> cls = Class.forName(n.trim());
                            Application app = (Application) cls.newInstance();
                            assistApps.add(app);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                //打印当前使用的Appication，并输出日志
                JSONObject json = new JSONObject();
                json.put("gameApp", gameApp == null ? "null"
                        : gameApp.getClass().getSimpleName());
                json.put("sdkApp", sdkApp == null ? "null" : sdkApp.getClass()
                        .getSimpleName());
                json.put("officialApp",
                        officialApp == null ? "null" : officialApp.getClass()
                                .getSimpleName());
                StringBuffer s = new StringBuffer();
                for (Application a : assistApps) {
                    // Each name is prefixed with a comma and the first character is then dropped,
                    // so names X and Y give ",X,Y" and then "X,Y"; with no assist apps the logged
                    // value is "".
                    s.append(",").append(a.getClass().getSimpleName());
                }
                json.put("assistApps",
                        s.length() == 0 ? "" : s.substring(1));
                Log.i(TAG, "Application=" + json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeAttachBaseContext(Application app, Context base) {
        try {
            // attachBaseContext is protected in ContextWrapper, so it is looked up there and made
            // accessible in order to call it on another object; any failure is printed and the
            // remaining delegates are still attached.
            Method method = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            method.setAccessible(true);
            method.invoke(app, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeOnCreate(Application app) {
        // onCreate, onTerminate, onConfigurationChanged and onLowMemory are public, so these
        // helpers call them directly without reflection and let any exception propagate.
        app.onCreate();
    }

    private void invokeOnTerminate(Application app) {
        app.onTerminate();
    }

    private void invokeOnConfigurationChanged(Application app,
                                              Configuration newConfig) {
        app.onConfigurationChanged(newConfig);
    }

    private void invokeOnLowMemory(Application app) {
        app.onLowMemory();
    }

    private void installLeakCanary() {
        try {
            // The library is looked up by name so the app runs with or without it on the
            // classpath; a ClassNotFoundException is silently ignored.
            Class<?> cls = Class.forName("com.squareup.leakcanary.LeakCanary");
            if (null != cls) {
                try {
                    Method method = cls.getDeclaredMethod("install", Application.class);
                    // install is static, so the receiver is null and this Application is its only
                    // argument.
                    method.invoke(null, this);
                    Log.i(TAG, "LeakCanary installed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            // ignore me
        }
    }

}
