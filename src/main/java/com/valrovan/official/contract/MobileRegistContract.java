/*
 * Phone registration pair built on the SMS contract. As with account registration, the view
 * reports whether the user agreement is ticked.
 */
package com.valrovan.official.contract;

public interface MobileRegistContract {

	interface View extends SmsContract.View {
		boolean isAgreeProto();

		void regMobileSucc(String phoneNo, String password);
	}

	interface Presenter extends SmsContract.Presenter {
		void regAccount(String phoneNo, String code, String password);
	}
}
