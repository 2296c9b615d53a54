package com.valrovan.official.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.valrovan.official.util.ResourcesUtil;

public class ProgressDialogUI extends Dialog {

	public ProgressDialogUI(Context context) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.CENTER);
		View rootView = LayoutInflater.from(context.getApplicationContext()).inflate(
				ResourcesUtil.get().getLayout("lnsdk_progress_layout"), null);
		setContentView(rootView);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
