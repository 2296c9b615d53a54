/*
 * Registration pair: the presenter submits, then the view receives regAccountSucc with the
 * submitted name and password.
 */
package com.valrovan.official.contract;

public interface AccountRegContract {

	interface View extends IBaseView {
		/** 是否勾选了用户协议. */
		boolean isAgreeProto();

		void regAccountSucc(String userName, String password);
	}

	interface Presenter {
		void regAccount(String userName, String password);
	}
}
