/*
 * Posts a short Toast to the main looper's queue, so it shows after the current main-thread work,
 * never at once.
 */
package com.valrovan.stat.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /** 可在任意线程调用，在主线程显示 */
    public static void showToast(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not hold on to the Activity that
                // was passed in.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
