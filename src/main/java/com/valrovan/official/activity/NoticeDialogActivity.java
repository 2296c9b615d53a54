/*
 * Shows one dialog-style screen with either a web page loaded from a URL or an HTML-formatted
 * title and text. The static helpers store a close listener in a static field and then start the
 * activity with extras. onCreate hides both content views and then picks a mode: a non-empty URL
 * wins and sets the title to the protocol string; otherwise the content and title are rendered
 * from HTML with clickable links. The close button and the back key both call the stored listener,
 * when there is one, before finishing.
 */
package com.valrovan.official.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrovan.official.util.StringUtils;

public class NoticeDialogActivity extends BaseActivity {
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_CONTENT = "extra_content";
    /**
     * Static and shared by every launch: each helper call replaces it, and null means nothing is
     * called on close.
     */
    private static OnCloseListener sOnCloseListener;

    private WebView mWebView;
    private TextView mTitleTxt;
    private TextView mContentTxt;
    private ImageButton mCloseIBtn;

    /**
     * show web url in dialog
     *
     * @param url URL
     */
    public static void showWebDialog(Context context, String url, OnCloseListener onCloseListener) {
        // Stored before the start so onBackPressed or the close button finds it.
        sOnCloseListener = onCloseListener;

        Intent intent = new Intent(context, NoticeDialogActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    public static void showNoticeDialog(Context context, String title, String content, OnCloseListener onCloseListener) {
        sOnCloseListener = onCloseListener;

        Intent intent = new Intent(context, NoticeDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The listener runs before the default back handling finishes the activity.
        if (sOnCloseListener != null) {
            sOnCloseListener.onClose();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.layout("ln_notice_layout"));

        mWebView = (WebView) findViewById(id("ln_notice_content_web"));
        mTitleTxt = (TextView) findViewById(id("ln_notice_title_txt"));
        mContentTxt = (TextView) findViewById(id("ln_notice_content_txt"));
        mCloseIBtn = (ImageButton) findViewById(id("ln_notice_ibtn_close"));

        // Both content views start hidden; only the chosen mode makes one visible.
        mWebView.setVisibility(View.GONE);
        mContentTxt.setVisibility(View.GONE);

        final String url = getIntent().getStringExtra(EXTRA_URL);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        final String content = getIntent().getStringExtra(EXTRA_CONTENT);
        // A URL takes precedence; any title or content extras are then ignored.
        if (!StringUtils.isEmpty(url)) { // SHOW WEB CONTENT
            mTitleTxt.setText(string("ln_notice_protocol"));
            mWebView.setVisibility(View.VISIBLE);
            // 加载属性配置
            WebSettings webSettings = mWebView.getSettings();

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // A wide viewport together with overview mode scales the page to fit the screen width.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            // JavaScript and DOM storage are on so that pages that need them can run.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setSupportZoom(false);

            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setBuiltInZoomControls(false);

            mWebView.requestFocus();
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                }
            });

            // The default shouldOverrideUrlLoading returns false, so followed links load inside
            // this WebView instead of leaving for a browser.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            mWebView.setDrawingCacheEnabled(false);
            mWebView.loadUrl(url);
        } else { // SHOW NOTICE TEXT
            // The content view stays hidden when the content is empty.
            if (!StringUtils.isEmpty(content)) {
                // LinkMovementMethod makes the links in the HTML-built text clickable.
                mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
                mContentTxt.setVisibility(View.VISIBLE);
                mContentTxt.setText(Html.fromHtml(content));
            }

            // An empty title leaves whatever the layout shows by default.
            if (!StringUtils.isEmpty(title)) {
                mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
                mTitleTxt.setText(Html.fromHtml(title));
            }
        }

        // The close button calls the listener and finishes, just as the back key does.
        mCloseIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sOnCloseListener != null) {
                    sOnCloseListener.onClose();
                }
                finish();
            }
        });
    }

    /**
     * Listener called when the dialog is closed
     */
    public interface OnCloseListener {
        /**
         * Called when the dialog is closed by its close button or by the back key.
         */
        void onClose();
    }
}
