/*
 * Shows a web page under a title bar with back and close buttons and a progress bar, and exposes
 * the activity itself to page scripts. Link clicks are intercepted so that each URL is pushed onto
 * mHistory, which mirrors the WebView's own back stack; the back button pops it and calls goBack,
 * or finishes the activity once only the start page is left. Script callbacks are posted to
 * BaseActivity.mainHandler before they touch any views. Subclasses load the page, and they enable
 * the back button with setCanGoBack(true) after onCreate, because onCreate turns it off.
 */
package com.valrovan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.WebViewJS;
import com.valrovan.official.util.plugin.NotProguard;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BaseWebViewActivity extends BaseActivity implements WebViewJS.UI {

    /**
     * Set in finish(); once it is true, onBackPressed does nothing, so repeated back presses do
     * not finish the activity again.
     */
    private boolean mFinished = false;
    private boolean mCanGoBack = false;
    private boolean mProgressEnable = true;

    /**
     * A stack of visited URLs, where the first entry is the start page and the last is the current
     * page; for example, starting at A and clicking through to B and then C gives [A, B, C].
     */
    private List<String> mHistory = new ArrayList<String>();

    protected WebView mWebView;
    protected TextView mTitleTxt;
    protected ImageButton mBackIbtn;
    protected ImageButton mCloseIbtn;
    protected ProgressBar mProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Undoes the fullscreen flag set by the base class, so the status bar is visible on this
        // screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(layout("lnfusion_webview"));

        mWebView = (WebView) findViewById(id("lnsdk_webview_webview"));
        mTitleTxt = (TextView) findViewById(id("lnsdk_webview_title_txt"));
        mBackIbtn = (ImageButton) findViewById(id("lnsdk_webview_back_ibtn"));
        mCloseIbtn = (ImageButton) findViewById(id("lnsdk_webview_close_ibtn"));
        mProgressBar = (ProgressBar) findViewById(id("lnsdk_webview_progress"));

        mBackIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button follows the same rules as the hardware back key.
                onBackPressed();
            }
        });
        mCloseIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String appCachePath = getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);

        // Exposes this activity's @JavascriptInterface methods to page scripts as the object named
        // valrovanJS.
        mWebView.addJavascriptInterface(this, "valrovanJS");

        mWebView.requestFocus();

        mWebView.setWebChromeClient(new BaseWebChromeClient());
        mWebView.setWebViewClient(new BaseWebViewClient());

        mWebView.setDrawingCacheEnabled(false);

        // This must run after mBackIbtn has been bound, because it changes that button's
        // visibility.
        setCanGoBack(false);
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy() is called, and the field is
        // then cleared so the null check keeps this teardown from running twice.
        if (null != mWebView) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (null != parent) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        mHistory.clear();
        super.onDestroy();
    }

    @Override
    public void finish() {
        mFinished = true;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!isFinished()) {
            // Steps back only when there is more than one entry. With [A, B], B is removed and
            // goBack shows A, leaving [A]; with [A] alone, the activity finishes.
            if (canGoBack() && mHistory.size() > 1) {
                mHistory.remove(mHistory.size() - 1);
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    public boolean isFinished() {
        return mFinished;
    }

    public boolean canGoBack() {
        return mCanGoBack;
    }

    protected void setCanGoBack(boolean canGoBack) {
        mCanGoBack = canGoBack;
        // GONE also removes the button from the layout, not only from view.
        mBackIbtn.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
    }

    protected void setProgressEnable(boolean progressEnable) {
        mProgressEnable = progressEnable;
    }

    @Override
    @JavascriptInterface
    @NotProguard
    public void setTitle(final String title) {
        // Methods called from page scripts do not run on the main thread, so the view update is
        // posted to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTitleTxt.setText(title);
                mTitleTxt.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    @JavascriptInterface
    @NotProguard
    public void close() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    @JavascriptInterface
    @NotProguard
    public void logout() {
    }

    @Override
    @JavascriptInterface
    @NotProguard
    public void showToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    @JavascriptInterface
    @NotProguard
    public void exit() {
        // exit does nothing here beyond logout, so a subclass that overrides logout changes what
        // both calls do.
        logout();
    }

    @Override
    @JavascriptInterface
    @NotProguard
    public void clearHistory() {
        // Posted to the main thread, where navigation and back presses change mHistory too.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps only the current URL, so [A, B, C] becomes [C], and the next back press
                // then finishes the activity; an empty list is left as it is.
                if (mHistory.isEmpty()) {
                    return;
                }
                String url = mHistory.get(mHistory.size() - 1);
                mHistory.clear();
                mHistory.add(url);
            }
        });
    }

    class BaseWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The first page is loaded directly, so it is recorded when its first link is taken.
            // The link is loaded here alone (true), so WebView history and mHistory stay alike.
            if (mHistory.isEmpty()) {
                // Before the new URL loads, getUrl() still returns the page the link was clicked
                // on, which becomes the first entry.
                mHistory.add(view.getUrl());
            }
            mHistory.add(url);
            view.loadUrl(url);
            return true;
        }
    }

    class BaseWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
            if (mProgressEnable) {
                // The bar is hidden once loading reaches 100, and it is always hidden while
                // progress display is turned off.
                mProgressBar.setVisibility((newProgress == 100) ? View.GONE : View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
