/*
 * Counts foreground play time on a background thread and reports it to a TimeoutListener after
 * each full interval, and once more with the partial count after exit. Static start, pause, resume
 * and exit drive one shared task through two volatile flags that the counting loop checks every
 * second. When init turned anti-addiction on, each interval report is also added to a per-day
 * total kept in preferences. Once that total passes 180 or 300 minutes, a dialog is shown on the
 * activity given to start.
 */
package com.valrovan.sdk.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.valrovan.official.activity.CertWebviewActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.official.util.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OnlineTimeTask extends AsyncTask<Long, Long, Long> {

	private long mUploadInterval;
	private OnlineTimeManager.TimeoutListener mListener;
	private static OnlineTimeTask sTask;

	private volatile boolean mInBackground = false;
	private volatile boolean mIsLogout = false;

	private Activity mActivity;

	@SuppressLint("NewApi")
	public static void start(Activity context, long uploadInterval, OnlineTimeManager.TimeoutListener listener) {
		if (sTask == null) {
			sTask = new OnlineTimeTask();
			sTask.mInBackground = false;
			sTask.mIsLogout = false;
			sTask.mListener = listener;
			sTask.mActivity = context;
			try {
				// The shared thread pool is used because this loop runs until logout and would
				// otherwise hold the serial executor.
				sTask.executeOnExecutor(THREAD_POOL_EXECUTOR, uploadInterval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void pause() {
		if (sTask != null) {
			sTask.mInBackground = true;
		}
	}

	public static void resume() {
		if (sTask != null) {
			sTask.mInBackground = false;
		}
	}

	/**
	 * Only sets the flag; the loop notices it after its current one-second sleep and returns the
	 * seconds counted so far in this interval.
	 */
	public static void exit() {
		if (sTask != null) {
			sTask.mIsLogout = true;
		}
		sTask = null;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Long doInBackground(Long... params) {
		mUploadInterval = params[0];


		while (true) {
			// Example: an interval of 60 with 10 s spent in the background reports after about 70
			// s of wall time and carries 60.
			long countdown = mUploadInterval;
			long totalTime = 0;
			// 仅在前台时计时
			while (countdown > 0) {
				try {
					// An interrupt is only logged; that second still counts if the game is in the
					// foreground.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// A second passed in the background does not count; logout is noticed in the
				// foreground and in the background alike.
				if (mIsLogout) {
					return totalTime;
				}
				if (!mInBackground) {
					totalTime++;
					countdown--;
				}
			}

			// totalTime always equals the full interval here; onProgressUpdate gets it on the main
			// thread.
			publishProgress(totalTime);
		}

	}

	@Override
	protected void onPostExecute(Long result) {
		// Runs on the main thread after exit with the partial count; unlike progress reports, it
		// adds nothing to the daily anti-addiction total.
		if (mListener != null) {
			mListener.uploadTime(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (mListener != null) {
			mListener.uploadTime(values[0]);
		}

		//防沉迷更新
		if(FusionSdkContext.initResult.isAntiAddiction()){
			Log.i("FangChenMi", "FusionSdkContext.initResult.isAntiAddiction()");
			PreferencesHelper pHelper = new PreferencesHelper(mActivity, "time_record");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(System.currentTimeMillis());
			// The day key and the 180 and 300 flag keys share this date prefix, so all three start
			// over when the local date changes.
			String dateStr = format.format(date);
			String date180 = dateStr + "180";
			String date300 = dateStr + "300";

			long time = pHelper.getLong(dateStr, 0);
			// The checks below use time plus this report, the same sum just stored.
			pHelper.setLong(dateStr, time+values[0]);
			Log.i("FangChenMi", "dateStr = " + dateStr + ", time = " + time + ", show300 = " + pHelper.getBoolean(date300, false) + ", show180 = " + pHelper.getBoolean(date180, false));

			// Example: 17900 s stored plus a 120 s report gives 18020 ≥ 18000 (300 minutes). The
			// 300 flag is never set, so the dialog shows again on every later report that day.
			// Status 2 skips both limits.
			if ((time + values[0] >= 300*60) && pHelper.getBoolean(date300, false) == false && ValroVanContext.certResult.getForce_cert_status() != 2) {
				Log.i("FangChenMi", "if (time + values[0] >= 300 * 60 && pHelper.getBoolean(date300, false)");
				// Status 1 gets a positive button and status 0 a negative one; both finish the
				// activity and exit the process, and the dialog cannot be dismissed any other way.
				if (ValroVanContext.certResult.getForce_cert_status() == 1){
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("防沉迷系统");
					builder.setMessage("你今天累计游戏在线时间已超过300分钟，即将被强制下线。");
					builder.setPositiveButton("下线", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							mActivity.finish();
							System.exit(0);
						}
					});
					AlertDialog d = builder.create();
					d.setCancelable(false);
					d.show();
				}

				if (ValroVanContext.certResult.getForce_cert_status() == 0 ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("防沉迷系统");
					builder.setMessage("你今天累计游戏在线时间已超过300分钟，即将被强制下线。");
					builder.setNegativeButton("下线", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							mActivity.finish();
							System.exit(0);
						}
					});
					AlertDialog d = builder.create();
					d.setCancelable(false);
					d.show();
				}

			} else if ((time + values[0] >= 180*60) && pHelper.getBoolean(date180, false) == false && ValroVanContext.certResult.getForce_cert_status() != 2) {
				Log.i("FangChenMi", "time + values[0] >= 180 * 60 && pHelper.getBoolean(date180, false)");
				pHelper.setBoolean(date180, true);
				if (ValroVanContext.certResult.getForce_cert_status() == 1 ){
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("防沉迷系统");
					builder.setMessage("你今天累计游戏在线时间已超过180分钟，游戏内经验及掉落均减半。");
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
														}
					});
					AlertDialog d = builder.create();
					d.show();
				}

				if (ValroVanContext.certResult.getForce_cert_status() == 0 ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("防沉迷系统");
					builder.setMessage("你今天累计游戏在线时间已超过180分钟，游戏内经验及掉落均减半。");
					// Only status 0 gets a button that opens the certification page at
					// certResult's URL; both 180-minute dialogs stay dismissible.
					builder.setPositiveButton("前往实名认证", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Log.i("FangChenMi", "time = 0, url = " + ValroVanContext.certResult.getUrl() + ", is_force = true");
							CertWebviewActivity.showCertUI(mActivity, 0, ValroVanContext.certResult.getUrl(), true);
						}
					});
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
													}
					});
					AlertDialog d = builder.create();
					d.show();
				}
			}
		}
	}

}
