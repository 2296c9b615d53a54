/*
 * A base for AsyncTask subclasses that shows a progress dialog while the task runs, when the
 * cancelable flag is on. If the user cancels that dialog, the task is cancelled too. onPreExecute
 * reads the flag, so setCancelAble must be called before execute.
 */
package com.valrovan.official.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.valrovan.sdk.view.ProgressDialogUI;

public class BaseAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private static final String TAG = BaseAsyncTask.class.getSimpleName();
	protected Context mContext = null;
	protected ProgressDialogUI mProgressDialog;
	private boolean mCancelAble = true;
	
	public BaseAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created whenever the flag is set, but it is shown only if its owner is an
		// Activity that is not finishing.
		if (mCancelAble) {
			mProgressDialog = new ProgressDialogUI(mContext);
			if (mContext instanceof Activity) {
				mProgressDialog.setOwnerActivity((Activity) mContext);
			}
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// cancel(true) also lets AsyncTask interrupt a running background
							// thread.
							cancel(true);
						}
					});
			if (null != mProgressDialog.getOwnerActivity() && !mProgressDialog.getOwnerActivity().isFinishing()) {
				mProgressDialog.show();
			}
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Dismisses only a dialog that is showing, for example one that opened for an Activity
		// context.
		if (mCancelAble && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	public void setCancelAble(boolean cancelAble) {
		mCancelAble = cancelAble;
	}
}
