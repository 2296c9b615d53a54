/*
 * Checks the new account name and password, then the user agreement tick, and only then submits
 * the registration. The first failing check shows its message and stops. On server success the
 * view receives the same credentials back.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.logic.UserManager;
import com.valrovan.sdk.util.ResourcesUtil;

public class AccountRegPresenter implements AccountRegContract.Presenter {
	private final AccountRegContract.View mView;
	private final Context mContext;

	public AccountRegPresenter(AccountRegContract.View view, Context context) {
		mView = view;
		mContext = context;
	}

	@Override
	public void regAccount(final String userName, final String password) {
		// Each pair is (passed, message). Checks run in the order returned, so only the first
		// failure is shown.
		for (Pair<Boolean, String> check : UserManager.getInstance(mContext).checkAccountAndPwd(userName, password)) {
			if (!check.first) {
				mView.showError(check.second);
				return;
			}
		}
		// Checked after field validation, so a bad name is reported before a missing agreement
		// tick.
		if (!mView.isAgreeProto()) {
			mView.showError(ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("ln4_account_regist_protocol_check")));
			return;
		}
		UserManager.getInstance(mContext).doAccountReg(mContext, userName, password, new ViewResponse<BaseResponse>(mView) {
			@Override
			public void onComplete(BaseResponse t) {
				mView.regAccountSucc(userName, password);
			}
		});
	}
}
