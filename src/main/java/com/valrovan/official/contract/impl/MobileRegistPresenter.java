/*
 * Handles mobile-number registration. It plugs the registration SMS request into SmsPresenter's
 * send and countdown logic, then validates phone, code, password and protocol agreement before
 * asking UserManager to register. The first failure is shown on the view and stops the flow. On
 * success the view gets the phone and password back.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.sdk.util.ResourcesUtil;

public class MobileRegistPresenter extends SmsPresenter implements MobileRegistContract.Presenter {

	public MobileRegistPresenter(MobileRegistContract.View view, Context context) {
		super(view, context);
	}

	/**
	 * Called by SmsPresenter.sendSmsCode, only after the phone number has passed its check.
	 */
	@Override
	void send(String phoneNo, IResponse<BaseResponse> response) {
		UserManager.getInstance(mContext).sendSmsCodeForReg(mContext, phoneNo, response);
	}

	@Override
	public void regAccount(final String phoneNo, String code, final String password) {
		UserManager um = UserManager.getInstance(mContext);
		// Building the array runs all three checks before the loop starts. Only the first failing
		// pair's message is shown, in the order phone, code, password.
		for (Pair<Boolean, String> check : new Pair[]{um.checkPhoneNo(phoneNo), um.checkPhoneAuthCode(code), um.checkPassword(password)}) {
			if (!check.first) {
				mView.showError(check.second);
				return;
			}
		}
		final MobileRegistContract.View view = (MobileRegistContract.View) mView;
		// The agreement box is checked only after every field passes, so field errors take
		// precedence.
		if (!view.isAgreeProto()) {
			mView.showError(ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("ln4_mobile_regist_protocol_check")));
			return;
		}
		um.doMobileReg(mContext, phoneNo, code, password, new ViewResponse<BaseResponse>(mView) {
			@Override
			public void onComplete(BaseResponse t) {
				view.regMobileSucc(phoneNo, password);
			}
		});
	}
}
