/*
 * Process-wide stack of SDK activities, added and removed by callers. It holds strong references,
 * so each added activity stays in memory until it is removed.
 */
package com.valrovan.official.common;

import android.app.Activity;

import java.util.Stack;

/**
 * SDK界面栈。
 */
public class ActivitysHelper {

	private static final ActivitysHelper sInstance = new ActivitysHelper();
	private final Stack<Activity> mActivities = new Stack<Activity>();

	public static ActivitysHelper getInstance() {
		return sInstance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}
}
