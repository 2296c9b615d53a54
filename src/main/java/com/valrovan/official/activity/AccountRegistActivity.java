/*
 * Shows the account-and-password registration screen and sends every button tap to one shared
 * listener object. Depending on the tap, that listener moves to another screen, opens the
 * agreement page, starts a guest login or passes the typed fields to the registration presenter.
 * When the presenter reports success through regAccountSucc, the same credentials are wrapped in a
 * UserBean and given to the login presenter, so a successful registration is followed straight
 * away by a login. onLoginSuccess then runs the shared checkCert step, which reports success or
 * failure to the host callback, and closes the screen. setupViews reads initResultBean from
 * ValroVanContext, so that result must be set before this screen is created.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.AccountRegPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * 类描述：帐号密码注册界面。
 */
public class AccountRegistActivity extends BaseActivity implements AccountRegContract.View, LoginContract.View{
	/** Event.*/
	private AccountRegistEvent mEvent = new AccountRegistEvent();
	private AccountRegContract.Presenter mPresenter = new AccountRegPresenter(this, this);
	/** 登录逻辑业务层. */
	private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this, this);
	/** Activity control.*/
	private ImageButton mBackIbtn;
	/** Account input.*/
	private EditText mAccountEdt;
	/** Password input.*/
	private EditText mPswEdt;
	/** 密码显示与隐藏切换. */
	private CheckBox mPswChk;
	/** 用户协议. */
	private TextView mProtocalTxt;
	/**
	 * Has no listener; its state is only read when isAgreeProto is called.
	 */
	private CheckBox mProtocalChk;
	/** Submit regist.*/
	private Button mSubmitBtn;
	/** 游客登录入口. */
	private TextView mGuestTxt;
	/** 手机号码注册入口. */
	private TextView mMobileRegistTxt;
	
	/**
	 * 显示封装。
	 * @param activity
	 */
	public static void startAccountRegist(Activity activity){
		// No extras are added, so the screen always opens with empty fields.
		Intent intent = new Intent(activity, AccountRegistActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onBackPressed(){
		// The back key takes the same path as the back button: it opens the index screen and then
		// finishes, instead of only finishing.
		mEvent.back();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout ids are resolved by name, and setupViews must run after this call, or
		// findViewById finds nothing.
		setContentView(layout("ln4_account_regist"));
		this.setupViews();
	}
	
	/**
	 * 初始化控件绑定.
	 */
	private void setupViews() {
		mBackIbtn = (ImageButton) findViewById(id("ln4_account_regist_back_ibtn"));
		mAccountEdt = (EditText) findViewById(id("ln4_account_regist_accout_edt"));
		mPswEdt = (EditText) findViewById(id("ln4_account_regist_psw_edt"));
		mPswChk = (CheckBox) findViewById(id("ln4_account_regist_psw_chk"));
		mProtocalTxt = (TextView) findViewById(id("ln4_account_regist_protocal_txt"));
		mProtocalChk = (CheckBox) findViewById(id("ln4_account_regist_protocal_chk"));
		mSubmitBtn = (Button) findViewById(id("ln4_account_regist_submit_btn"));
		mGuestTxt = (TextView) findViewById(id("ln4_account_regist_guest_txt"));
		mMobileRegistTxt = (TextView) findViewById(id("ln4_account_regist_mobile_regist_txt"));
		//Listener Setting;
		mBackIbtn.setOnClickListener(mEvent);
		// Only the password checkbox gets a checked-change listener; the agreement checkbox is
		// left without one.
		mPswChk.setOnCheckedChangeListener(mEvent);
		mProtocalTxt.setOnClickListener(mEvent);
		mSubmitBtn.setOnClickListener(mEvent);
		mGuestTxt.setOnClickListener(mEvent);
		mMobileRegistTxt.setOnClickListener(mEvent);
		
		// The guest login entry stays visible only when the init result allows guests.
		if(!com.valrovan.official.common.ValroVanContext.initResultBean.isGuest){
			mGuestTxt.setVisibility(View.GONE);
		}
		if(!com.valrovan.official.common.ValroVanContext.initResultBean.isValroVan){
			// Swaps in the brief agreement text when isValroVan is false.
			mProtocalTxt.setText(string("ln4_account_regist_protocal_brief"));
		}
	}
	
	/**
	 * Activity Event.
	 */
	private class AccountRegistEvent
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

		@Override
		public void onClick(View v) {
			// Views are matched by id. A click from any other view falls through all branches and
			// has no effect.
			if (v.getId() == mBackIbtn.getId()) {
				back();
			} else if (v.getId() == mProtocalTxt.getId()) {
				readProtocal();
			} else if (v.getId() == mSubmitBtn.getId()) {
				submit();
			} else if(v.getId() == mGuestTxt.getId()){
				guestLogin();
			} else if(v.getId() == mMobileRegistTxt.getId()){
				mobileRegist();
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(v.getId() == mPswChk.getId()){
				// When checked, HideReturnsTransformationMethod shows the password as plain text.
				// When unchecked, PasswordTransformationMethod masks it again.
				mPswEdt.setTransformationMethod(isChecked?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
			}
		}
		
		void back(){
			IndexActivity.startIndex(AccountRegistActivity.this);
			finish();
		}
		
		void readProtocal(){
			// The agreement URL comes from the init result, so before a successful init this only
			// shows a toast and returns.
			if(!com.valrovan.official.common.ValroVanContext.isInitSucc()){//初始化尚未成功.
				Toast.makeText(AccountRegistActivity.this, string("ln4_account_regist_protocol_fail"), Toast.LENGTH_SHORT).show();
				return;
			}
			NoticeDialogActivity.showWebDialog(AccountRegistActivity.this, com.valrovan.official.common.ValroVanContext.initResultBean.protocalUrl, null);
		}
		
		/** 游客登录. */
		void guestLogin(){
			mLoginPresenter.doGuestLogin();
		}
		
		/** 手机号码注册. */
		void mobileRegist(){
			MobileRegistActivity.startMobileRegist(AccountRegistActivity.this);
			finish();
		}
		
		/**
		 * 帐号密码注册
		 */
		void submit(){
			// The strings are passed as typed, with no trimming and no empty check at this point.
			mPresenter.regAccount(mAccountEdt.getText().toString(), mPswEdt.getText().toString());
		}
	}

	@Override
	public boolean isAgreeProto() {
		return mProtocalChk.isChecked();
	}

	@Override
	public void regAccountSucc(String userName, String password) {
		UserBean userBean = new UserBean();
		userBean.setAccount(userName);
		userBean.setPassword(password);
		userBean.setType(11);
		// Logs in with the credentials that were just registered, so the user does not type them
		// again; the result comes back in onLoginSuccess.
		mLoginPresenter.doLogin(userBean);
	}
	
	@Override
	public void onLoginSuccess(UserBean userBean) {
		checkCert(userBean);
		// The screen finishes after checkCert whether that check reported success or failure.
		finish();
	}
}
