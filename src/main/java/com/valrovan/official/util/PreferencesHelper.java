/*
 * Wraps one private SharedPreferences file chosen at construction. Getters return the caller's
 * default when a key is missing. Every setter and removeKey uses commit, so the write reaches disk
 * before the call returns and blocks the calling thread meanwhile.
 */
package com.valrovan.official.util;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.Map;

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

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public void setString(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public Map<String, ?> getAll() {
		return mPrefs.getAll();
	}

	public void removeKey(String key) {
		mPrefs.edit().remove(key).commit();
	}
}
