package com.valrovan.official.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装.
 */
public class PreferencesHelper {

	private final SharedPreferences mPrefs;

	public PreferencesHelper(Context context, String file) {
		mPrefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}
}
