/*
 * Shows a real-name certification page in a web view and reports how it ended through
 * CertResult.certClose. Page script calls setCertType, and a type of 0 marks success and closes
 * the screen on the main thread. finish is overridden to route every exit. Success resets the cert
 * time and reports true. A forced cert asks for confirmation before the user can leave, and an
 * optional one reports false and closes.
 */
package com.valrovan.official.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.common.WebViewJS;
import com.valrovan.official.util.plugin.NotProguard;
import com.valrovan.official.vo.CertResult;

public class CertWebviewActivity extends BaseWebViewActivity implements WebViewJS.Cert {
    private static final String EXTRA_TIME = "extra_time";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_FORCE = "extra_force";

    private static final int STATE_OK = 0;

    /**
     * The state starts at -1, so no exit counts as a success until the page has reported type 0.
     */
    private int mState = -1;
    private int mCertTime;
    private String mCertUrl;
    private boolean mIsForceCert;
    private AlertDialog.Builder mDialogBuilder;

    /**
     * 显示实名认证页面
     * @param certTime 用来区分显示弹窗警告内容
     * @param url 实名URL
     * @param force 是否强制实名
     */
    public static void showCertUI(Context context, int certTime, String url, boolean force) {
        Intent intent = new Intent(context, CertWebviewActivity.class);
        intent.putExtra(EXTRA_TIME, certTime);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FORCE, force);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCertTime = getIntent().getIntExtra(EXTRA_TIME, 0);
        mCertUrl = getIntent().getStringExtra(EXTRA_URL);
        mIsForceCert = getIntent().getBooleanExtra(EXTRA_FORCE, false);

        mWebView.loadUrl(mCertUrl);
        setProgressEnable(false);
        setTitle(string("ln4_cert_title"));
        mDialogBuilder = new AlertDialog.Builder(this);
        mDialogBuilder.setTitle(string("ln4_cert_title"));
        // A cert time of 1 picks the login warning; any other value, including the default 0 when
        // the extra is missing, picks the other message.
        mDialogBuilder.setMessage(string(mCertTime == 1 ? "ln4_cert_warning_login" : "ln4_cert_warning_py"));
        mDialogBuilder.setCancelable(false);
    }

    @Override
    public void finish() {
        // Once isFinished is true, a later call reports nothing and closes nothing.
        if (isFinished()) {
            return;
        }

        if (mState == STATE_OK) {
            ValroVanContext.certResult.setTime(0);
            CertResult.certClose(true, mIsForceCert);
            super.finish();
            return;
        } else if (mIsForceCert) {
            // The positive button only dismisses the dialog and leaves the user on the cert page;
            // the builder is kept, so each close attempt shows a new dialog.
            mDialogBuilder.setPositiveButton(string("ln4_cert_yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }
            });

            mDialogBuilder.setNegativeButton(string("ln4_cert_no"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    CertResult.certClose(false, true);
                    // The outer class's super.finish is called directly, which skips this
                    // override; going through the override would show the dialog again.
                    CertWebviewActivity.super.finish();
                    return;
                }
            });

            mDialogBuilder.show();
            return;
        }

        CertResult.certClose(false, mIsForceCert);
        super.finish();
    }

    @JavascriptInterface
    @NotProguard
    @Override
    public void setCertType(int type) {
        mState = type;
        if (mState == STATE_OK) {
            // Calls through the script interface arrive off the main thread, so finish is posted
            // to mainHandler; any other type is only stored.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
        return;
    }
}
