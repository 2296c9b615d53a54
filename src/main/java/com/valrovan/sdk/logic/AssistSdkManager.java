/*
 * Finds helper integrations by scanning the app's dex for classes under a fixed package prefix
 * that implement ThirdAssistPlatform. Each one is created through its no-argument constructor and
 * keyed by its tag. Every lifecycle, login, payment and data call is then passed to all registered
 * platforms in turn. Scanning happens once, in the constructor, and setWrapper can add or replace
 * entries afterwards.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.util.LogUtil;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 第三方辅助模块管理类
 *
 */
public class AssistSdkManager {

    private static final String TAG = "AssistSdkManager";
    private static final String ASSIST_PACKAGE = "com.valrovan.sdk.platform.assist";

    private static AssistSdkManager sInstance;
    private Map<String, ThirdAssistPlatform> mPlatforms;

    public static AssistSdkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AssistSdkManager(context);
        }
        return sInstance;
    }

    /**
     * The constructor is public and scans on each construction; getInstance keeps the first
     * instance, so later calls ignore their context.
     */
    public AssistSdkManager(Context p_context) {
        mPlatforms = new HashMap<String, ThirdAssistPlatform>();
        load(p_context);
    }

    public ThirdAssistPlatform getPlatform(String tag) {
        return mPlatforms.get(tag);
    }

    public boolean containsPlatform(String tag) {
        return mPlatforms.containsKey(tag);
    }

    /**
     * Replaces any platform with the same tag, including one found by the scan, so the wrapper
     * receives its calls instead.
     */
    public void setWrapper(String tag, ThirdAssistPlatformWrapper wrapper) {
        mPlatforms.put(tag, wrapper);
    }

    /**
     * HashMap iteration order is unspecified, so platforms are called in no fixed order, and an
     * exception from one stops the loop for those after it; the same holds for each dispatch
     * method below.
     */
    public void init(Activity p_activity, Properties props) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.init(p_activity, props);
        }
    }

    public void onLogin(Activity p_activity, String... args) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onLogin(p_activity, args);
        }
    }

    public void onLogout(Activity p_activity, String... args) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onLogout(p_activity, args);
        }
    }

    public void onCollectData(Activity p_activity, JSONObject args) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onCollectData(p_activity, args);
        }
    }

    public void onExit(Activity p_activity) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onExit(p_activity);
        }
    }

    public void onPay(Activity p_activity, JSONObject args) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onPay(p_activity, args);
        }
    }

    public void onCreate(Activity p_activity) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onCreate(p_activity);
        }
    }

    public void onStop(Activity p_activity) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onStop(p_activity);
        }
    }

    public void onDestroy(Activity p_activity) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onDestroy(p_activity);
        }
    }

    public void onResume(Activity p_activity) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onResume(p_activity);
        }
    }

    public void onPause(Activity p_activity) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onPause(p_activity);
        }
    }

    public void onStart(Activity p_activity) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onStart(p_activity);
        }
    }

    public void onRestart(Activity p_activity) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onRestart(p_activity);
        }
    }

    public void onNewIntent(Intent p_intent) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onNewIntent(p_intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void invokeMethod(Activity p_activity, String methodName, String params) {
        for (ThirdAssistPlatform p : mPlatforms.values()) {
            p.invokeMethod(p_activity, methodName, params);
        }
    }

    /**
     * Each class is created inside its own try, so one that cannot be instantiated is skipped
     * without stopping the rest. A null or empty tag is dropped, and a duplicate tag overwrites
     * the earlier entry.
     */
    private void load(Context context) {
        try {
            List<Class<?>> assistClasses = getAssistClasses(context);
            for (Class<?> c : assistClasses) {
                try {
                    ThirdAssistPlatform p = (ThirdAssistPlatform) c.newInstance();
                    String tag = p.getTag();
                    if (tag == null || "".equals(tag)) {
                        continue;
                    }
                    mPlatforms.put(tag, p);
                    LogUtil.Info.i(TAG, "Assist loaded: " + tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取辅助功能的实现类
     */
    private List<Class<?>> getAssistClasses(Context context) throws IOException {

        List<Class<?>> ret = new ArrayList<>();
        // Reads class names from the dex at LnPatchContext.getCodePath; the startsWith test also
        // admits subpackages of the prefix.
        DexFile df = new DexFile(LnPatchContext.getCodePath(context));
        Enumeration<String> classes = df.entries();
        while (classes.hasMoreElements()) {
            String className = classes.nextElement();
            if (className.startsWith(ASSIST_PACKAGE)) {
                try {
                    Class<?> platformClass = Class.forName(className);
                    // Only classes assignable to ThirdAssistPlatform are kept; a kept abstract
                    // class fails at newInstance and is caught in load.
                    if(ThirdAssistPlatform.class.isAssignableFrom(platformClass)){
                        ret.add(platformClass);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        df.close();
        return ret;
    }
}
