/*
 * Binds a phone number to the account with an SMS code. The activity shows the form and passes
 * button taps to a presenter, which calls back through the BindContract.View methods to drive the
 * code button. onCreate asks the presenter to check the SMS state only after the views are set up,
 * so callbacks that touch mCodeBtn find it assigned. The close button and back both end the screen
 * through the same close path.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valrovan.official.contract.BindContract;
import com.valrovan.official.contract.impl.BindPresenter;

public class BindActivity extends BaseActivity implements BindContract.View{

    private BindEvent mEvent = new BindEvent();
    /**
     * The presenter gets this activity as both arguments, and it is built with the fields, before
     * onCreate has set up any view.
     */
    private BindContract.Presenter mPresenter = new BindPresenter(this, this);

    private ImageButton mCloseIbtn;
    private EditText mPhoneEdt;
    private EditText mCodeEdt;
    private Button mCodeBtn;
    private Button mSubmitBtn;
    public static void startBind(Activity activity) {
        Intent intent = new Intent(activity, BindActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same close path as the close button, which finishes the activity.
        mEvent.close();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_bind"));
        setupViews();

        mPresenter.checkSmsState();
    }

    private void setupViews() {
        mCloseIbtn = (ImageButton) findViewById(id("ln4_bind_close_ibtn"));
        mPhoneEdt = (EditText) findViewById(id("ln4_bind_phone_edt"));
        mCodeEdt = (EditText) findViewById(id("ln4_bind_code_edt"));
        mCodeBtn = (Button) findViewById(id("ln4_bind_code_btn"));
        mSubmitBtn = (Button) findViewById(id("ln4_bind_submit_btn"));

        mCloseIbtn.setOnClickListener(mEvent);
        mCodeBtn.setOnClickListener(mEvent);
        mSubmitBtn.setOnClickListener(mEvent);
    }

    @Override
    public void sendSmsSucc() {
        // The code button stays unclickable until smsCountDownFinish restores it, so no second
        // code can be requested during the countdown.
        mCodeBtn.setClickable(false);
    }

    @Override
    public void refreshSmsCountDown(int countdown) {
        // Spaces pad the number on both sides, e.g. 59 gives "  59s  ".
        mCodeBtn.setText("  " + countdown + "s  ");
    }

    @Override
    public void smsCountDownFinish() {
        mCodeBtn.setText(string("ln4_bind_sms"));
        mCodeBtn.setClickable(true);
    }

    @Override
    public void bindSucc(String phone) {
        // Only a toast is shown, and the activity stays open.
        Toast.makeText(this, string("ln4_bind_success"), Toast.LENGTH_SHORT).show();
    }

    private class BindEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps are told apart by comparing view ids, and a view that matches none of them is
            // ignored.
            if (v.getId() == mCloseIbtn.getId()) {
                close();
            } else if (v.getId() == mCodeBtn.getId()) {
                sendCode();
            } else if (v.getId() ==  mSubmitBtn.getId()) {
                submit(mPhoneEdt.getText().toString(), mCodeEdt.getText().toString());
            }
        }

        void close() {
            finish();
        }

        void sendCode() {
            mPresenter.sendSmsCode(mPhoneEdt.getText().toString());
        }

        void submit(String phonenumber, String code) {
            mPresenter.bindPhone(phonenumber, code);
        }

    }
}
