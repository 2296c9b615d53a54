/*
 * Adds a full-screen SplashLayout over the activity and posts its removal on the main thread after
 * DURATION milliseconds. If the asset cannot be opened, the empty layout is still shown for the
 * same time.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.valrovan.library.SplashLayout;
import com.zalbezo.gp.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 闪屏：assets/splash.png 盖在界面上，2 秒后移除
 */
public class SplashView {
    public static final long DURATION = 2000;

    public SplashView(Activity activity) {
        final SplashLayout layout = new SplashLayout(activity);
        // try-with-resources closes the stream even if decoding fails; decodeStream returns null
        // for unreadable data, leaving the image empty.
        try (InputStream in = activity.getAssets().open("splash.png")) {
            layout.getImageView().setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            LogUtil.d("splash " + e);
        }
        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent check makes the removal a no-op if the layout has already been
                // detached.
                if (layout.getParent() != null) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }
            }
        }, DURATION);
    }
}
