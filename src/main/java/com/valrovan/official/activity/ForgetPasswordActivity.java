/*
 * Password reset screen: it holds the views and forwards clicks to a presenter, which validates
 * the input, calls the server and reports back through the View methods. Those View methods update
 * the code button or close the screen. On creation it calls checkSmsState so that a countdown
 * still running is shown on the button.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.valrovan.official.contract.ForgetPasswordContract;
import com.valrovan.official.contract.impl.ForgetPasswordPresenter;

/**
 * 类描述：忘记密码：手机号、短信验证码、新密码。
 */
public class ForgetPasswordActivity extends BaseActivity implements ForgetPasswordContract.View, View.OnClickListener {

	/**
	 * Created in the field initializer with this as both view and context, before onCreate runs,
	 * so the presenter must not touch views until onCreate has run.
	 */
	private ForgetPasswordContract.Presenter mPresenter = new ForgetPasswordPresenter(this, this);
	private EditText mPhoneEdt;
	private EditText mCodeEdt;
	private EditText mPswEdt;
	private Button mCodeBtn;
	private Button mSubmitBtn;
	private View mBackIbtn;

	public static void startForgetPassword(Activity activity) {
		activity.startActivity(new Intent(activity, ForgetPasswordActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln4_forget_password"));
		mPhoneEdt = (EditText) findViewById(id("ln4_forget_password_accout_edt"));
		mCodeEdt = (EditText) findViewById(id("ln4_forget_password_code_edt"));
		mPswEdt = (EditText) findViewById(id("ln4_forget_password_psw_edt"));
		mCodeBtn = (Button) findViewById(id("ln4_forget_password_code_btn"));
		mSubmitBtn = (Button) findViewById(id("ln4_forget_password_submit_btn"));
		mBackIbtn = findViewById(id("ln4_forget_password_back_ibtn"));
		((CheckBox) findViewById(id("ln4_forget_password_psw_chk"))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it.
				mPswEdt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
			}
		});
		mCodeBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mBackIbtn.setOnClickListener(this);
		// Called last, once mCodeBtn exists, because the countdown callbacks write to that button.
		mPresenter.checkSmsState();
	}

	@Override
	public void onClick(View v) {
		if (v == mCodeBtn) {
			mPresenter.sendSmsCode(mPhoneEdt.getText().toString());
		} else if (v == mSubmitBtn) {
			mPresenter.resetPassword(mPhoneEdt.getText().toString(), mCodeEdt.getText().toString(), mPswEdt.getText().toString());
		} else {
			finish();
		}
	}

	@Override
	public void sendSmsSucc() {
		// Stays disabled until smsCountDownFinish re-enables it, so no second code can be
		// requested during a countdown.
		mCodeBtn.setEnabled(false);
	}

	@Override
	public void refreshSmsCountDown(int countdown) {
		// Shows the remaining seconds padded with spaces, for example 42 becomes "  42s  ".
		mCodeBtn.setText("  " + countdown + "s  ");
	}

	@Override
	public void smsCountDownFinish() {
		mCodeBtn.setText(string("ln4_forget_password_send_code"));
		mCodeBtn.setEnabled(true);
	}

	@Override
	public void resetPasswordSucc(String phoneNo) {
		// Shows a success toast and closes this screen.
		Toast.makeText(this, string("ln4_forget_password_success"), Toast.LENGTH_SHORT).show();
		finish();
	}
}
