/*
 * Shows a web page in a WebView with back and close buttons, a progress bar and a title that the
 * page itself can set. start hands over the URL through a static field, and onCreate loads it.
 * Page script calls the object registered as valrovanJS; those calls arrive off the main thread,
 * so each one posts its work to a main-looper Handler. For upload, the page names a callback
 * function, and the activity opens the camera or the image picker. onActivityResult then samples
 * the returned bitmap to 200 by 200, encodes it as Base64 JPEG and passes it to that callback
 * through a javascript: URL.
 */
package com.valrovan.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrovan.official.util.AndroidUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class FloatWebViewActivity extends BaseActivity implements View.OnClickListener {

	WebView mWebView;
	Button mBack_btn;
	Button mClose_btn;
	TextView mTitle;
	ProgressBar mProgressBar;
	/**
	 * Static, so start must set it before onCreate reads it, and every launch shares the one
	 * value.
	 */
	private static String sUrl;
	Handler mHandler;
	/**
	 * Name of the page function that will receive the image; upload sets it, and uploadIcon reads
	 * it after the picker returns.
	 */
	private String mFunctionName;

	@SuppressWarnings("deprecation")
	public static void start(Context context, String url) {
		// The URL is not put in the Intent, so onCreate reads it from this field instead.
		sUrl = url;
		context.startActivity(new Intent(context,
				FloatWebViewActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		// Created before loadUrl, so the page's JavaScript calls, which post to this handler,
		// never see it null.
		mHandler = new Handler(Looper.getMainLooper());
		// Seeds the history with the first page, so the list size counts how many pages
		// onBackPressed can step back through.
		loadHistoryUrls.add(sUrl);
		mWebView.loadUrl(sUrl);
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	public void initUI() {
		setContentView(layout("ln_floatmenu_webview_layout"));
		mBack_btn = (Button) findViewById(id("ln_fusion_floatmenu_back_btn"));
		mBack_btn.setOnClickListener(this);
		mClose_btn = (Button) findViewById(id("ln_fusion_floatmenu_close"));
		mClose_btn.setOnClickListener(this);
		mTitle = (TextView) findViewById(id("ln_fusion_floatmenu_title"));
		// Stays hidden until the page calls setTitle.
		mTitle.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(id("ln_fusion_floatmenu_webView"));

		mProgressBar = (ProgressBar) findViewById(id("ln_fusion_floatmenu_webview_pb"));
		WebSettings mWebSettings = mWebView.getSettings();
		// 缩放至屏幕的大小
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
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

		// 向页面暴露 valrovanJS 接口
		mWebView.addJavascriptInterface(js, "valrovanJS");

		mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// newProgress runs from 0 to 100, which matches ProgressBar's default maximum.
				mProgressBar.setProgress(newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each in-page navigation is recorded and loaded in this WebView rather than
				// handed to another app; returning true tells WebView the app has handled it.
				loadHistoryUrls.add(url);
				view.loadUrl(url);
				return true;
			}

		});
		mWebView.setDrawingCacheEnabled(false);
	}

	/**
	 * History of visited URLs; only its size is used, to decide whether back steps back in the
	 * WebView or closes the activity.
	 */
	private ArrayList<String> loadHistoryUrls = new ArrayList<String>();

	@Override
	public void onBackPressed() {
		// Example: the start page plus two followed links gives 3 entries, so two back presses
		// call goBack and the third finishes.
		if (loadHistoryUrls.size() > 1) {
			// remove(Object) drops the first entry equal to the last URL; only the count matters,
			// so removing any one entry keeps it right.
			loadHistoryUrls.remove(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
			mWebView.goBack();
		} else {
			finish();
		}
	}

	JavascriptListener js = new JavascriptListener() {

		@Override
		@JavascriptInterface
		public void setTitle(final String title) {
			// JavascriptInterface methods run on a WebView background thread, so view updates are
			// posted to the main looper.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTitle.setText(title);
					mTitle.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void close() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			});

		}

		@Override
		@JavascriptInterface
		public void exit() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

		}
		
	    // 上传头像
		@Override
		@JavascriptInterface
		public void upload(final String type, final String functionName) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Stored before the picker opens, so that the later onActivityResult knows
					// which page function to call.
					mFunctionName = functionName;
					// Any type other than "camera" opens the album.
					if (type.equals("camera")) {
						camera();
					}else{
						album();
					}
				}
			});
		}
	};


	public static interface JavascriptListener {
		/**
		 * 设置标题
		 * 
		 * @param title
		 */
		public void setTitle(String title);

		/**
		 * 关闭Activity
		 */
		public void close();

		/**
		 * 关闭应用
		 */
		public void exit();
		
	    public void upload(String type, String functionName);
	}
	
	public void camera() {  
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 20001 is matched in onActivityResult as the camera case.
		startActivityForResult(openCameraIntent, 20001);
	}
	
	public void album() {  
		Intent intent;
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 20002 marks the album case.
		startActivityForResult(intent, 20002);
	}
	
	public byte[] getBitmapByte(Bitmap bitmap){  
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        // Quality 100 is the highest JPEG quality setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
        try {  
            out.flush();  
            out.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        // ByteArrayOutputStream keeps its bytes after close, so toByteArray still returns the
        // whole image.
        return out.toByteArray();  
    }  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored, so the page callback is not called at all in that case.
		if(resultCode == RESULT_OK){  
        	Bitmap bm = null;   
        	
        	switch(requestCode){
        	case 20002:
	            ContentResolver resolver = getContentResolver();    
	            //照片的原始资源地址  
	            Uri originalUri = data.getData();        
	            try {     
	                //使用ContentProvider通过URI获取原始图片  
	                bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
	                uploadIcon(bm);
	            } catch (FileNotFoundException e) {  
	                e.printStackTrace();  
	            } catch (IOException e) {  
				    e.printStackTrace();  
				} 
        	break;
        	case 20001:
        		// The capture intent carries no output URI, so the image comes back as a small
        		// bitmap in the "data" extra; if that extra is missing, nothing is sent.
        		if (data.hasExtra("data")) {
                     bm = (Bitmap) data.getParcelableExtra("data");
                     uploadIcon(bm);
             	}
        	break;
        	}
 
        }  
	}
	
	private void uploadIcon(Bitmap bm) {
		Bitmap image = AndroidUtil.decodeSampledBitmapFromBitmap(bm, 200, 200);
		byte[] imageBytes = getBitmapByte(image);
		// NO_WRAP keeps the Base64 text free of line breaks, which would otherwise split the
		// quoted JavaScript string.
		String imageBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
		// For a callback named onImage, this runs javascript:onImage('<base64>') in the page.
		mWebView.loadUrl("javascript:" + mFunctionName + "('"+imageBase64+"')");
		
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id; back follows the same
		// history rules as the system back key.
		if (v.getId() == mBack_btn.getId()) {
			onBackPressed();
		} else if (v.getId() == mClose_btn.getId()) {
			finish();
		}
	}

}
