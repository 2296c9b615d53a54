/*
 * Login pair: the presenter offers saved users and the password, token and guest login paths.
 * LoginPresenter reports each successful path through onLoginSuccess.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

import java.util.List;

public interface LoginContract {

	interface View extends IBaseView {
		void onLoginSuccess(UserBean userBean);
	}

	interface Presenter {
		/** 最近登录的用户. */
		UserBean getLastUser();

		/** 保存的登录记录（可修改的列表）. */
		List<UserBean> getLoginRecord();

		/** 帐号密码登录. */
		void doLogin(UserBean user);

		/** 保存的token登录. */
		void doTokenLogin(UserBean user);

		void doGuestLogin();

		void removeLoginRecord(String account);
	}
}
