/*
 * Mutable user record: account, password, login token, union uid, login type, and bind and guest
 * flags. Setters store values unchecked, and nothing ties the guest flag to the type code, so
 * callers must keep them consistent.
 */
package com.valrovan.official.vo;

/**
 * 用户信息.
 */
public class UserBean {
	/**
	 * All fields start as null, 0 or false until set.
	 */
	private String account;
	private String password;
	private String login_token;
	private String union_uid;
	/** 登录方式：11帐号，12游客. */
	private int type;
	private boolean bind;
	private boolean guest;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLogin_token() {
		return login_token;
	}

	public void setLogin_token(String login_token) {
		this.login_token = login_token;
	}

	public String getUnion_uid() {
		return union_uid;
	}

	public void setUnion_uid(String union_uid) {
		this.union_uid = union_uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}
}
