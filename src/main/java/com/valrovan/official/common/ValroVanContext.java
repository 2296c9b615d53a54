/*
 * Global mutable SDK state in static fields, read and written from any class without
 * synchronization. isInitSucc counts initialization as done only when initStatus equals INIT_SUCC
 * and initResultBean is set.
 */
package com.valrovan.official.common;

import android.content.Context;

import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.UserBean;

/**
 * 官方SDK运行时状态（初始化结果、当前用户）。
 */
public class ValroVanContext {

	/** 初始化成功. */
	public static final int INIT_SUCC = 2;

	public static Context context;
	public static AppInfo appInfo;
	public static String host;
	public static String language;
	public static String source_language;
	public static boolean isLogin;
	public static UserBean currentUser;
	public static CertResult certResult;
	public static int initStatus;
	public static InitResultBean initResultBean;

	public static boolean isInitSucc() {
		// Both conditions are needed: a status of 2 with no result bean still reports not
		// initialized.
		return initStatus == INIT_SUCC && initResultBean != null;
	}

	/**
	 * 初始化接口返回的数据.
	 */
	public static class InitResultBean {
		public String access_token;
		public String login_notice;
		public String pay_notice;
		/** 皮肤：style名称. */
		public String skin;
		public String qq;
		public String txt_qq;
		public String weixin;
		public String txt_weixin;
		public String phone;
		public String txt_phone;
		public String protocalUrl;
		/**
		 * Flags that were never set read as false and counts as 0. For example, a false isGuest
		 * hides the guest button on IndexActivity.
		 */
		public boolean is_login;
		public boolean is_pay;
		public boolean is_autologin;
		public boolean isGuest;
		public boolean isValroVan;
		public int login_sec;
		public int bind_sec;
	}
}
