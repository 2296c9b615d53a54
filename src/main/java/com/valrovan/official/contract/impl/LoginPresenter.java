package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.vo.UserBean;

import java.util.List;

public class LoginPresenter implements LoginContract.Presenter {
	private final LoginContract.View mView;
	private final Context mContext;

	public LoginPresenter(LoginContract.View view, Context context) {
		mView = view;
		mContext = context;
	}

	private ViewResponse<UserBean> loginResponse() {
		return new ViewResponse<UserBean>(mView) {
			@Override
			public void onComplete(UserBean user) {
				mView.onLoginSuccess(user);
			}
		};
	}

	@Override
	public UserBean getLastUser() {
		return UserManager.getInstance(mContext).getLastLoginUser(mContext);
	}

	@Override
	public List<UserBean> getLoginRecord() {
		return UserManager.getInstance(mContext).findAllUser();
	}

	@Override
	public void doLogin(UserBean user) {
		UserManager.getInstance(mContext).doLogin(mContext, user, loginResponse());
	}

	@Override
	public void doTokenLogin(UserBean user) {
		UserManager.getInstance(mContext).doAutoLogin(mContext, user, loginResponse());
	}

	@Override
	public void doGuestLogin() {
		UserManager.getInstance(mContext).doGuestLogin(mContext, loginResponse());
	}

	@Override
	public void removeLoginRecord(String account) {
		UserManager.getInstance(mContext).delUser(account);
	}
}
