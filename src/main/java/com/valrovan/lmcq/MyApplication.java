/*
 * Application subclass whose onCreate only calls the base class.
 */
package com.valrovan.lmcq;

import android.app.Application;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
