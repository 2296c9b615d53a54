/*
 * Builds a splash view in code: a white RelativeLayout fills this LinearLayout and holds one
 * ImageView that fills it in turn. No image is set here. Callers get the ImageView through
 * getImageView and supply the content themselves.
 */
package com.valrovan.library;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SplashLayout extends LinearLayout {
	private ImageView mImageView;

	public SplashLayout(Context context) {
		super(context);
		initUI(context);
	}

	private void initUI(Context ctx) {
		RelativeLayout.LayoutParams layout = null;
		RelativeLayout relativeLayout = new RelativeLayout(ctx);
		LayoutParams relayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relativeLayout.setLayoutParams(relayoutParams);
		relativeLayout.setBackgroundColor(Color.WHITE);

		mImageView = new ImageView(ctx);
		layout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relativeLayout.addView(mImageView, layout);

		addView(relativeLayout);
	}

	public ImageView getImageView() {
		return mImageView;
	}

}
