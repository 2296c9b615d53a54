/*
 * Shows the remembered account with a countdown and logs it in automatically when the countdown
 * ends, unless the user taps the panel to switch accounts. onCreate asks the presenter for the
 * saved user, which arrives through onGetAutoLoginUser, and then starts a timer whose length is
 * login_sec from the init result. A login_sec of 0 skips the timer and logs in at once. Errors,
 * the back key, a tap on the panel and a missing user at timeout all go through switchAccount,
 * which cancels any timer and opens the login screen with whatever user was found.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.official.contract.AutoLoginContract;
import com.valrovan.official.contract.impl.AutoLoginPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * 类描述：快速登录界面。
 * 内部登录
 * 快速登录控制.
 */
public class AutoLoginActivity extends BaseActivity implements AutoLoginContract.View{
	/** Event. */
	private AutoLoginEvent mEvent = new AutoLoginEvent();
	private AutoLoginContract.Presenter mAutoLoginPresenter = new AutoLoginPresenter(this, this); 
	/**Activity control. */
	/** 帐号显示控件. */
	private TextView mAccountTxt;
	/** 倒数倒数显示. */
	private TextView mTimerTxt;
	/** 登录按钮. */
	private LinearLayout mSubmitLayout;
	/**
	 * Stays null when login_sec is 0, because the timer is then never created.
	 */
	private CountDownTimer mCountDownTimer;
	/** 自动登录用户. */
	private UserBean mAutoLoginUser;
	
	/**
	 * 显示封装。
	 * @param activity
	 */
	public static void startAutoLogin(Activity activity){
		Intent intent = new Intent(activity, AutoLoginActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln4_auto_login"));
		setupViews();
		
		// The user is requested before the countdown starts; if it has not arrived when the timer
		// ends, onFinish falls back to switchAccount.
		mAutoLoginPresenter.tryGetAutoLoginUser();
		countdown();
	}
	
	@Override
	public void onLoginSuccess(UserBean userBean) {
		checkCert(userBean);
		finish();
	}
	
	@Override
	public void showError(String err) {
		super.showError(err);
		// A failed automatic login sends the user on to the manual login screen after the toast.
		switchAccount();
	}
	
	@Override
	public void onGetAutoLoginUser(UserBean user) {
		mAutoLoginUser = user;
		// A null user or a null account leaves the account label as it was laid out.
		if (mAutoLoginUser != null && mAutoLoginUser.getAccount() != null) {
			mAccountTxt.setText(mAutoLoginUser.getAccount());
		}
	}
	
	@Override
	public void onBackPressed(){
		// super finishes this screen, and switchAccount still opens the login screen, so the back
		// key never simply leaves.
		super.onBackPressed();
		switchAccount();
	}
	
	/**
	 * 初始化.
	 */
	private void setupViews() {
		mAccountTxt = (TextView) findViewById(id("ln4_auto_login_account_txt"));
		mTimerTxt = (TextView) findViewById(id("ln4_auto_login_timer_txt"));
		mSubmitLayout = (LinearLayout) findViewById(id("ln4_auto_login_submit_layout"));
		mSubmitLayout.setOnClickListener(mEvent);
	}
	
	private void countdown(){
		if(com.valrovan.official.common.ValroVanContext.initResultBean.login_sec == 0){// 自动登录阈值设为为0时，直接登录.
			mAutoLoginPresenter.doAutoLogin();
			return;
		}
		// The total time is login_sec × 1000 ms with a tick every 500 ms, so each second value is
		// usually shown twice.
		mCountDownTimer =
					new CountDownTimer(com.valrovan.official.common.ValroVanContext.initResultBean.login_sec * 1000, 500){

			@Override
			public void onTick(long millisUntilFinished) {
				// The cast applies before the division. For example, 2300 ms left gives 2300/1000
				// = 2, plus 1 shows 3, so the label counts from login_sec down to 1 and never
				// shows 0.
				mTimerTxt.setText(String.valueOf((int) millisUntilFinished / 1000 + 1));
			}

			@Override
			public void onFinish() {
				// Disabling the panel before logging in stops a late tap from also starting
				// switchAccount.
				mSubmitLayout.setClickable(false);//防止重复登录.
				if(mAutoLoginUser != null){
					mAutoLoginPresenter.doAutoLogin();
				}else{
					switchAccount();
				}
			}
		};
		
		mCountDownTimer.start();
	}
	
	/**
	 * 切换帐号.
	 */
	void switchAccount(){
		// 直接登录时不会创建倒计时.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		// mAutoLoginUser may still be null here.
		LoginActivity.startLogin(AutoLoginActivity.this, mAutoLoginUser);
		finish();
	}
	
	/**
	 * 事件监听
	 */
	private class AutoLoginEvent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Only the submit panel is registered; tapping it switches accounts instead of logging
			// in.
			if(v.getId() == mSubmitLayout.getId()){
				switchAccount();
			}
		}
	}
}
