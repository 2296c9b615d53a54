/*
 * Update prompt that shows a title and an HTML description, with an OK button that opens the given
 * URL and an exit button. In forced mode the back key is ignored, and exit closes the whole app
 * through AndroidUtil.exitApp; otherwise back and exit just close the dialog. All settings arrive
 * as Intent extras from showNoticeDialog and are read once in onCreate.
 */
package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.StringUtils;

/**
 * 升级对话框
 */
public class UpdateDialogActivity extends BaseActivity {
    private WebView mWebView;
    private TextView mTitleTxt;
    private TextView mContentTxt;
    private Button mExitBtn;
    private Button mOkBtn;

    /**
     * Read from the Intent in onCreate; false when the extra is missing.
     */
    private boolean mForceUpdate;

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_FORCE_UPDATE = "force_update";
    private static final String EXTRA_URL = "extra_url";

    /**
     * 显示通知对话框
     * 
     * @param context
     * @param title
     * @param content
     * @param forceUpdate
     *            强制更新
     */
    public static void showNoticeDialog(Context context, String title, String content, String url, boolean forceUpdate) {
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // In forced mode back does nothing, leaving only the two buttons.
        if (!mForceUpdate) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layout("lnfusion_notice_layout"));

        mWebView = (WebView) findViewById(id("lnfusion_notice_content_web"));
        mTitleTxt = (TextView) findViewById(id("lnfusion_notice_title_txt"));
        mContentTxt = (TextView) findViewById(id("lnfusion_notice_content_txt"));
        mExitBtn = (Button) findViewById(id("lnfusion_notice_exit_btn"));
        mOkBtn = (Button) findViewById(id("lnfusion_notice_ok_btn"));
        mWebView.setVisibility(View.GONE);
        mContentTxt.setVisibility(View.GONE);
        // A default title from resources is set first, and it is replaced below only when the
        // caller passed a non-empty title.
        String title = string("lnfusion_update_notice");
        mTitleTxt.setText(title);
        // The variable is reused, so from here on title holds the extra, not the resource string.
        title = getIntent().getStringExtra(EXTRA_TITLE);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        // Declared final so the OK listener can capture it.
        final String url = getIntent().getStringExtra(EXTRA_URL);
        mForceUpdate = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);
        if (!StringUtils.isEmpty(content)) {
            // 支持文本内部链接点击事件
            mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mContentTxt.setVisibility(View.VISIBLE);
            // fromHtml renders the markup, and the LinkMovementMethod set above makes its links
            // tappable.
            mContentTxt.setText(Html.fromHtml(content));
        }

        if (!StringUtils.isEmpty(title)) {
            // 支持文本内部链接点击事件
            mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mTitleTxt.setText(Html.fromHtml(title));
        }

        mExitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mForceUpdate) {
                    AndroidUtil.exitApp(UpdateDialogActivity.this);
                } else {
                    finish();
                }
            }
        });

        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the URL to whichever app handles it; OK does not finish the
                // dialog, so the prompt is still shown when the user returns.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }
}
