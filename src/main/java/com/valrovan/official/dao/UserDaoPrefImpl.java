/*
 * Keeps saved login users as a JSON array string, newest first, under the users key of the data
 * preferences. Each operation reloads the whole array, rebuilds it and writes it back with a
 * synchronous commit. It provides the same operations and ordering as the database store.
 */
package com.valrovan.official.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrovan.official.common.Constant;
import com.valrovan.official.vo.UserBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户保存在 SharedPreferences（gamesdk 文件，users 键，JSON数组，最近的在前）；数据库不可用时使用.
 */
public class UserDaoPrefImpl implements IUserDao {

	/**
	 * Preference key that holds the JSON array text.
	 */
	private static final String KEY_USERS = "users";
	private static UserDaoPrefImpl sInstance;
	private final SharedPreferences mPrefs;

	private UserDaoPrefImpl(Context context) {
		mPrefs = context.getSharedPreferences(Constant.Persistence.DATA_PREFERENCE, Context.MODE_PRIVATE);
	}

	public static synchronized UserDaoPrefImpl getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserDaoPrefImpl(context);
		}
		return sInstance;
	}

	/**
	 * A missing key reads as "[]", and unparsable text is treated as an empty list instead of
	 * failing.
	 */
	private JSONArray load() {
		try {
			return new JSONArray(mPrefs.getString(KEY_USERS, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	@Override
	public UserBean getAutoLoginUser() {
		for (UserBean u : findUserInfos()) {
			// Returns the first entry with a non-empty token, which is the most recently saved
			// such user.
			if (u.getLogin_token() != null && u.getLogin_token().length() > 0) {
				return u;
			}
		}
		return null;
	}

	@Override
	public List<UserBean> findUserInfos() {
		List<UserBean> list = new ArrayList<UserBean>();
		JSONArray a = load();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			UserBean u = new UserBean();
			// When absent, username falls back to an empty string, password and token to null, and
			// type to 0.
			u.setAccount(o.optString("username"));
			u.setPassword(o.optString("password", null));
			u.setLogin_token(o.optString("login_token", null));
			u.setType(o.optInt("type"));
			list.add(u);
		}
		return list;
	}

	/**
	 * Builds a copy of the stored array without entries whose username equals the given name. The
	 * stored text is left untouched.
	 */
	private JSONArray without(String userName) {
		JSONArray a = load();
		JSONArray rest = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			if (!a.optJSONObject(i).optString("username").equals(userName)) {
				rest.put(a.optJSONObject(i));
			}
		}
		return rest;
	}

	@Override
	public boolean delUserByUserName(String userName) {
		JSONArray rest = without(userName);
		// Compares against a fresh load: for example, three stored entries with two left means
		// found. The array is rewritten even when nothing was removed.
		boolean found = rest.length() < load().length();
		mPrefs.edit().putString(KEY_USERS, rest.toString()).commit();
		return found;
	}

	@Override
	public void saveOrUpdateUser(UserBean user) {
		// The new entry goes first and the others follow in their old order. For example, saving a
		// over [b, a] gives [a, b].
		JSONArray list = new JSONArray();
		try {
			JSONObject o = new JSONObject();
			o.put("username", user.getAccount());
			// putOpt skips null values, so a missing password or token becomes an absent key and
			// reads back as null.
			o.putOpt("password", user.getPassword());
			o.putOpt("login_token", user.getLogin_token());
			o.put("type", user.getType());
			list.put(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray rest = without(user.getAccount());
		for (int i = 0; i < rest.length(); i++) {
			list.put(rest.optJSONObject(i));
		}
		mPrefs.edit().putString(KEY_USERS, list.toString()).commit();
	}
}
