/*
 * Serves as the base for SMS-code presenters. Subclasses choose the request that sends the code.
 * This class validates the phone number, sends it, and runs a one-second countdown on the view.
 * The end time is kept in a static map on the elapsedRealtime clock, keyed by the concrete
 * presenter class. A new presenter of the same class therefore resumes the remaining countdown
 * through checkSmsState.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Pair;

import com.valrovan.official.contract.SmsContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;

/**
 * 发送短信验证码及其倒计时；倒计时按界面类型保存，重新打开界面时继续.
 */
abstract class SmsPresenter implements SmsContract.Presenter {
	/**
	 * Seconds to wait between sends. It is turned into milliseconds when the end time is stored.
	 */
	static final int SMS_INTERVAL = 60;
	/**
	 * Shared across instances: one end time per subclass, overwritten on each successful send.
	 */
	private static final java.util.Map<Class<?>, Long> sSmsEnd = new java.util.HashMap<Class<?>, Long>();

	protected final SmsContract.View mView;
	protected final Context mContext;
	/**
	 * Only one timer runs per presenter; starting a countdown cancels the previous one.
	 */
	private CountDownTimer mTimer;

	SmsPresenter(SmsContract.View view, Context context) {
		mView = view;
		mContext = context;
	}

	/** 以对应场景发送验证码. */
	abstract void send(String phoneNo, IResponse<BaseResponse> response);

	@Override
	public void checkSmsState() {
		// A missing or past end time does nothing, so the view stays in its idle state.
		Long end = sSmsEnd.get(getClass());
		if (end != null && end > SystemClock.elapsedRealtime()) {
			startCountDown(end);
		}
	}

	@Override
	public void sendSmsCode(String phoneNo) {
		Pair<Boolean, String> check = UserManager.getInstance(mContext).checkPhoneNo(phoneNo);
		if (!check.first) {
			mView.showError(check.second);
			return;
		}
		send(phoneNo, new ViewResponse<BaseResponse>(mView) {
			@Override
			public void onComplete(BaseResponse t) {
				// For example, an elapsedRealtime of 100000 stores 160000. The countdown starts
				// only after the send request completes.
				long end = SystemClock.elapsedRealtime() + SMS_INTERVAL * 1000L;
				sSmsEnd.put(SmsPresenter.this.getClass(), end);
				startCountDown(end);
			}
		});
	}

	/**
	 * Reports sendSmsSucc even when resuming, then counts down whatever time remains until the
	 * end.
	 */
	private void startCountDown(long end) {
		mView.sendSmsSucc();
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new CountDownTimer(end - SystemClock.elapsedRealtime(), 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Adds one so the display rounds up: 59500 ms left shows 60, and 500 ms left shows
				// 1.
				mView.refreshSmsCountDown((int) (millisUntilFinished / 1000) + 1);
			}

			@Override
			public void onFinish() {
				mView.smsCountDownFinish();
			}
		};
		mTimer.start();
	}
}
