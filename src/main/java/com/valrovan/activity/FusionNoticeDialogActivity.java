/*
 * Shows a notice dialog, either as a web page or as a title and HTML text, depending on which
 * extras the launching Intent carries. showWebDialog and showNoticeDialog store the caller's
 * listener in a static field and then start the activity. onCreate shows the WebView when a URL is
 * present; otherwise it fills the text views. Back, the close icon and the OK button all finish
 * the activity and call the listener's onClose. A screenshot button saves the root view as a PNG
 * under external storage.
 */
package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.util.StringUtils;

import java.io.File;

/**
 * 通知对话框
 */
public class FusionNoticeDialogActivity extends BaseActivity {
	private WebView mWebView;
	private TextView mTitleTxt;
	private TextView mContentTxt;
	private ImageButton mCloseIBtn;
	private Button mOkBtn;
	private Button mScreenShotBtn;
	/**
	 * Static, so every instance shares it, the most recent show call wins, and it stays held until
	 * it is replaced.
	 */
	private static OnNoticeListener mOnNoticeListener;
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_CONTENT = "extra_content";
	private static final String EXTRA_URL = "extra_url";

	/**
	 * 显示WEB通知对话框
	 * 
	 * @param context
	 * @param url
	 * @param onNoticeListener
	 */
	public static void showWebDialog(Context context, String url,
			OnNoticeListener onNoticeListener) {
		// A listener cannot travel in the Intent, so it is kept here before launch.
		mOnNoticeListener = onNoticeListener;
		Intent intent = new Intent(context, FusionNoticeDialogActivity.class);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	/**
	 * 显示通知对话框
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param onNoticeListener
	 */
	public static void showNoticeDialog(Context context, String title,
			String content, OnNoticeListener onNoticeListener) {
		mOnNoticeListener = onNoticeListener;
		Intent intent = new Intent(context, FusionNoticeDialogActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, and the listener then hears onClose, in the
		// same order the buttons use.
		super.onBackPressed();
		if (null != mOnNoticeListener) {
			mOnNoticeListener.onClose();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("lnfusion_bulletin_layout"));
		mWebView = (WebView) findViewById(id("ln_bulletin_content_web"));
		mTitleTxt = (TextView) findViewById(id("ln_bulletin_title_txt"));
		mContentTxt = (TextView) findViewById(id("ln_bulletin_content_txt"));
		mCloseIBtn = (ImageButton) findViewById(id("ln_bulletin_ibtn_close"));
		mOkBtn = (Button) findViewById(id("lnfusion_notice_ok_btn"));
		mScreenShotBtn = (Button) findViewById(id("lnfusion_notice_screenshot_btn"));
		// Both content views start hidden; at most one is shown below, depending on the extras.
		mWebView.setVisibility(View.GONE);
		mContentTxt.setVisibility(View.GONE);
		String url = getIntent().getStringExtra(EXTRA_URL);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		// A non-empty URL wins, and any title and content extras are ignored; showWebDialog sends
		// only a URL, so it takes this branch, while showNoticeDialog sends none, so it takes the
		// else branch.
		if (!StringUtils.isEmpty(url)) {
			mTitleTxt.setText(string("lnfusion_fusionnotice_protocol"));
			mWebView.setVisibility(View.VISIBLE);
			WebSettings mWebSettings = mWebView.getSettings();
			// 缩放至屏幕的大小
			mWebSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			// 缩放操作
			mWebSettings.setUseWideViewPort(true);
			mWebSettings.setLoadWithOverviewMode(true);
			// 激活JavaScript
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setDomStorageEnabled(true);
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			mWebSettings.setSupportZoom(false);
			mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			mWebSettings.setBuiltInZoomControls(false);
			mWebView.requestFocus();
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The base class returns false, so the WebView loads the link itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			mWebView.setDrawingCacheEnabled(false);
			mWebView.loadUrl(url);
		} else {
			// Empty content leaves the text view hidden, so only the title shows.
			if (!StringUtils.isEmpty(content)) {
				// 支持文本内部链接点击事件
				mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
				mContentTxt.setVisibility(View.VISIBLE);
				// Html.fromHtml turns tags such as <a> into spans, and the LinkMovementMethod set
				// above makes those links respond to taps.
				mContentTxt.setText(Html.fromHtml(content));
			}

			// With an empty title, the layout's own title text stays.
			if (!StringUtils.isEmpty(title)) {
				// 支持文本内部链接点击事件
				mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
				mTitleTxt.setText(Html.fromHtml(title));
			}

		}

		mCloseIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish only schedules the close, so the listener runs while the activity is
				// still finishing.
				finish();
				if (null != mOnNoticeListener) {
					mOnNoticeListener.onClose();
				}
			}
		});
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				if (null != mOnNoticeListener) {
					mOnNoticeListener.onClose();
				}
			}
		});
		mScreenShotBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenshot();
			}
		});
	}

	/**
	 * 截图
	 */
	void screenshot() {
		File leniudir = new File(Environment.getExternalStorageDirectory(),
				"valrovan");
		// The file name is the current time in milliseconds, as in valrovan/save/<millis>.png, so
		// each shot gets a fresh name.
		File screenFile = new File(leniudir, "save" + File.separator
				+ System.currentTimeMillis() + ".png");
		// The screenshot is written only when that name is not taken yet, and the toast appears
		// after systemScreenshot returns.
		if (!screenFile.exists()) {
			BaseActivity.systemScreenshot(screenFile,
					mScreenShotBtn.getRootView());
			Toast.makeText(this, string("lnfusion_fusionnotice_screen_done"), Toast.LENGTH_SHORT).show();
		}
	}

	public static interface OnNoticeListener {
		public void onClose();
	}
}
