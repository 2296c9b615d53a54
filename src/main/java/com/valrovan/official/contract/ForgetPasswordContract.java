/*
 * Password reset pair built on the SMS contract. resetPasswordSucc receives the phone number that
 * was reset.
 */
package com.valrovan.official.contract;

public interface ForgetPasswordContract {

	interface View extends SmsContract.View {
		void resetPasswordSucc(String phoneNo);
	}

	interface Presenter extends SmsContract.Presenter {
		void resetPassword(String phoneNo, String code, String password);
	}
}
