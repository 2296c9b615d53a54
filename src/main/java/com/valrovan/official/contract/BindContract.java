/*
 * Phone binding pair built on the SMS contract, so binding reuses the code countdown.
 */
package com.valrovan.official.contract;

public interface BindContract {

	interface View extends SmsContract.View {
		void bindSucc(String phoneNo);
	}

	interface Presenter extends SmsContract.Presenter {
		void bindPhone(String phoneNo, String code);
	}
}
