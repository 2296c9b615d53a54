/*
 * Shows one of three update dialogs (confirm, update progress or install), chosen by a dialog-type
 * extra that the static launchers write and onCreate reads back. onCreate binds the views, copies
 * the extras into fields and sends control to showConfirm, showUpdate or showInstall. The update
 * path registers a listener on the shared AppCompatUpdateManager and redraws on each reported
 * state, routing through selectPatchState, selectDiffState or selectFullState. Each of those first
 * lets selectCommonState handle the failure states. The force flag decides whether back and the
 * negative button close the dialog or exit the app.
 */
package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.StringUtils;

public class CompatUpdateDialogActivity extends BaseActivity {

    /**
     * Keys shared by the static launchers and onCreate; a key renamed on only one side makes
     * onCreate read null, or false for the force flag.
     */
    private static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";
    private static final String EXTRA_UPDATE_TYPE = "extra_update_type";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_FORCE_UPDATE = "force_update";
    private static final String EXTRA_PATH = "extra_path";


    private TextView mTitleTxt;
    private WebView mContentWeb;
    private TextView mContentTxt;
    private ProgressBar mProgressBar;
    private TextView mProgressTxt;
    private LinearLayout mControlLayout;
    private Button mNoBtn;
    private Button mYesBtn;
    private TextView mNoticeTxt;

    /**
     * Copies of the launch extras, read once in onCreate and then used by the click handlers and
     * listener callbacks long after creation.
     */
    private String mDialogType;
    private String mUpdateType;
    private String mTitle;
    private String mContent;
    private String mBrowserUrl;
    private String mPath;

    /**
     * When true, back is ignored and negative buttons exit the app instead of closing the dialog;
     * it is false if the extra was never put.
     */
    private boolean mForceUpdate;

    /**
     * Shared singleton that runs the downloads and reports state; it is fetched in onCreate before
     * any show method runs, so the handlers can rely on it.
     */
    private AppCompatUpdateManager mManager;

    /**
     * Opens the progress view for an update; updateType decides which state handler runs, e.g. the
     * patch, diff or full constant of AppCompatUpdateManager.
     */
    public static void showUpdateDialog(Context context, String updateType, String title, String content, boolean forceUpdate, String browserUrl) {
        Intent intent = new Intent(context, CompatUpdateDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, "update");
        intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        intent.putExtra(EXTRA_URL, browserUrl);
        context.startActivity(intent);
    }

    /**
     * Opens the yes/no prompt before an update starts; the yes button later starts the download
     * kind named by updateType.
     */
    public static void showConfirmDialog(Context context, String updateType, String title, String content, boolean forceUpdate, String browserUrl) {
        Intent intent = new Intent(context, CompatUpdateDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, "confirm");
        intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        intent.putExtra(EXTRA_URL, browserUrl);
        context.startActivity(intent);
    }

    /**
     * Opens the install prompt for an APK already at path; no update type or browser URL is put,
     * so those fields stay null in this mode.
     */
    public static void showInstallDialog(Context context, String title, String content, boolean forceUpdate, String path) {
        Intent intent = new Intent(context, CompatUpdateDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, "install");
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
        intent.putExtra(EXTRA_PATH, path);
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
        // layout, id and string look resources up by name through BaseActivity, so these names
        // must match the packaged resources exactly.
        setContentView(layout("lnfusion_compatupdate_layout"));
        mTitleTxt = (TextView) findViewById(id("lnfusion_update_title_txt"));
        mContentWeb = (WebView) findViewById(id("lnfusion_update_content_web"));
        mContentTxt = (TextView) findViewById(id("lnfusion_update_content_txt"));
        mProgressBar = (ProgressBar) findViewById(id("lnfusion_update_progressbar"));
        mProgressTxt = (TextView) findViewById(id("lnfusion_update_progress_txt"));
        mControlLayout = (LinearLayout) findViewById(id("lnfusion_update_control_layout"));
        mNoBtn = (Button) findViewById(id("lnfusion_update_no_btn"));
        mYesBtn = (Button) findViewById(id("lnfusion_update_yes_btn"));
        mNoticeTxt = (TextView) findViewById(id("lnfusion_update_notice_txt"));

        // Baseline visibility before the dialog type is known; each show method then reveals only
        // what its mode needs.
        mContentWeb.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mProgressTxt.setVisibility(View.GONE);
        mControlLayout.setVisibility(View.VISIBLE);
        mNoticeTxt.setVisibility(View.GONE);

        mDialogType = getIntent().getStringExtra(EXTRA_DIALOG_TYPE);
        mUpdateType = getIntent().getStringExtra(EXTRA_UPDATE_TYPE);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mContent = getIntent().getStringExtra(EXTRA_CONTENT);
        mForceUpdate = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);
        mBrowserUrl = getIntent().getStringExtra(EXTRA_URL);
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        mManager = AppCompatUpdateManager.getInstance();

        // Title and content are parsed as HTML and given LinkMovementMethod so embedded links can
        // be tapped; an empty title falls back to a default string, while empty content leaves the
        // text view as inflated.
        if (!StringUtils.isEmpty(mTitle)) {
            mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mTitleTxt.setText(Html.fromHtml(mTitle));
        } else {
            mTitleTxt.setText(string("lnfusion_update_title"));
        }

        if (!StringUtils.isEmpty(mContent)) {
            mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mContentTxt.setText(Html.fromHtml(mContent));
        }


        // A missing or unknown dialog type matches no branch, leaving the baseline layout with no
        // click listeners set by this class.
        if ("confirm".equals(mDialogType)) {
            showConfirm();
        } else if ("update".equals(mDialogType)) {
            showUpdate();
        } else if ("install".equals(mDialogType)) {
            showInstall();
        }


    }

    /**
     * Install mode: yes passes the stored path to AndroidUtil.installApk and leaves the dialog
     * open, so the installer can be launched again; no exits the app when forced and otherwise
     * only closes.
     */
    private void showInstall() {
        mProgressBar.setVisibility(View.GONE);
        mProgressTxt.setVisibility(View.GONE);
        mNoticeTxt.setVisibility(View.GONE);
        mYesBtn.setVisibility(View.VISIBLE);
        mYesBtn.setText(string("lnfusion_update_install"));
        mYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.installApk(CompatUpdateDialogActivity.this, mPath);
            }
        });
        mNoBtn.setVisibility(View.VISIBLE);
        mNoBtn.setText(mForceUpdate ? string("lnfusion_update_exit") : string("lnfusion_update_cancel"));
        mNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mForceUpdate) {
                    AndroidUtil.exitApp(getApplicationContext());
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Confirm mode: declining a non-forced update sets the manager to STATE_COMPLETE before
     * finishing, so the manager does not stay in its earlier state after the user refuses.
     */
    private void showConfirm() {
        mProgressBar.setVisibility(View.GONE);
        mProgressTxt.setVisibility(View.GONE);
        mNoticeTxt.setVisibility(View.GONE);
        mYesBtn.setVisibility(View.VISIBLE);
        mNoBtn.setVisibility(View.VISIBLE);
        mYesBtn.setText(string("lnfusion_update_submit"));
        mNoBtn.setText(mForceUpdate ? string("lnfusion_update_exit") : string("lnfusion_update_cancel"));
        mNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mForceUpdate) {
                    AndroidUtil.exitApp(getApplicationContext());
                } else {
                    mManager.changeState(AppCompatUpdateManager.STATE_COMPLETE);
                    finish();
                }
            }
        });
        // Diff and full updates close this prompt after starting, while a browser update leaves it
        // open; any other type does nothing on tap.
        mYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "2": diff update, "3": full update, "4": update through the browser
                if (mUpdateType.equals(AppCompatUpdateManager.DIFF_UPDATE)) {
                    mManager.getDownloader().diffUpdate();
                    finish();
                } else if (mUpdateType.equals(AppCompatUpdateManager.FULL_UPDATE)) {
                    mManager.getDownloader().fullUpdate();
                    finish();
                } else if (mUpdateType.equals(AppCompatUpdateManager.BROWSER_UPDATE)) {
                    mManager.getDownloader().browserUpdate(mBrowserUrl);
                }
            }
        });


    }

    /**
     * Update mode sets no buttons of its own here; everything shown comes from the manager's
     * callbacks, which are posted through runOnUiThread because they may arrive off the main
     * thread.
     */
    private void showUpdate() {
        AppCompatUpdateManager.CompatUpdateListener listener = new AppCompatUpdateManager.CompatUpdateListener() {

            @Override
            public void onStateChanged(final int state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "1": patch update, "2": diff update, "3": full update
                        if (mUpdateType.equals(AppCompatUpdateManager.PATCH_UPDATE)) {
                            selectPatchState(state);
                        } else if (mUpdateType.equals(AppCompatUpdateManager.DIFF_UPDATE)) {
                            selectDiffState(state);
                        } else if (mUpdateType.equals(AppCompatUpdateManager.FULL_UPDATE)) {
                            selectFullState(state);
                        }
                    }
                });
            }

            @Override
            public void onDownloadProgress(final long progress, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is scaled to thousandths and the text to whole percent, e.g. 250
                        // of 1000 gives bar 250 and text "25%"; the float cast keeps the division
                        // from truncating to 0 first.
                        mProgressBar.setProgress((int) (progress / (float) total * 1000));
                        mProgressTxt.setText((int) (progress / (float) total * 100) + "%");
                    }
                });
            }
        };
        // Registering and then feeding the current state once draws the view at once instead of
        // waiting for the next change, e.g. an earlier failure shows its retry buttons straight
        // away.
        mManager.setUpdateListener(listener);
        listener.onStateChanged(mManager.getState());
    }

    /**
     * Patch updates hide both buttons while running and show only the notice and progress; on
     * STATE_COMPLETE they ask the manager to checkState and close, and other states change
     * nothing.
     */
    private void selectPatchState(int state) {
        if (selectCommonState(state)) {
            return;
        }
        switch (state) {
            case AppCompatUpdateManager.STATE_UPDATING:
            case AppCompatUpdateManager.STATE_LOADING:
                mYesBtn.setVisibility(View.GONE);
                mNoBtn.setVisibility(View.GONE);
                mNoticeTxt.setVisibility(View.VISIBLE);
                mNoticeTxt.setText(string("lnfusion_update_updating"));
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressTxt.setVisibility(View.VISIBLE);
                break;
            case AppCompatUpdateManager.STATE_COMPLETE:
                mManager.checkState(getApplicationContext());
                finish();
                break;
        }
    }

    /**
     * For every state that is not a failure, diff updates show progress and an exit button, and
     * while running they offer a browser download of the full package when a URL was passed.
     */
    private void selectDiffState(int state) {
        if (selectCommonState(state)) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressTxt.setVisibility(View.VISIBLE);
        mNoticeTxt.setVisibility(View.GONE);
        mNoBtn.setVisibility(View.VISIBLE);
        mNoBtn.setText(string("lnfusion_update_exit"));
        mNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
            }
        });
        switch (state) {
            case AppCompatUpdateManager.STATE_UPDATING:
            case AppCompatUpdateManager.STATE_LOADING:
                if (StringUtils.isEmpty(mBrowserUrl)) {
                    mYesBtn.setVisibility(View.GONE);
                } else {
                    mYesBtn.setVisibility(View.VISIBLE);
                    mYesBtn.setText(string("lnfusion_update_downloadfull"));
                    mYesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mManager.getDownloader().browserUpdate(mBrowserUrl);
                        }
                    });
                }
                break;
            case AppCompatUpdateManager.STATE_COMPLETE:
                mManager.checkState(CompatUpdateDialogActivity.this);
                finish();
                break;
        }
    }

    /**
     * Same flow as the diff handler, differing only in the label of the browser button; yes is
     * made visible before the switch and is then hidden again if no URL is known.
     */
    private void selectFullState(int state) {
        if (selectCommonState(state)) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressTxt.setVisibility(View.VISIBLE);
        mNoticeTxt.setVisibility(View.GONE);
        mYesBtn.setVisibility(View.VISIBLE);
        mNoBtn.setVisibility(View.VISIBLE);
        mNoBtn.setText(string("lnfusion_update_exit"));
        mNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
            }
        });
        switch (state) {
            case AppCompatUpdateManager.STATE_UPDATING:
            case AppCompatUpdateManager.STATE_LOADING:
                if (StringUtils.isEmpty(mBrowserUrl)) {
                    mYesBtn.setVisibility(View.GONE);
                } else {
                    mYesBtn.setVisibility(View.VISIBLE);
                    mYesBtn.setText(string("lnfusion_update_downloadBrowser"));
                    mYesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mManager.getDownloader().browserUpdate(mBrowserUrl);
                        }
                    });
                }
                break;
            case AppCompatUpdateManager.STATE_COMPLETE:
                mManager.checkState(CompatUpdateDialogActivity.this);
                finish();
                break;
        }
    }

    /**
     * Handles the failure states shared by all three update kinds and returns true when it did, so
     * callers skip their own drawing. Network and generic errors retry by restarting the same kind
     * of download directly, while checksum and load failures retry through checkUpdate, so the
     * whole check starts again; both variants offer an exit button.
     */
    private boolean selectCommonState(int state) {
        switch (state) {
            case AppCompatUpdateManager.STATE_DOWNLOAD_FAIL:
            case AppCompatUpdateManager.STATE_ERROR:
                mNoticeTxt.setVisibility(View.VISIBLE);
                mNoticeTxt.setText(string("lnfusion_update_network_fail"));
                mProgressBar.setVisibility(View.GONE);
                mProgressTxt.setVisibility(View.GONE);
                mYesBtn.setVisibility(View.VISIBLE);
                mYesBtn.setText(string("lnfusion_update_retry"));
                mYesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mUpdateType.equals(AppCompatUpdateManager.PATCH_UPDATE)) {
                            mManager.getDownloader().patchUpdate();
                        } else if (mUpdateType.equals(AppCompatUpdateManager.DIFF_UPDATE)) {
                            mManager.getDownloader().diffUpdate();
                        } else if (mUpdateType.equals(AppCompatUpdateManager.FULL_UPDATE)) {
                            mManager.getDownloader().fullUpdate();
                        }
                    }
                });
                mNoBtn.setVisibility(View.VISIBLE);
                mNoBtn.setText(string("lnfusion_update_exit"));
                mNoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
                    }
                });
                return true;
            case AppCompatUpdateManager.STATE_MD5_FAIL:
            case AppCompatUpdateManager.STATE_LOAD_FAIL:
                mProgressBar.setVisibility(View.GONE);
                mProgressTxt.setVisibility(View.GONE);
                mNoticeTxt.setVisibility(View.VISIBLE);
                // One notice view serves both states, with the text telling a checksum mismatch
                // apart from an install failure.
                mNoticeTxt.setText(state == AppCompatUpdateManager.STATE_MD5_FAIL ? string("lnfusion_update_md5_fail") : string("lnfusion_update_install_fail"));
                mYesBtn.setVisibility(View.VISIBLE);
                mYesBtn.setText(string("lnfusion_update_retry"));
                mYesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mManager.checkUpdate(CompatUpdateDialogActivity.this);
                    }
                });
                mNoBtn.setVisibility(View.VISIBLE);
                // Labelled as an acknowledgement but still exits the app, so after these failures
                // the user can only retry or leave.
                mNoBtn.setText(string("lnfusion_update_ok"));
                mNoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
                    }
                });
                return true;
        }
        return false;
    }
}
