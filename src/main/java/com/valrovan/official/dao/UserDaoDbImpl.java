/*
 * Stores saved login users in DBHelper's userinfo table. Every method opens a database, works on
 * it and closes it through safeClose. Queries sort by id descending, so the row with the highest
 * id counts as the most recent.
 */
package com.valrovan.official.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrovan.official.common.DBHelper;
import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户保存在数据库（DBHelper 的 userinfo 表，id 越大越新）。存储不可用时 getInstance 抛出异常.
 */
public class UserDaoDbImpl implements IUserDao {

	/**
	 * A single instance per process; the first caller's context builds the helper.
	 */
	private static UserDaoDbImpl sInstance;
	private final DBHelper mHelper;

	private UserDaoDbImpl(Context context) {
		mHelper = new DBHelper(context);
	}

	public static synchronized UserDaoDbImpl getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserDaoDbImpl(context);
		}
		return sInstance;
	}

	/**
	 * Reads the four columns by position, in the order given to query, newest first. No matching
	 * rows gives an empty list.
	 */
	private List<UserBean> query(String where, String[] args) {
		List<UserBean> list = new ArrayList<UserBean>();
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = db.query("userinfo", new String[]{"username", "password", "login_token", "type"}, where, args, null, null, "id desc");
		while (c.moveToNext()) {
			UserBean u = new UserBean();
			u.setAccount(c.getString(0));
			u.setPassword(c.getString(1));
			u.setLogin_token(c.getString(2));
			u.setType(c.getInt(3));
			list.add(u);
		}
		mHelper.safeClose(c, db);
		return list;
	}

	@Override
	public UserBean getAutoLoginUser() {
		// A null or empty token counts as no token, and the newest row with a token wins.
		List<UserBean> list = query("login_token is not null and login_token <> ''", null);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<UserBean> findUserInfos() {
		return query(null, null);
	}

	@Override
	public boolean delUserByUserName(String userName) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Removes every row with that name and returns true if at least one went.
		int n = db.delete("userinfo", "username = ?", new String[]{userName});
		mHelper.safeClose(null, db);
		return n > 0;
	}

	@Override
	public void saveOrUpdateUser(UserBean user) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Deleting before inserting leaves one row per name for users saved this way. The fresh
		// insert gets the highest id, which moves the user to the front.
		db.delete("userinfo", "username = ?", new String[]{user.getAccount()});
		ContentValues v = new ContentValues();
		v.put("username", user.getAccount());
		v.put("password", user.getPassword());
		v.put("login_token", user.getLogin_token());
		v.put("type", user.getType());
		db.insert("userinfo", null, v);
		mHelper.safeClose(null, db);
	}
}
