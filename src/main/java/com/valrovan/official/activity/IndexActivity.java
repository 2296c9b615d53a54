/*
 * Landing screen for signing in. Its buttons open the account login or quick registration screen,
 * finishing this one, or start a guest login through the presenter. The guest button and the three
 * contact lines are shown or hidden based on ValroVanContext.initResultBean, which must be set
 * before this screen opens. Back asks for confirmation and reports a cancelled login with code
 * -102.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.StringUtils;
import com.valrovan.official.vo.UserBean;

/**
 * 类描述：登录首页：帐号登录、快速注册、游客登录，客服联系方式。
 */
public class IndexActivity extends BaseActivity implements LoginContract.View, View.OnClickListener {

	private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this, this);
	private View mAccountBtn;
	private View mQuickRegBtn;
	private View mGuestBtn;
	private TextView mQqTxt;
	private TextView mWeixinTxt;
	private TextView mPhoneTxt;

	public static void startIndex(Activity activity) {
		Intent intent = new Intent(activity, IndexActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln4_index"));
		mAccountBtn = findViewById(id("ln4_index_account_btn"));
		mQuickRegBtn = findViewById(id("ln4_index_quick_reg_btn"));
		mGuestBtn = findViewById(id("ln4_index_guest_btn"));
		mQqTxt = (TextView) findViewById(id("ln4_index_qq_txt"));
		mWeixinTxt = (TextView) findViewById(id("ln4_index_weixin_txt"));
		mPhoneTxt = (TextView) findViewById(id("ln4_index_phone_txt"));
		mAccountBtn.setOnClickListener(this);
		mQuickRegBtn.setOnClickListener(this);
		mGuestBtn.setOnClickListener(this);
		// Read without a null check, so initialization must have completed first. An isGuest of
		// false hides guest login.
		ValroVanContext.InitResultBean init = ValroVanContext.initResultBean;
		if (!init.isGuest) {
			mGuestBtn.setVisibility(View.GONE);
		}
		contact(mQqTxt, init.txt_qq, init.qq);
		contact(mWeixinTxt, init.txt_weixin, init.weixin);
		contact(mPhoneTxt, init.txt_phone, init.phone);
	}

	/** 显示客服联系方式，无则隐藏. */
	private void contact(TextView txt, String label, String value) {
		// Hides the line when value is empty. Otherwise it shows "label：value", or just the value
		// when label is empty, and keeps the raw value in the tag so a click uses it without the
		// label. Example: label Tel and value 123 display "Tel：123" with tag "123".
		if (StringUtils.isEmpty(value)) {
			txt.setVisibility(View.GONE);
			return;
		}
		txt.setText(StringUtils.isEmpty(label) ? value : label + "：" + value);
		txt.setTag(value);
		txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mAccountBtn) {
			// The account and registration paths finish this screen after starting the next one,
			// so it does not stay on the back stack.
			LoginActivity.startLogin(this);
			finish();
		} else if (v == mQuickRegBtn) {
			AccountRegistActivity.startAccountRegist(this);
			finish();
		} else if (v == mGuestBtn) {
			// Guest login keeps this screen open until onLoginSuccess finishes it.
			mLoginPresenter.doGuestLogin();
		} else if (v == mPhoneTxt) {
			// Only the phone line dials. The remaining clickable views are the other two contact
			// lines, and they copy their tag.
			systemCall((String) v.getTag());
		} else {
			systemCopy((String) v.getTag());
			Toast.makeText(this, string("ln4_index_copied"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setMessage(string("ln4_index_quit_notice"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming reports a login failure with -102 and the cancel text, then
						// closes.
						CallbackHelper.onLoginFailure(-102, string("ln4_index_cancel"));
						finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void onLoginSuccess(UserBean userBean) {
		// checkCert receives the logged-in user before this screen closes.
		checkCert(userBean);
		finish();
	}
}
