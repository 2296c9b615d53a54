/*
 * A dialog form of the bind notice: it shows an account name and password in the notice layout,
 * counts down, and on skip saves a screenshot of the dialog's root view under external storage
 * before dismissing. The private constructor builds the dialog and its views, and
 * showBindNoticeDialog creates one and calls show, which starts the countdown. Skip and submit
 * both dismiss the dialog and cancel the timer; only skip takes a screenshot. The field
 * initializers read ValroVanContext.initResultBean and ApiAgent.curActivity, so both must be set
 * before a dialog is built.
 */
package com.valrovan.official.activity;

import android.app.Dialog;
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

/**
 * 已弃用该Dialog。
 */
@Deprecated
public class BindNoticeDialog {
    public static final String EXTRA_UNAME = "username";
    public static final String EXTRA_PSW = "psw";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_TOKEN = "token";

    private BindNoticeEvent noticeEvent = new BindNoticeEvent();
    /**
     * This initializer runs before the constructor body, which assigns mDialog again, so the
     * dialog that is shown is the one built in the constructor.
     */
    private Dialog mDialog = new Dialog(ApiAgent.curActivity, ResourcesUtil.get().getStyle(ValroVanContext.initResultBean.skin));
    private TextView mAccountTxt;
    private TextView mPasswordTxt;
    private LinearLayout mSkipBtn;
    private TextView mSkipTimerTxt;
    private Button mSubmitBtn;
    private CountDownTimer mCountDownTimer;

    private String mUname;
    private String mPsw;
    private String mUid;
    private String mToken;

    /**
     * The constructor stores its arguments and sets the notice layout before the views are looked up.
     */
    private BindNoticeDialog(String uname, String psw, String uid, String loginToken) {
        mDialog = new Dialog(ApiAgent.curActivity);
        mDialog.setContentView(ResourcesUtil.get().getLayout("ln4_bind_notice"));
        mUname = uname;
        mPsw = psw;
        mUid = uid;
        mToken = loginToken;
        setupViews();
    }

    @Deprecated
    public static void showBindNoticeDialog(String uname, String psw, String uid, String loginToken) {
        // Same gate as the activity: the dialog is skipped only when a cert result exists with
        // time 1 and its force flag set.
        if (ValroVanContext.certResult == null || ValroVanContext.certResult.getTime() != 1 || !ValroVanContext.certResult.isForce()) {
            new BindNoticeDialog(uname, psw, uid, loginToken).show();
        }
    }

    private void show() {
        mDialog.show();
        // The countdown starts after show, so a bind_sec of 0 shows the dialog and dismisses it
        // once it is laid out.
        countdown();
    }


    private void setupViews() {
        mAccountTxt = (TextView) mDialog.findViewById(ResourcesUtil.get().getId("ln4_bind_notice_account_txt"));
        mPasswordTxt = (TextView) mDialog.findViewById(ResourcesUtil.get().getId("ln4_bind_notice_password_txt"));
        mSkipBtn = (LinearLayout) mDialog.findViewById(ResourcesUtil.get().getId("ln4_bind_notice_skip_btn"));
        mSkipTimerTxt = (TextView) mDialog.findViewById(ResourcesUtil.get().getId("ln4_bind_notice_skip_timer_txt"));
        mSubmitBtn = (Button) mDialog.findViewById(ResourcesUtil.get().getId("ln4_bind_notice_submit_btn"));

        mSkipBtn.setOnClickListener(noticeEvent);
        mSubmitBtn.setOnClickListener(noticeEvent);

        // setupViews runs from the constructor after the fields are assigned, so mUname and mPsw
        // already hold the arguments here.
        mAccountTxt.setText(mUname);
        mPasswordTxt.setText(mPsw);
    }

    private void countdown(){
        if (ValroVanContext.initResultBean.bind_sec == 0) {
            mSubmitBtn.post(new Runnable() {
                @Override
                public void run() {
                    noticeEvent.skip();
                }
            });
        } else {
            // The timer runs for bind_sec seconds with a tick every 500 ms, and the label shows
            // the whole seconds left plus one, e.g. 2300 ms left shows 3.
            mCountDownTimer = new CountDownTimer(ValroVanContext.initResultBean.bind_sec * 1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mSkipTimerTxt.setText(String.valueOf(((int) millisUntilFinished / 1000) + 1));
                }

                @Override
                public void onFinish() {
                    // Both buttons are made unclickable before skip, so a late tap can't dismiss
                    // the dialog or start BindActivity after the timer has ended.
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
            // Unlike in the activity, skip dismisses the dialog and finishes nothing, so the host
            // activity stays open.
            mDialog.dismiss();
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }

        void submit() {
            // BindActivity is started on ApiAgent.curActivity, the same context the dialog was
            // built on, before the dialog closes.
            BindActivity.startBind(ApiAgent.curActivity);
            mDialog.dismiss();
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }

        void screenshot() {
            String account = mAccountTxt.getText().toString();
            File dir = new File(Environment.getExternalStorageDirectory(), "valrovan");
            // The path is valrovan/save/<account>.png; an existing file for the same account stops a
            // new capture.
            File savefile = new File(dir, "save" + File.separator + account + ".png");
            // The capture is of the dialog's root view, and the toast is shown only when
            // systemScreenshot returns true.
            if (!savefile.exists() && BaseActivity.systemScreenshot(savefile, mSubmitBtn.getRootView())) {
                ResourcesUtil res = ResourcesUtil.get();
                Toast.makeText(ApiAgent.curActivity, res.getResources().getString(res.getString("ln4_bind_notice_screen_done")), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
