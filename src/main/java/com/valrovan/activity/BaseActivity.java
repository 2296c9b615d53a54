/*
 * Serves as the base Activity for screens that use a custom, locale-aware resource set: onCreate
 * removes the title bar, goes fullscreen, applies the locale through ResourcesUtil and, in debug
 * builds, logs the launching intent's extras. getResources is overridden so every lookup made
 * through this context uses ResourcesUtil's Resources, while assets still come from the system
 * Resources. Subclasses call super.onCreate first, then use the name-based helpers to find
 * layouts, ids and strings. The static mainHandler and the first stored
 * FusionSdkContext.initContext are state shared with code outside the activity.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrovan.official.util.FileUtils;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 支持多语言及{@link R} 资源及,activity 基础类
 */
public class BaseActivity extends Activity {

    /**
     * Static and replaced on every onCreate, but always bound to the main looper, so subclasses
     * can post UI work from other threads through it no matter which instance last set it.
     */
    public static Handler mainHandler;

    /**
     * 初始化 Resources 国际语言获取
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, which is why
        // subclasses call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainHandler = new Handler(Looper.getMainLooper());
        // Only the first activity created while the field is still null is stored, and later
        // activities leave it unchanged.
        if (null == FusionSdkContext.initContext) {
            FusionSdkContext.initContext = this;
        }
        // 多语言资源
        ResourcesUtil.get().setupLocale();
        //打印一些扩展信息
        if (LogUtil.Data.DEBUG) {
            // Each value is flattened to a string, and a null value becomes "", so the logged map
            // never holds nulls; for example an Integer extra 7 is logged as "7".
            Map<String, String> extras = new HashMap<>();
            Intent i = getIntent();
            if (i != null) {
                Bundle bundle = i.getExtras();
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        Object o = bundle.get(key);
                        extras.put(key, o == null ? "" : o.toString());
                    }
                    LogUtil.Data.iMap(getClass().getSimpleName(), "Extras", extras);
                }
            }
        }
    }

    /**
     * 设置屏幕旋转以后，恢复language语言状态
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset the locale of the resources, so it is applied again
        // after the framework has handled the change.
        ResourcesUtil.get().setupLocale();
    }

    /**
     * 自定义 语言资源
     */
    @Override
    public Resources getResources() {
        // Context.getString, layout inflation and the helpers below all read through this, so they
        // all see the localized resources.
        return ResourcesUtil.get().getResources();
    }

    /**
     * 原系统 资源
     */
    public Resources getOriginResources(){
        return super.getResources();
    }

    /**
     * 原系统 AssetManager 兼容回调
     */
    @Override
    public AssetManager getAssets() {
        // Assets come from the system Resources rather than the overridden one, so asset loading
        // does not depend on ResourcesUtil.
        return super.getResources().getAssets();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Writes a PNG of rootView's drawing cache to the screenshot file. If the cache is null, for
     * example when the view has not been laid out, nothing is written, and write errors are only
     * printed, so the caller gets no signal that the capture failed.
     */
    protected static void systemScreenshot(File screenshot, View rootView) {
        FileUtils.makeDirs(screenshot.getAbsolutePath());
        //开启
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        //获取
        Bitmap bmp = rootView.getDrawingCache();
        if (null != bmp) {
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                //写入图片
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a resource by its name string through ResourcesUtil instead of a generated R field;
     * the other helpers below do the same for their resource types.
     */
    protected int id(String name) {
        return ResourcesUtil.get().getId(name);
    }

    protected String string(String name) {
        // ResourcesUtil returns a string resource id, which getString then resolves through the
        // overridden getResources, so the text is localized.
        return getString(ResourcesUtil.get().getString(name));
    }

    protected int layout(String name) {
        return ResourcesUtil.get().getLayout(name);
    }

    protected int style(String name) {
        return ResourcesUtil.get().getStyle(name);
    }

    protected int anim(String name) {
        return ResourcesUtil.get().getAnim(name);
    }
}
