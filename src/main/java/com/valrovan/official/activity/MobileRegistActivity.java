/*
 * Registers an account with a phone number, an SMS code and a password, then logs the new account
 * in. onCreate binds the views and then asks the registration presenter for the SMS state; that
 * presenter drives the send-code button through callbacks: sendSmsSucc disables it,
 * refreshSmsCountDown relabels it with the seconds left, and smsCountDownFinish restores the label
 * and enables it again. The presenter also asks isAgreeProto before registering. When
 * regMobileSucc reports success, the new credentials go to a separate login presenter, and its
 * onLoginSuccess closes the screen. One MobileRegistEvent handler dispatches every click and the
 * password-visibility toggle by view id.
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

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.contract.impl.MobileRegistPresenter;
import com.valrovan.official.vo.UserBean;

public class MobileRegistActivity extends BaseActivity implements MobileRegistContract.View, LoginContract.View {
    private EditText mAccountEdt;
    private EditText mPswEdt;
    private EditText mCodeEdt;
    private ImageButton mBackIbtn;
    private CheckBox mPswChk;
    private CheckBox mProtocalChk;
    private TextView mProtocalTxt;
    private TextView mGuestTxt;
    private TextView mAccountRegistTxt;
    private Button mSubmitBtn;
    private Button mCodeBtn;

    private MobileRegistEvent mEvent = new MobileRegistEvent();
    /**
     * Two presenters share this activity, which implements both view contracts: one for SMS and
     * registration, one for logging in.
     */
    private MobileRegistContract.Presenter mPresenter = new MobileRegistPresenter(this, this);
    private LoginContract.Presenter mLoginPresenter = new LoginPresenter(this, this);

    /**
     * 跳转至手机验证码注册界面
     *
     * @param activity 启动手机号验证码注册界面的Activity
     */
    public static void startMobileRegist(Activity activity) {
        Intent intent = new Intent(activity, MobileRegistActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        this.mEvent.back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.layout("ln4_mobile_regist"));
        this.setupViews();
        // Runs after setupViews because the SMS callbacks change mCodeBtn.
        this.mPresenter.checkSmsState();
    }

    private void setupViews() {
        this.mBackIbtn = (ImageButton) this.findViewById(this.id("ln4_mobile_regist_back_ibtn"));
        this.mAccountEdt = (EditText) this.findViewById(this.id("ln4_mobile_regist_accout_edt"));
        this.mPswEdt = (EditText) this.findViewById(this.id("ln4_mobile_regist_psw_edt"));
        this.mPswChk = (CheckBox) this.findViewById(this.id("ln4_mobile_regist_psw_chk"));

        this.mCodeEdt = (EditText) this.findViewById(this.id("ln4_mobile_regist_code_edt"));
        this.mCodeBtn = (Button) this.findViewById(this.id("ln4_mobile_regist_code_btn"));

        this.mProtocalChk = (CheckBox) this.findViewById(this.id("ln4_mobile_regist_protocal_chk"));
        this.mProtocalTxt = (TextView) this.findViewById(this.id("ln4_mobile_regist_protocal_txt"));

        this.mSubmitBtn = (Button) this.findViewById(this.id("ln4_mobile_regist_submit_btn"));

        this.mGuestTxt = (TextView) this.findViewById(this.id("ln4_mobile_regist_guest_txt"));
        this.mAccountRegistTxt = (TextView) this.findViewById(this.id("ln4_mobile_regist_account_regist_txt"));

        this.mBackIbtn.setOnClickListener(this.mEvent);
        this.mPswChk.setOnCheckedChangeListener(this.mEvent);
        this.mCodeBtn.setOnClickListener(this.mEvent);
        this.mProtocalTxt.setOnClickListener(this.mEvent);
        this.mSubmitBtn.setOnClickListener(this.mEvent);
        this.mGuestTxt.setOnClickListener(this.mEvent);
        this.mAccountRegistTxt.setOnClickListener(this.mEvent);

        // 禁用游客登录
        if (!ValroVanContext.initResultBean.isGuest) {
            mGuestTxt.setVisibility(View.GONE);
        }

        // 非乐牛协议显示BRIEF
        if (!ValroVanContext.initResultBean.isValroVan) {
            this.mProtocalTxt.setText(this.string("ln4_mobile_regist_protocal_brief"));
        }
    }

    private class MobileRegistEvent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == mBackIbtn.getId()) {
                this.back();
            } else if (v.getId() == mCodeBtn.getId()) {
                this.sendCode();
            } else if (v.getId() == mProtocalTxt.getId()) {
                this.readProtocal();
            } else if (v.getId() == mSubmitBtn.getId()) {
                this.submit();
            } else if (v.getId() == mGuestTxt.getId()) {
                this.guestLogin();
            } else if (v.getId() == mAccountRegistTxt.getId()) {
                this.accountRegist();
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if (v.getId() == mPswChk.getId()) {
                mPswEdt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        }

        void back() {
            IndexActivity.startIndex(MobileRegistActivity.this);
            MobileRegistActivity.this.finish();
        }

        void sendCode() {
            // The phone number is passed as typed, without trimming.
            mPresenter.sendSmsCode(mAccountEdt.getText().toString());
        }

        void readProtocal() {
            // The protocol URL comes from the init result, so it is shown only after init
            // succeeded; otherwise a short toast explains that it cannot be opened.
            if (ValroVanContext.isInitSucc()) {
                // No close listener is given, so closing the dialog just returns here.
                NoticeDialogActivity.showWebDialog(MobileRegistActivity.this, ValroVanContext.initResultBean.protocalUrl, null);
            } else {
                Toast.makeText(MobileRegistActivity.this, string("ln4_mobile_regist_protocol_fail"), Toast.LENGTH_SHORT).show();
            }
        }

        void submit() {
            // Argument order is phone number, SMS code, password.
            mPresenter.regAccount(mAccountEdt.getText().toString(), mCodeEdt.getText().toString(), mPswEdt.getText().toString());
        }

        void guestLogin() {
            mLoginPresenter.doGuestLogin();
        }

        void accountRegist() {
            AccountRegistActivity.startAccountRegist(MobileRegistActivity.this);
            // Finishing here means back from account registration does not return to this screen.
            MobileRegistActivity.this.finish();
        }
    }

    @Override
    public void sendSmsSucc() {
        // The button stays disabled through the countdown until smsCountDownFinish.
        this.mCodeBtn.setEnabled(false);
    }

    @Override
    public void refreshSmsCountDown(int countdown) {
        // For a countdown of 30 the label reads "  30s  "; the spaces pad the text inside the
        // button.
        this.mCodeBtn.setText("  " + countdown + "s  ");
    }

    @Override
    public void smsCountDownFinish() {
        this.mCodeBtn.setText(this.string("ln4_mobile_regist_sms"));
        this.mCodeBtn.setEnabled(true);
    }

    @Override
    public boolean isAgreeProto() {
        // Polled by the presenter; the protocol checkbox's current state is the answer.
        return this.mProtocalChk.isChecked();
    }

    @Override
    public void regMobileSucc(String userName, String password) {
        // Logs in right away with the credentials just registered, tagged with type 11.
        UserBean bean = new UserBean();
        bean.setAccount(userName);
        bean.setPassword(password);
        bean.setType(11);
        this.mLoginPresenter.doLogin(bean);
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        // Passes the user to checkCert, then closes the registration screen.
        this.checkCert(userBean);
        finish();
    }
}
