package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.AutoLoginContract;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.vo.UserBean;

/**
 * Looks up the saved auto-login user, keeps it in mUser and shows it to the view, then logs that
 * user in when asked. doAutoLogin uses whatever mUser holds, so tryGetAutoLoginUser must run
 * first; before that, mUser is null.
 */
public class AutoLoginPresenter implements AutoLoginContract.Presenter {
	private final AutoLoginContract.View mView;
	private final Context mContext;
	private UserBean mUser;

	public AutoLoginPresenter(AutoLoginContract.View view, Context context) {
		mView = view;
		mContext = context;
	}

	@Override
	public void tryGetAutoLoginUser() {
		// The lookup result goes to the view as is, null included.
		mUser = UserManager.getInstance(mContext).getAutoLoginUser(mContext);
		mView.onGetAutoLoginUser(mUser);
	}

	@Override
	public void doAutoLogin() {
		UserManager.getInstance(mContext).doAutoLogin(mContext, mUser, new ViewResponse<UserBean>(mView) {
			@Override
			public void onComplete(UserBean user) {
				mView.onLoginSuccess(user);
			}
		});
	}
}
