/*
 * Shows a new account's name and password with a skip countdown, and saves a screenshot under
 * external storage when the notice is skipped. showBindNotice starts it with the credentials as
 * extras, and onCreate fills the two text views from them before starting the countdown. Skipping
 * by tap, by back or when the timer ends captures the screen and then finishes. Submit opens
 * BindActivity instead and takes no screenshot. The timer is cancelled on each exit path and again
 * in onDestroy.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.util.ResourcesUtil;

import java.io.File;

public class BindNoticeActivity extends BaseActivity {
    public static final String EXTRA_UNAME = "username";
    public static final String EXTRA_PSW = "psw";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_TOKEN = "token";

    private BindNoticeEvent noticeEvent = new BindNoticeEvent();
    private TextView mAccountTxt;
    private TextView mPasswordTxt;
    private LinearLayout mSkipBtn;
    private TextView mSkipTimerTxt;
    private Button mSubmitBtn;
    private CountDownTimer mCountDownTimer;


    public static void showBindNotice(Activity context, String uname, String psw, String uid, String loginToken) {
        // The notice opens unless a cert result exists whose time is 1 and whose force flag is
        // set; a null cert result always lets it open.
        if (ValroVanContext.certResult == null || ValroVanContext.certResult.getTime() != 1 || !ValroVanContext.certResult.isForce()) {
            Intent intent = new Intent(context, BindNoticeActivity.class);
            intent.putExtra(BindNoticeActivity.EXTRA_UNAME, uname);
            intent.putExtra(BindNoticeActivity.EXTRA_PSW, psw);
            intent.putExtra(BindNoticeActivity.EXTRA_UID, uid);
            intent.putExtra(BindNoticeActivity.EXTRA_TOKEN, loginToken);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln4_bind_notice"));

        setupViews();
        setListener();
        initInfo();
        countdown();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick and onFinish from touching the views or calling skip after
        // the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the screen: it goes through skip, so the screenshot is taken
        // first.
        noticeEvent.skip();
        return;
    }

    private void setupViews() {
        mAccountTxt = (TextView) findViewById(id("ln4_bind_notice_account_txt"));
        mPasswordTxt = (TextView) findViewById(id("ln4_bind_notice_password_txt"));
        mSkipBtn = (LinearLayout) findViewById(id("ln4_bind_notice_skip_btn"));
        mSkipTimerTxt = (TextView) findViewById(id("ln4_bind_notice_skip_timer_txt"));
        mSubmitBtn = (Button) findViewById(id("ln4_bind_notice_submit_btn"));
    }

    private void setListener() {
        mSkipBtn.setOnClickListener(noticeEvent);
        mSubmitBtn.setOnClickListener(noticeEvent);
    }

    private void initInfo() {
        Intent it = getIntent();
        mAccountTxt.setText(it.getStringExtra(EXTRA_UNAME));
        mPasswordTxt.setText(it.getStringExtra(EXTRA_PSW));
    }

    private void countdown(){
        // A bind_sec of 0 skips as soon as the screen is laid out, so the screenshot shows the
        // account and password.
        if (ValroVanContext.initResultBean.bind_sec == 0) {
            mSubmitBtn.post(new Runnable() {
                @Override
                public void run() {
                    noticeEvent.skip();
                }
            });
        } else {
            // The timer runs for bind_sec seconds and ticks every 500 ms, so the label is
            // refreshed twice a second.
            mCountDownTimer = new CountDownTimer(ValroVanContext.initResultBean.bind_sec * 1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast applies before the division, so the milliseconds are cut to whole
                    // seconds and 1 is added: 4500 ms left shows 5, and 200 ms left shows 1.
                    mSkipTimerTxt.setText(String.valueOf(((int) millisUntilFinished / 1000) + 1));
                }

                @Override
                public void onFinish() {
                    // Both buttons are made unclickable before skip, so no tap can start another
                    // exit once the timer has ended.
                    mSkipBtn.setClickable(false);
                    mSubmitBtn.setClickable(false);
                    noticeEvent.skip();
                }
            }.start();
        }
    }


    private class BindNoticeEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == mSkipBtn.getId()) {
                skip();
            } else if (v.getId() == mSubmitBtn.getId()) {
                submit();
            }
        }

        void skip() {
            screenshot();
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            finish();
        }

        void submit() {
            // BindActivity is started from ApiAgent.curActivity rather than from this activity,
            // and then the notice finishes.
            BindActivity.startBind(ApiAgent.curActivity);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            finish();
        }

        void screenshot() {
            String account = mAccountTxt.getText().toString();
            File dir = new File(Environment.getExternalStorageDirectory(), "valrovan");
            // The file is named after the account, e.g. account "abc" gives valrovan/save/abc.png
            // under external storage.
            File savefile = new File(dir, "save" + File.separator + account + ".png");
            // A capture is taken only when no file exists yet for this account, and the toast
            // appears only if systemScreenshot reports success; it is shown on
            // ApiAgent.curActivity.
            if (!savefile.exists() && systemScreenshot(savefile, mSubmitBtn.getRootView())) {
                ResourcesUtil res = ResourcesUtil.get();
                Toast.makeText(ApiAgent.curActivity, res.getResources().getString(res.getString("ln4_bind_notice_screen_done")), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
