/*
 * Shows a floating icon over the current activity's content and toggles a small menu beside it.
 * One shared instance remembers the last Activity passed to getInstance and builds every view on
 * that activity. The icon and menu references double as state. A non-null icon blocks a second
 * showFloat, and a non-null menu makes the next icon tap close it.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrovan.official.activity.BindActivity;

/**
 * 悬浮图标：登录后显示在游戏界面上，停止和注销时移除；点击图标展开菜单（用户中心：绑定手机；收起）.
 */
public class FloatManager {
	private static FloatManager sInstance;
	private Activity mActivity;
	private ImageView mFloatView;
	private LinearLayout mMenu;

	public static synchronized FloatManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FloatManager();
		}
		if (context instanceof Activity) {
			// A non-activity context keeps the previously remembered activity, so the float stays
			// on that one.
			sInstance.mActivity = (Activity) context;
		}
		return sInstance;
	}

	/**
	 * Looks up a drawable by name in the activity's package; an unknown name gives 0.
	 */
	private int drawable(String name) {
		return mActivity.getResources().getIdentifier(name, "drawable", mActivity.getPackageName());
	}

	public void showFloat() {
		// Does nothing without an activity or when an icon already exists, so repeated calls add
		// only one icon.
		if (mActivity == null || mFloatView != null) {
			return;
		}
		mFloatView = new ImageView(mActivity);
		mFloatView.setImageResource(drawable("ln4_float_icon"));
		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenu == null) {
					showMenu();
				} else {
					removeMenu();
				}
			}
		});
		// Sits on the left edge, centred vertically, on top of the activity's content.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
		mActivity.addContentView(mFloatView, lp);
	}

	private void showMenu() {
		// Captured so the user center button opens BindActivity on the activity that was current
		// when the menu was built.
		final Activity activity = mActivity;
		mMenu = new LinearLayout(activity);
		mMenu.setOrientation(LinearLayout.HORIZONTAL);
		mMenu.setBackgroundResource(drawable("ln4_float_bg"));
		menuButton("ln4_float_ucenter", "用户中心", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeMenu();
				BindActivity.startBind(activity);
			}
		});
		menuButton("ln4_float_image_left", "收起", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeMenu();
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
		// Places the menu 56 dp from the left edge; at density 2.0 that is 112 pixels.
		lp.leftMargin = (int) (56 * activity.getResources().getDisplayMetrics().density);
		activity.addContentView(mMenu, lp);
	}

	/**
	 * Buttons are appended in call order, so user center sits left of the collapse button. Each
	 * button keeps its drawable name as its tag.
	 */
	private void menuButton(String drawable, String text, View.OnClickListener l) {
		Button b = new Button(mActivity);
		b.setBackgroundResource(drawable(drawable));
		b.setText(text);
		b.setTextColor(Color.WHITE);
		b.setTag(drawable);
		b.setOnClickListener(l);
		mMenu.addView(b);
	}

	private void removeMenu() {
		// Detaches the menu only if it is attached, but clears the reference either way so the
		// next icon tap builds a fresh menu.
		if (mMenu != null && mMenu.getParent() != null) {
			((ViewGroup) mMenu.getParent()).removeView(mMenu);
		}
		mMenu = null;
	}

	public void removeFloat() {
		// Removes the menu first, then the icon. Both references end up null, so a later showFloat
		// can add a new icon.
		removeMenu();
		if (mFloatView != null && mFloatView.getParent() != null) {
			((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
		}
		mFloatView = null;
	}
}
