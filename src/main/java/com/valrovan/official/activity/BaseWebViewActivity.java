/*
 * Hosts a WebView screen with a title bar, a back button and a close button, and exposes itself to
 * page scripts under the name valrovanJS. Links followed inside the page are recorded in mHistory
 * and loaded in the same view. The back button and the back key pop that list and step the WebView
 * back; they finish the screen once one entry or fewer remains, or when going back is disabled.
 * The script-callable methods are invoked by the WebView off the UI thread, so each one posts its
 * work to mainHandler from BaseActivity. finish sets a flag that makes later back presses do
 * nothing, and onDestroy detaches and destroys the WebView before the base class unregisters the
 * activity.
 */
package com.valrovan.official.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.plugin.NotProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：共用WebView界面。
 */
public class BaseWebViewActivity extends BaseActivity implements WebViewJS.UI{
	/** 标记是否已finish()了.*/
	private boolean mFinished = false;
	/** 是否可以退后. */
	private boolean mCanGoBack= false;
	/** WebView UI. */
	protected WebView mWebView;
	/** 进度条显示. */
	private boolean mProgressEnable= true;
	/** 标题显示. */
	protected TextView mTitleTxt;
	/** 后退. */
	protected ImageButton mBackIbtn;
	/** 关闭按钮. */
	protected ImageButton mCloseIbtn;
	/** 加载进度条. */
	protected ProgressBar mProgressBar;
	/** 历史地址. */
	private List<String> mHistory = new ArrayList<>();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base setup runs first, then the fullscreen flag it set is cleared, so this screen
		// keeps the status bar.
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(layout("ln4_webview"));
		mWebView= (WebView) findViewById(id("ln4_webview_webview"));
		mTitleTxt= (TextView) findViewById(id("ln4_webview_title_txt"));
		mBackIbtn = (ImageButton) findViewById(id("ln4_webview_back_ibtn"));
		mCloseIbtn= (ImageButton) findViewById(id("ln4_webview_close_ibtn"));
		mProgressBar= (ProgressBar) findViewById(id("ln4_webview_progress"));
		
		// The back button goes through onBackPressed, so it follows the same history rules as the
		// back key.
		mBackIbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Closes the screen regardless of how much history is left.
		mCloseIbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebSettings webSettings = mWebView.getSettings();  
		  webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		  webSettings.setUseWideViewPort(true);//让Js具有读取宽度的功能  
		  webSettings.setLoadWithOverviewMode(true);//让Html里设置的宽度起作用
		  webSettings.setJavaScriptEnabled(true);  
		  webSettings.setDomStorageEnabled(true);  
		  String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		  webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置此属性且合理设置CACHE,webview该加载本地缓存的时候可以节省流量.
		  webSettings.setSupportZoom(false);  
		  webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		  webSettings.setBuiltInZoomControls(false);
		  // Only methods annotated @JavascriptInterface can be reached from page scripts through
		  // this name.
		  mWebView.addJavascriptInterface(this, "valrovanJS");
		  mWebView.requestFocus();
		  mWebView.setWebChromeClient(new BaseWebChromeClient());
		  // This client sends followed links into shouldOverrideUrlLoading, which is what fills
		  // mHistory.
		  mWebView.setWebViewClient(new BaseWebViewClient());
		  mWebView.setDrawingCacheEnabled(false);
		  // Going back starts disabled with the button hidden, until setCanGoBack(true) is called.
		  setCanGoBack(false);
	}
	
	@Override
	protected void onDestroy(){
		// The WebView is removed from its parent before destroy, then the field is nulled so a
		// second pass skips this block.
		if (mWebView != null) {
			mWebView.clearHistory();
			mWebView.clearCache(true);
			ViewGroup container = (ViewGroup) mWebView.getParent();
			if (container != null) {
				container.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		mHistory.clear();
		// super runs last, so the activity is removed from the activity stack only after the
		// WebView is released.
		super.onDestroy();
	}
	
	@Override
	public void finish(){
		// The flag is set before super.finish, so a back press that arrives during finishing is
		// already ignored.
		mFinished = true;
		super.finish();
	}
	
	@Override
	public void onBackPressed(){
		if(!isFinished()){//界面已finish()时不再处理返回.
			// After two followed links, mHistory is [A, B]. One back press removes B and steps the
			// WebView back; the next press finds one entry and finishes the screen.
			if(canGoBack() && mHistory.size() > 1){
				mHistory.remove(mHistory.size() - 1);
				mWebView.goBack();
			}else {
				finish();
			}
		}
	}
	
	public boolean isFinished(){
		return mFinished;
	}
	
	public boolean canGoBack(){
		return mCanGoBack;
	}
	
	protected void setCanGoBack(boolean canGoBack){
		mCanGoBack = canGoBack;
		// The back button is shown only while going back is enabled.
		mBackIbtn.setVisibility(canGoBack?View.VISIBLE:View.GONE);
	}
	
	protected void setProgressEnable(boolean enable){
		mProgressEnable= enable;
	}
	
	/**
	 * Webview Client Listener
	 *
	 */
	class BaseWebViewClient extends WebViewClient{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// The URL is recorded before it loads; returning true tells the WebView that this code
	    	// has handled the load itself.
	    	mHistory.add(url);
	      view.loadUrl(url);
	      return true;
	    }
	}
	/**
	 * Web Chrome Client Listener.
	 *
	 */
	class BaseWebChromeClient extends WebChromeClient{   
	    @Override  
	    public void onProgressChanged(WebView view, int newProgress) {
	    	// Progress is always updated; the bar is hidden at 100 or whenever progress display is
	    	// turned off.
	    	BaseWebViewActivity.this.mProgressBar.setProgress(newProgress);
	    	if(mProgressEnable){
	    		BaseWebViewActivity.this.mProgressBar.setVisibility(newProgress==100?View.GONE:View.VISIBLE);
	    	}else{
	    		BaseWebViewActivity.this.mProgressBar.setVisibility(View.GONE);
	    	}
	      super.onProgressChanged(view, newProgress);
	    }
	 } 
	
	  @JavascriptInterface
	  @NotProguard
	  @Override
	  public void setTitle(final String title) {
	    // Posted to the main thread because page scripts call this on a bridge thread, and views
	    // may only be touched on the UI thread.
	    mainHandler.post(new Runnable() {
	      @Override
	      public void run() {
	        mTitleTxt.setText(title);
	        mTitleTxt.setVisibility(View.VISIBLE);
	      }
	    });
	  }

	  @JavascriptInterface
	  @NotProguard
	  @Override
	  public void close() {
	    mainHandler.post(new Runnable() {
	      @Override
	      public void run() {
	        finish();
	      }
	    });

	  }

	  // 注销
	  @JavascriptInterface
	  @NotProguard
	  @Override
	  public void logout() {
	    mainHandler.post(new Runnable() {
	      @Override
	      public void run() {
	        // The current user is logged out before the screen finishes and before the logout
	        // callback is fired.
	        UserManager.getInstance(getContext()).logoutUser(getContext(),
	            com.valrovan.official.common.ValroVanContext.currentUser);
	        finish();
	        // 通知开发者注销成功
	        CallbackHelper.onLogoutSuccess();
	      }
	    });
	  }

	  @JavascriptInterface
	  @NotProguard
	  @Override
	  public void showToast(final String message) {
	    mainHandler.post(new Runnable() {
	      @Override
	      public void run() {
	        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	      }
	    });
	  }

	  @JavascriptInterface
	  @NotProguard
	  @Override
	  public void exit() {
	    // Takes exactly the same path as logout.
	    logout();
	  }

	  @JavascriptInterface
	  @NotProguard
	  @Override
	  public void clearHistory() {
	    mainHandler.post(new Runnable() {
	      @Override
	      public void run() {
	        // Keeps only the latest URL, so the next back press finishes the screen instead of
	        // stepping back. For example, [A, B, C] becomes [C].
	        if (!mHistory.isEmpty()) {
	          final String current = mHistory.get(mHistory.size() - 1);
	          mHistory.clear();
	          mHistory.add(current);
	        }
	      }
	    });
	  }
}
