/*
 * Runs a single-screen patch update: the launcher passes the expected checksum, patch URL, remark
 * text and force flag. The update button starts AppUpdateManager.downloadAndMerge, or cancels it
 * if a download is already running. Each callback is wrapped in a Message and posted to mHandler,
 * which moves the progress bar and swaps the button's label and action as the download finishes
 * and the merged APK is ready to install.
 */
package com.valrovan.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.logic.AppUpdateManager;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.StringUtils;

@Deprecated
public class DiffUpdateDialogActivity extends BaseActivity {
    private static final String TAG = DiffUpdateDialogActivity.class.getSimpleName();
    private static final String NEW_APK_MD5 = "new_apk_md5";
    private static final String PATCH_URL = "patch_url";
    private static final String REMARK = "remark";
    private static final String FORCE_UPDATE = "force_update";
    /**
     * Event codes carried in Message.arg1; arg2 holds the progress value, and obj holds the error
     * text or the merged APK path.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_FAIL = 2;
    private static final int MSG_DOWNLOAD_SUCC = 3;
    private static final int MSG_MERGE_SUCC = 4;
    private TextView mTitleTxt;
    private TextView mContentTxt;
    private Button mExitBtn;
    private Button mUpdateBtn;
    private ProgressBar mProgressBar;

    private boolean mForceUpdate;

    public static void showDiffUpdateDialog(Context context, String newApkMd5, String patchUrl, String remark, boolean forceUpdate) {
        Intent intent = new Intent(context, DiffUpdateDialogActivity.class);
        intent.putExtra(NEW_APK_MD5, newApkMd5);
        intent.putExtra(PATCH_URL, patchUrl);
        intent.putExtra(REMARK, remark);
        intent.putExtra(FORCE_UPDATE, forceUpdate);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // 若是强制升级，则不允许返回
        if (!mForceUpdate) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("lnfusion_update_layout"));
        mTitleTxt = (TextView) findViewById(id("lnfusion_diffupdate_title_txt"));
        mContentTxt = (TextView) findViewById(id("lnfusion_diffupdate_content_txt"));
        mExitBtn = (Button) findViewById(id("lnfusion_diffupdate_exit_btn"));
        mUpdateBtn = (Button) findViewById(id("lnfusion_diffupdate_ok_btn"));
        mProgressBar = (ProgressBar) findViewById(id("lnfusion_diffupdate_progressbar"));

        final String newApkMd5 = getIntent().getStringExtra(NEW_APK_MD5);
        final String patchUrl = getIntent().getStringExtra(PATCH_URL);
        String remark = getIntent().getStringExtra(REMARK);
        mForceUpdate = getIntent().getBooleanExtra(FORCE_UPDATE, false);

        // Content stays hidden unless a remark is present, and the progress bar stays hidden until
        // the update button is first tapped.
        mContentTxt.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // The title always comes from a resource string; it is set once as plain text and then set
        // again as HTML when not empty.
        String title = string("lnfusion_update_notice");
        mTitleTxt.setText(title);
        if (!StringUtils.isEmpty(remark)) {
            mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mContentTxt.setVisibility(View.VISIBLE);
            mContentTxt.setText(Html.fromHtml(remark));
        }

        if (!StringUtils.isEmpty(title)) {
            mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mTitleTxt.setText(Html.fromHtml(title));
        }
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForceUpdate) {
                    // On API levels below this check, the app falls back to
                    // ActivityManager.restartPackage for its own package instead.
                    if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
                        // Go to the home screen, then kill the process
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        System.exit(0);
                    } else {
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        am.restartPackage(getPackageName());
                    }
                } else {
                    finish();
                }
            }
        });
        // One button toggles between start and pause: isDownloading on the manager picks the
        // branch, the label turns to the pause text on start and back to the submit text in
        // cancelDownload, and either tap shows the progress bar.
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                if (AppUpdateManager.getInstance().isDownloading()) {// “暂停”被点击
                    cancelDownload();
                } else {// “升级”被点击
                    mUpdateBtn.setText(string("lnfusion_update_pause"));
                    AppUpdateManager.getInstance().downloadAndMerge(DiffUpdateDialogActivity.this, patchUrl, newApkMd5,
                            new AppUpdateManager.ApkDownloadCallback() {
                                // Callbacks only build Messages, so all view changes happen in
                                // mHandler.
                                @Override
                                public void onMergeSuccess(String newApkPath) {
                                    Message msg = new Message();
                                    msg.arg1 = MSG_MERGE_SUCC;
                                    msg.obj = newApkPath;
                                    mHandler.sendMessage(msg);
                                }

                                @Override
                                public void onProgress(int progress) {
                                    Message msg = new Message();
                                    msg.arg1 = MSG_UPDATE_PROGRESS;
                                    msg.arg2 = progress;
                                    mHandler.sendMessage(msg);
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    Message msg = new Message();
                                    msg.arg1 = MSG_DOWNLOAD_FAIL;
                                    msg.obj = errorMsg;
                                    mHandler.sendMessage(msg);
                                }

                                @Override
                                public void onDownloadSuccess() {
                                    Message msg = new Message();
                                    msg.arg1 = MSG_DOWNLOAD_SUCC;
                                    mHandler.sendMessage(msg);
                                }
                            });
                }

            }
        });
    }

    /**
     * Also called on download failure, so the button returns to its start label and the next tap
     * starts a fresh download.
     */
    private void cancelDownload() {
        AppUpdateManager.getInstance().cancelDownload();
        mUpdateBtn.setText(string("lnfusion_update_submit"));
    }

    /**
     * The handler is created with the activity, on the main thread, so handleMessage can touch the
     * views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case MSG_UPDATE_PROGRESS:
                    int progress = msg.arg2;
                    // Progress is passed through unscaled, so the bar's maximum must match the
                    // scale the manager reports.
                    if (mProgressBar != null) {
                        mProgressBar.setProgress(progress);
                    }
                    break;
                case MSG_DOWNLOAD_FAIL:
                    cancelDownload();
                    Toast.makeText(DiffUpdateDialogActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DOWNLOAD_SUCC:
                    // Once the download finishes and before merging ends, the start/pause listener
                    // is replaced, so further taps only show a toast and cannot start a second
                    // download.
                    mUpdateBtn.setText(string("lnfusion_update_prepare_title"));
                    mUpdateBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(DiffUpdateDialogActivity.this, string("lnfusion_update_prepare"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case MSG_MERGE_SUCC:
                    // Install starts on its own when the merge succeeds; the button then launches
                    // the installer again with the same path if the user left it.
                    final String newApkPath = (String) msg.obj;
                    AndroidUtil.installApk(DiffUpdateDialogActivity.this, newApkPath);
                    mUpdateBtn.setText(string("lnfusion_update_start"));
                    mUpdateBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidUtil.installApk(DiffUpdateDialogActivity.this, newApkPath);
                        }
                    });
                    break;
            }
        }
    };

}
