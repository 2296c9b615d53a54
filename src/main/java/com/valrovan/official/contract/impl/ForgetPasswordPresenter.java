package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.contract.ForgetPasswordContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;

/**
 * Password reset built on SmsPresenter: send supplies the forgotten-password SMS request, and
 * resetPassword checks the number, code and new password before submitting them. On success it
 * passes the phone number to the view. In ForgetPasswordActivity that shows a toast and closes the
 * screen.
 */
public class ForgetPasswordPresenter extends SmsPresenter implements ForgetPasswordContract.Presenter {

	public ForgetPasswordPresenter(ForgetPasswordContract.View view, Context context) {
		super(view, context);
	}

	@Override
	void send(String phoneNo, IResponse<BaseResponse> response) {
		UserManager.getInstance(mContext).sendForgotSmsCode(mContext, phoneNo, response);
	}

	@Override
	public void resetPassword(final String phoneNo, String code, String password) {
		UserManager um = UserManager.getInstance(mContext);
		// All three checks run up front in the order number, code, password. The first failure's
		// message is shown and nothing is sent.
		for (Pair<Boolean, String> check : new Pair[]{um.checkPhoneNo(phoneNo), um.checkPhoneAuthCode(code), um.checkPassword(password)}) {
			if (!check.first) {
				mView.showError(check.second);
				return;
			}
		}
		// Unlike BindPresenter, this does not call quit; closing is left to resetPasswordSucc.
		um.doForgotPassword(mContext, phoneNo, code, password, new ViewResponse<BaseResponse>(mView) {
			@Override
			public void onComplete(BaseResponse t) {
				((ForgetPasswordContract.View) mView).resetPasswordSucc(phoneNo);
			}
		});
	}
}
