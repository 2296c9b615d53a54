/*
 * Defines the contract for locally saved login users, implemented both over a database and over
 * SharedPreferences.
 */
package com.valrovan.official.dao;

import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * 本地保存的登录用户.
 */
public interface IUserDao {

	/** 最近登录且有token的用户. */
	UserBean getAutoLoginUser();

	/** 全部用户，最近登录的在前. */
	List<UserBean> findUserInfos();

	/**
	 * Returns whether any saved user matched.
	 */
	boolean delUserByUserName(String userName);

	/** 按用户名新增或更新，并成为最近登录的用户. */
	void saveOrUpdateUser(UserBean user);
}
