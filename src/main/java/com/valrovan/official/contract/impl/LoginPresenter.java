package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.valrovan.official.activity.BindNoticeActivity;

import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * Connects the login view to UserManager for saved users, account login, token login and guest
 * login. Account and token logins use a response from loginResponse that reports the user to
 * onLoginSuccess. Guest login also opens the bind notice with the new account's credentials.
 * mContext is cast to Activity for that notice, so guest login needs an activity as the context.
 */
public class LoginPresenter implements LoginContract.Presenter {
	private final LoginContract.View mView;
	private final Context mContext;

	public LoginPresenter(LoginContract.View view, Context context) {
		mView = view;
		mContext = context;
	}

	/**
	 * Builds a new response object for each call, so separate logins do not share one callback.
	 */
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
		// Token login goes through the same doAutoLogin call that AutoLoginPresenter uses.
		UserManager.getInstance(mContext).doAutoLogin(mContext, user, loginResponse());
	}

	@Override
	public void doGuestLogin() {
		UserManager.getInstance(mContext).doGuestLogin(mContext, new ViewResponse<UserBean>(mView) {
			@Override
			public void onComplete(UserBean user) {
				// onLoginSuccess runs first. On IndexActivity that calls finish, and the bind
				// notice is then started from the finishing activity.
				mView.onLoginSuccess(user);
				// 游客账号：提示记下账号密码或绑定手机
				BindNoticeActivity.showBindNotice((Activity) mContext, user.getAccount(), user.getPassword(),
						user.getUnion_uid(), user.getLogin_token());
			}
		});
	}

	@Override
	public void removeLoginRecord(String account) {
		// Deletes the saved login record for that account name.
		UserManager.getInstance(mContext).delUser(account);
	}
}
