package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.contract.BindContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;

/**
 * Phone binding built on SmsPresenter: send supplies the bind-specific SMS request, and bindPhone
 * checks the number and code before asking the server to bind. On success it reports the number to
 * the view and then closes the view.
 */
public class BindPresenter extends SmsPresenter implements BindContract.Presenter {

	public BindPresenter(BindContract.View view, Context context) {
		super(view, context);
	}

	@Override
	void send(String phoneNo, IResponse<BaseResponse> response) {
		UserManager.getInstance(mContext).sendSmsCodeForBind(mContext, phoneNo, response);
	}

	@Override
	public void bindPhone(final String phoneNo, String code) {
		UserManager um = UserManager.getInstance(mContext);
		// The array of checks is built eagerly, so both checks run before any result is examined,
		// and only the first failure is shown. A bad number together with a bad code shows only
		// the number error.
		for (Pair<Boolean, String> check : new Pair[]{um.checkPhoneNo(phoneNo), um.checkPhoneAuthCode(code)}) {
			if (!check.first) {
				mView.showError(check.second);
				return;
			}
		}
		um.bindMobileNo(mContext, phoneNo, code, new ViewResponse<BaseResponse>(mView) {
			@Override
			public void onComplete(BaseResponse t) {
				((BindContract.View) mView).bindSucc(phoneNo);
				// quit comes after bindSucc, so the view learns the number before it closes.
				mView.quit();
			}
		});
	}
}
