package com.valrovan.official.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.IBaseView;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.sdk.view.ProgressDialogUI;
import com.valrovan.official.vo.UserBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：SDK Activity基类.
 */
public class BaseActivity extends Activity implements IBaseView {
	/** UI Thread handler. */
	public static Handler mainHandler;
    /** 加载进度对话框.*/
    private ProgressDialogUI mProgressDialogUI;
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate runs first. Subclasses call setContentView only after this method returns, so
    // the window feature request and the theme below still take effect.
    super.onCreate(savedInstanceState);
    //Forbid to draw the title and status bar.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // BaseWebViewActivity clears this flag again after calling super.onCreate. mainHandler is
    // static and rebuilt on every creation, always on the main looper.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    //Initialize the main thread handler.
    mainHandler = new Handler(Looper.getMainLooper());
    //add the activity into stack that we can kill the stack when the application is shutdown.
    com.valrovan.official.common.ActivitysHelper.getInstance().addActivity(this);
    //initialize the environment variables(such as locale).
    com.valrovan.sdk.util.ResourcesUtil.get().setupLocale();
    //Initialize the progress dialog UI to show to the user when something need to do like(login/logout/regist..)
    this.mProgressDialogUI = new ProgressDialogUI(this);
    //Initialize the progress dialog cancel listener.
    this.mProgressDialogUI.setOnCancelListener(new DialogInterface.OnCancelListener() {
      // Cancelling the progress dialog triggers no further action.
      @Override
      public void onCancel(DialogInterface dialog) {}
    });
    //Initialize the UI style by init result information.
    setTheme(com.valrovan.sdk.util.ResourcesUtil.get().getStyle(com.valrovan.official.common.ValroVanContext.initResultBean.skin));
    //Print the extras information if is in debug mode.
    if(com.valrovan.sdk.util.LogUtil.Data.DEBUG){
      Map<String, String> extrasMap = new HashMap<String, String>();
      Intent intent = getIntent();
      if(intent != null){
        Bundle extras = intent.getExtras();
        if(extras != null){
          Object value;
          for(String key:extras.keySet()){
            value = extras.get(key);
            // Null extras are logged as empty strings, so the map never holds null values.
            extrasMap.put(key, value == null?"":value.toString());
          }
          com.valrovan.sdk.util.LogUtil.Data.iMap(this.getClass().getSimpleName(), "Extras", extrasMap);
        }
      }
    }
  }
	
  @Override
  protected void onDestroy(){
    super.onDestroy();
    // Removing the activity here keeps the ActivitysHelper stack from holding destroyed
    // activities.
    com.valrovan.official.common.ActivitysHelper.getInstance().removeActivity(this);
  }
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    //Change the locale.
    com.valrovan.sdk.util.ResourcesUtil.get().setupLocale();
  }
  
	@Override  
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {  
    // The immersive flags need API 19. They are reapplied on each focus gain because the system
    // can clear them while the window is unfocused.
    if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// hide nav bar
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    } 
	    super.onWindowFocusChanged(hasFocus);  
	}
	
  /**
   * 校验登录信息.
   */
  public static void checkCert(UserBean userBean){
    // Login fails with -107 only when certResult exists, getTime is 1 and isForce is true.
    // Otherwise success is reported, which requires a non-null userBean.
    if (ValroVanContext.certResult != null
          && ValroVanContext.certResult.getTime() == 1
          && ValroVanContext.certResult.isForce()) {
      CallbackHelper.onLoginFailure(-107, Constant.Message.USER_CERT_FAIL);
      com.valrovan.official.common.ValroVanContext.isLogin = false;
    } else {
      CallbackHelper.onLoginSuccess(userBean.getAccount(),
          userBean.getUnion_uid(),
          userBean.getLogin_token());
      com.valrovan.official.common.ValroVanContext.isLogin = true;
    }
  }

  public Context getContext() {
    return this;
  }

  @Override
  public void showProgressDialog() {
    // No null check here, so this is only valid after onCreate has created the dialog.
    this.mProgressDialogUI.show();
  }

  @Override
  public void hideProgressDialog() {
    if(this.mProgressDialogUI != null && this.mProgressDialogUI.isShowing()){
      this.mProgressDialogUI.dismiss();
    }
  }

  @Override
  public void showError(String err) {
    Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void quit() {
    finish();
  }

	@Override
	public Resources getResources() {
		// Every resource lookup in subclasses, including getString, goes through ResourcesUtil.
		// Use getOriginResources for the activity's own resources.
		return com.valrovan.sdk.util.ResourcesUtil.get().getResources();
	}
	
	/**
	 * Get the original resources object, because the inherited method has changed to use skin resources... 
	 * need to get the SDK original resources.
	 */
	public Resources getOriginResources(){
		return super.getResources();
	}
	
	/**
	 * Get the resource id by resId.
	 * @param resId The resource id in the project's resource files.
	 */
	protected int id(String resId){
		return com.valrovan.sdk.util.ResourcesUtil.get().getId(resId);
	}
	
	/**
	 * Get the string the packages -> String attribute by resId.
	 * @param resId The resource id in the project's resource files.
	 */
	@SuppressLint("NewApi")
  @SuppressWarnings("deprecation")
	public String string(String resId){
		// The id from ResourcesUtil is resolved by getString through the overridden getResources.
		return getString(com.valrovan.sdk.util.ResourcesUtil.get().getString(resId));
	}
	
	/**
	 * Get the resource layout id by resId.
	 * @param resId The resource id in the project's resource files.
	 */
	protected int layout(String resId){
		return com.valrovan.sdk.util.ResourcesUtil.get().getLayout(resId);
	}
	
	/**
	 * Get the resource style id by resId.
	 * @param resId
	 */
	protected int style(String resId){
		return com.valrovan.sdk.util.ResourcesUtil.get().getStyle(resId);
	}
	
	/**
	 * Get the resource anim id by resId.
	 * @param resId
	 */
	protected int anim(String resId){
		return com.valrovan.sdk.util.ResourcesUtil.get().getAnim(resId);
	}

	/**
	 * System phone call.
	 * @param phone
	 */
	protected void systemCall(String phone){
		// ACTION_DIAL only opens the dialer with the number filled in and places no call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	protected void systemCopy(String content) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		cm.setPrimaryClip(ClipData.newPlainText("text", content));
	}
	
	
	/**
	 * 截图封装.
	 * @param file
	 * @param view
	 * @return whether the file was written
	 */
	static protected boolean systemScreenshot(File file, View view){
		com.valrovan.official.util.FileUtils.makeDirs(file.getAbsolutePath());
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// getDrawingCache can return null, for example for a view not yet laid out. In that case
		// nothing is written and false is returned.
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap != null) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				// The quality value is ignored for lossless PNG. The stream is closed either way,
				// and an exception yields false.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
