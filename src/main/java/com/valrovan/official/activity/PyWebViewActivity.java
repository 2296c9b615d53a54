/*
 * Hosts a payment web page and turns the state the page reports into one charge callback when the
 * screen closes. startPay passes the URL, a script URL (hackjs), the amount and a pay identify.
 * onCreate loads the page and, after every page finish, injects a script tag that points at
 * hackjs. The page reports through payStatus, which only records, payCallback, which records and
 * closes, and openUrl. finish maps the state: 0 is success, -10 is cancel (-102), -11 shows a
 * toast and sends -106, and any other value is passed on as the failure code.
 */
package com.valrovan.official.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valrovan.official.common.WebViewJS;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.plugin.NotProguard;
import com.valrovan.sdk.vo.PayResult;

import java.util.List;

/**
 * 网页支付，支付结果以页面回调的最终状态为准
 */

public class PyWebViewActivity extends BaseWebViewActivity implements WebViewJS.Pay {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_HACK_JS = "hackjs";

	public static final String EXTRA_PAY_IDENTIFY = "pay_identify";
	public static final String EXTRA_PAY_MONEY = "pay_money";

	// 支付成功
	private static final int STATE_OK = 0;
	// 支付失败
	private static final int STATE_FAIL = 1;
	// 认为没支付
	private static final int STATE_CANCEL = -10;

	/**
	 * Set when no installed app can open a non-http link.
	 */
	private static final int STATE_WX_NOT_INSTALL = -11;

	private String mUrl;
	private String mHackJs;

	/**
	 * Starts as cancel, so closing before the page reports anything counts as a cancel.
	 */
	private int payState = STATE_CANCEL;
	private String mPayIdentify;
	private long mAmount;

	public static void startPay(Context context, String url, String hackjs,
			long amount, String payIdentify) {
		Intent intent = new Intent(context, PyWebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_HACK_JS, hackjs);

		intent.putExtra(EXTRA_PAY_IDENTIFY, payIdentify);
		intent.putExtra(EXTRA_PAY_MONEY, amount);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		mHackJs = getIntent().getStringExtra(EXTRA_HACK_JS);
		Log.i("PyWebViewActivity", mHackJs);
		mAmount = getIntent().getLongExtra(EXTRA_PAY_MONEY, 0);
		mPayIdentify = getIntent().getStringExtra(EXTRA_PAY_IDENTIFY);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("PyWebViewActivity", url);
				// Links starting with "http:" or "https" stay in the WebView; anything else goes
				// to an ACTION_VIEW intent. Returning true marks every link as handled here.
				if (url.startsWith("http:") || url.startsWith("https")) {
					Log.i("PyWebViewActivity", "view.loadUrl(url);");
					view.loadUrl(url);
				} else {
					Log.i("PyWebViewActivity",
							"Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)");
					
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW, Uri.parse(url));
					if (isIntentExisting(PyWebViewActivity.this, intent)) {
						startActivity(intent);
					} else {
						// With no app to open the link, the screen closes with state -11.
						payState = STATE_WX_NOT_INSTALL;// 无应用可处理该链接，视为微信未安装
						finish();
					}
				}// end if
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finished page, so each loaded page gets its own copy of the
				// script appended to its head.
				String js = "var script = document.createElement('script');"
						+ "script.type = 'text/javascript';" + "script.src  = '"
						+ mHackJs + "';"
						+ "document.getElementsByTagName('head')[0].appendChild(script);";

				mWebView.loadUrl("javascript:" + js);
				Log.i("PyWebViewActivity", "javascript:" + js);
			}

		});

		mWebView.loadUrl(mUrl);
		setProgressEnable(false);
		setTitle(string("ln4_py_title"));
	}

	/**
	 * Reports the result that matches payState, then closes through super.finish.
	 */
	@Override
	public void finish() {
		if (payState == STATE_OK) {
			PayResult payResult = new PayResult();
			payResult.setAmount(mAmount);
			payResult.setPayIdentify(mPayIdentify);
			CallbackHelper.onChargeSuccess(payResult);

		} else if (payState == STATE_CANCEL) {
			CallbackHelper.onChargeFailure(-102,
					string("ln4_py_cancel"));
		} else if (payState == STATE_WX_NOT_INSTALL) {

			Toast.makeText(this, string("ln4_py_wx_not_install"), Toast.LENGTH_SHORT).show();
			CallbackHelper.onChargeFailure(-106,
					string("ln4_py_wx_not_install"));
		} else {
			// Example: a page state of 1 (STATE_FAIL) is reported with failure code 1.
			CallbackHelper.onChargeFailure(payState, string("ln4_py_fail"));
		}
		super.finish();
	}

	/**
	 * True when at least one activity resolves the intent.
	 */
	private boolean isIntentExisting(Context context, Intent intent) {
		boolean isIntentSafe = false;
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				intent, 0);
		if (activities.size() > 0) {
			isIntentSafe = true;
		}
		return isIntentSafe;
	}

	/**
	 * Back keeps a recorded success but turns any other state into a cancel, e.g. a payStatus of 1
	 * becomes -10.
	 */
	@Override
	public void onBackPressed() {
		// 没有收到支付成功通知时，用户返回视为取消
		if (payState != STATE_OK) {
			// 认为没支付
			payState = STATE_CANCEL;
		}

		finish();
	}

	@JavascriptInterface
	@NotProguard
	@Override
	public void payCallback(final int state) {
		// JavaScript interface calls arrive on a WebView thread, so the state change and finish
		// are posted to the main thread.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				payState = state;
				finish();
			}
		});
	}

	@JavascriptInterface
	@NotProguard
	@Override
	public void payStatus(int state) {
		// Only records the state; it is reported when payCallback later closes the screen or at
		// back, which turns non-success into a cancel.
		payState = state;
	}

	@JavascriptInterface
	@NotProguard
	@Override
	public void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (isIntentExisting(this, intent)) {
			startActivity(intent);
		} else {
			// Goes through payCallback, so the -11 handling happens on the main thread.
			payCallback(STATE_WX_NOT_INSTALL);// 无应用可处理该链接，同页面跳转时的处理
		}
	}

}
