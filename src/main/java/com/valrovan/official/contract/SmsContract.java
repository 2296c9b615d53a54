/*
 * The view expects sendSmsSucc to start a countdown that refreshSmsCountDown updates and
 * smsCountDownFinish ends.
 */
package com.valrovan.official.contract;

/**
 * 短信验证码按钮的倒计时.
 */
public interface SmsContract {

	interface View extends IBaseView {
		void sendSmsSucc();

		void refreshSmsCountDown(int countdown);

		void smsCountDownFinish();
	}

	interface Presenter {
		/** 界面打开时恢复未结束的倒计时. */
		void checkSmsState();

		void sendSmsCode(String phoneNo);
	}
}
