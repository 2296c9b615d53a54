/*
 * Application subclass whose startup adds nothing beyond the default Application behavior.
 */
package com.zalbezo.gp;

import android.app.Application;

public class EGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
