package com.valrovan.official.logic;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 悬浮图标：登录后显示在游戏界面上，停止和注销时移除.
 */
public class FloatManager {
	private static FloatManager sInstance;
	private Activity mActivity;
	private ImageView mFloatView;

	public static synchronized FloatManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FloatManager();
		}
		if (context instanceof Activity) {
			sInstance.mActivity = (Activity) context;
		}
		return sInstance;
	}

	public void showFloat() {
		if (mActivity == null || mFloatView != null) {
			return;
		}
		mFloatView = new ImageView(mActivity);
		mFloatView.setImageResource(mActivity.getResources().getIdentifier("ln4_float_icon", "drawable", mActivity.getPackageName()));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
		mActivity.addContentView(mFloatView, lp);
	}

	public void removeFloat() {
		if (mFloatView != null && mFloatView.getParent() != null) {
			((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
		}
		mFloatView = null;
	}
}
