/*
 * A progress dialog with a transparent background, no title and centred placement, whose content
 * is inflated from the layout that ResourcesUtil resolves for lnsdk_progress_layout.
 */
package com.valrovan.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.valrovan.sdk.util.ResourcesUtil;

public class ProgressDialogUI extends Dialog {

	public ProgressDialogUI(Context context) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// This must run before initProgress calls setContentView, because the window rejects
		// feature requests once its content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setGravity(Gravity.CENTER);
		initProgress(context);
	}

	public void initProgress(Context context) {
		View rootView = LayoutInflater.from(context.getApplicationContext()).inflate(
				ResourcesUtil.get().getLayout("lnsdk_progress_layout"), null);
		setContentView(rootView);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

}
