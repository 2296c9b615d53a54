/*
 * Drives in-app updating as a process-wide singleton. checkUpdate gets the update-check response,
 * either the one cached in FusionSdkContext or a fresh one from OkHttpAsyncTask, and parseUpdate
 * chooses a path by update type: a hot patch, a diff package, a full package, or a browser
 * download. DownloadTask downloads with a resumable offset file, and InstallTask checks the MD5
 * and applies the result. Every step is published through the single volatile mUpdateState, which
 * changeState sets and forwards to the optional listener. checkState later brings back the dialog
 * that fits an unfinished update. Files live under valrovan/update on external storage, named
 * after the expected MD5.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.valrovan.activity.CompatUpdateDialogActivity;
import com.valrovan.fix.LnPatch;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.oknet.OkHttpDownloader;
import com.valrovan.sdk.so.PatchUtil;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.util.ResourcesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AppCompatUpdateManager {
    /**
     * 当前版本没有可用自动更新
     */
    public final static String NO_UPDATE = "0";
    /**
     * 热修复
     */
    public final static String PATCH_UPDATE = "1";
    /**
     * 差量包更新
     */
    public final static String DIFF_UPDATE = "2";
    /**
     * 全量包更新
     */
    public final static String FULL_UPDATE = "3";
    /**
     * 网页下载安装
     */
    public final static String BROWSER_UPDATE = "4";
    /**
     * 更新完成
     */
    public final static int STATE_COMPLETE = 10;
    /**
     * 检查中
     */
    public final static int STATE_CHECKING = 1;
    /**
     * 接受确认中
     */
    public final static int STATE_CONFIRM = 2;
    /**
     * 下载安装中
     */
    public final static int STATE_UPDATING = 4;
    /**
     * 重新安装中
     */
    public final static int STATE_INSTALL = 3;
    /**
     * 下载完毕，开始处理
     */
    public final static int STATE_LOADING = 6;
    /**
     * 暂停下载
     */
    public final static int STATE_PAUSE = 5;
    /**
     * 处理下载文件失败
     */
    public final static int STATE_LOAD_FAIL = 603;
    /**
     * 文件校验失败
     */
    public final static int STATE_MD5_FAIL = 602;
    /**
     * 下载中断
     */
    public final static int STATE_DOWNLOAD_FAIL = 401;
    /**
     * 检查更新失败
     */
    public final static int STATE_CHECK_FAIL = 101;

    /**
     * 未知错误
     */
    public final static int STATE_ERROR = 999;
    private static final String TAG = "AppCompatUpdateManager";
    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes; diff downloads smaller than this start without asking the
     * user.
     */
    private static final int DIFF_CONFIRM = 3 * 1024 * 1024;
    /**
     * 10,240 bytes; getBreakPoint subtracts it from the recorded offset when resuming.
     */
    private static final long BREAK_POINT_LAGS = 10 * 1024;
    /**
     * 0 means idle before any check; states 1 through 10 are in progress, and the larger values
     * are failures.
     */
    private volatile int mUpdateState = 0;
    private DownloadTask mDownloader;
    private CompatUpdateListener mUpdateListener;
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static AppCompatUpdateManager sInstance;

    private AppCompatUpdateManager() {
    }

    public void setUpdateListener(CompatUpdateListener listener) {
        mUpdateListener = listener;
    }

    public int getState() {
        return mUpdateState;
    }

    /**
     * Every transition passes through here, so the listener sees every state, on whatever thread
     * makes the call.
     */
    public void changeState(int state) {
        mUpdateState = state;
        LogUtil.Info.i(TAG, "changeState=" + state);
        if (mUpdateListener != null) {
            mUpdateListener.onStateChanged(state);
        }
    }

    public DownloadTask getDownloader() {
        return mDownloader;
    }

    public static AppCompatUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppCompatUpdateManager();
        }
        return sInstance;
    }

    /**
     * Returns false whenever a cached check response exists whose is_force is not "0", after
     * re-showing UI for the current state, always as forced. Otherwise it returns true. The
     * branches read mDownloader, which parseUpdate fills in.
     */
    public boolean checkState(final Context context) {

        if (FusionSdkContext.checkCompatUpdateRsp != null
                && !FusionSdkContext.checkCompatUpdateRsp.data.getIs_force().equals("0")) {

            String type = FusionSdkContext.checkCompatUpdateRsp.data.getUpdate_type();
            // 处理未处理完的状态
            if (mUpdateState == STATE_COMPLETE) {
                if (PATCH_UPDATE.equals(type)) {
                    Toast.makeText(
                            context,
                            ResourcesUtil.get().getResources()
                                    .getString(ResourcesUtil.get().getString("lnfusion_update_restart")),
                            Toast.LENGTH_SHORT
                    ).show();

                    // new Handler() binds to the calling thread's Looper, so this must run on a
                    // Looper thread such as the main thread; the 2000 ms delay lets the toast
                    // appear before the restart.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 重启本应用
                            AndroidUtil.restartSelf(context);
                        }
                    }, 2000);
                } else if (DIFF_UPDATE.equals(type)) {
                    // For a diff, md5.apk is the rebuilt full APK that loadDiff wrote, not the
                    // downloaded patch.
                    CompatUpdateDialogActivity.showInstallDialog(
                            context,
                            mDownloader.title,
                            mDownloader.remark,
                            true,
                            getSaveFile(mDownloader.md5, "apk").getAbsolutePath()
                    );
                } else if (FULL_UPDATE.equals(type)) {
                    CompatUpdateDialogActivity.showInstallDialog(
                            context,
                            mDownloader.title,
                            mDownloader.remark,
                            true,
                            getSaveFile(mDownloader.md5, "apk").getAbsolutePath()
                    );
                } else if (BROWSER_UPDATE.equals(type)) {
                    CompatUpdateDialogActivity.showConfirmDialog(
                            context,
                            BROWSER_UPDATE,
                            mDownloader.title,
                            mDownloader.remark,
                            true,
                            mDownloader.fullUrl
                    );
                }
            } else if (mUpdateState == STATE_UPDATING
                    || mUpdateState == STATE_DOWNLOAD_FAIL
                    || mUpdateState == STATE_LOADING
                    || mUpdateState == STATE_LOAD_FAIL
                    || mUpdateState == STATE_MD5_FAIL
                    || mUpdateState == STATE_ERROR) {
                // Covers downloads that are running, being processed, or failed; CHECKING,
                // CONFIRM, INSTALL and PAUSE show nothing here.
                CompatUpdateDialogActivity.showUpdateDialog(
                        context,
                        type,
                        mDownloader.title,
                        mDownloader.remark,
                        true,
                        mDownloader.fullUrl
                );
            }
            return false;
        }
        return true;
    }

    /**
     * Runs only when init reports an update and the state is idle or a failure. For example, 0 or
     * 602 (MD5 failure) allows a new check, while 4 (downloading) or 10 (complete) blocks it.
     */
    public void checkUpdate(final Context context) {
        if (FusionSdkContext.initResult != null && FusionSdkContext.initResult.isUpdate()
                && (mUpdateState <= 0 || mUpdateState > STATE_COMPLETE)) {
            if (FusionSdkContext.checkCompatUpdateRsp != null) {
                // A cached response skips the network request entirely.
                parseUpdate(context, FusionSdkContext.checkCompatUpdateRsp);
            } else {
                OkHttpAsyncTask<CheckCompatUpdateResponse> checkUpdateTask = new OkHttpAsyncTask<CheckCompatUpdateResponse>(
                        new IResponse<CheckCompatUpdateResponse>() {
                            @Override
                            public void onStart() {
                                changeState(STATE_CHECKING);
                            }

                            @Override
                            public void onComplete(CheckCompatUpdateResponse data) {
                                // Stored before parseUpdate because its fallback branch writes
                                // is_force on this shared response, and checkState reads it later.
                                FusionSdkContext.checkCompatUpdateRsp = data;
                                parseUpdate(context, data);
                            }

                            @Override
                            public void onError(ValroVanFusionException exception) {
                                changeState(STATE_CHECK_FAIL);
                            }

                        }, CheckCompatUpdateResponse.class, context
                );
                checkUpdateTask.setCancelAble(false);
                checkUpdateTask.execute(
                        NetMsgHandler.createAppCompatUpdateCheckRequest(
                                context, AndroidUtil.getNetWorkType(context)
                        )
                );
            }
        }
    }

    /**
     * Builds a fresh DownloadTask from the response, then points an installer at md5.apk so that a
     * file left from an earlier run can be installed without downloading again.
     */
    private void parseUpdate(Context context, CheckCompatUpdateResponse data) {
        changeState(STATE_CONFIRM);
        mDownloader = new DownloadTask();
        mDownloader.context = context;
        mDownloader.md5 = data.data.getMd5();
        mDownloader.url = data.data.getUrl();
        mDownloader.length = data.data.getLength();
        mDownloader.title = data.data.getTitle();
        mDownloader.remark = data.data.getRemark();
        mDownloader.fullUrl = data.data.getFull_url();
        mDownloader.fullMd5 = data.data.getFull_md5();
        String type = data.data.getUpdate_type();
        // Only exactly "1" counts as forced here, while checkState treats any value other than "0"
        // as pending.
        boolean isForce = "1".equals(data.data.getIs_force());
        InstallTask installer = new InstallTask();
        installer.context = context;
        installer.file = getSaveFile(mDownloader.md5, "apk");
        if (PATCH_UPDATE.equals(type)) {
            mDownloader.patchUpdate();
        } else if (DIFF_UPDATE.equals(type)) {
            if (installer.file.exists()) {
                // An existing md5.apk for a diff is the rebuilt APK, so it is checked against
                // fullMd5; the full branch below checks md5 instead.
                if (installer.checkMd5(mDownloader.fullMd5)) {
                    changeState(STATE_INSTALL);
                    CompatUpdateDialogActivity.showInstallDialog(
                            context,
                            mDownloader.title,
                            mDownloader.remark,
                            isForce,
                            installer.file.getAbsolutePath()
                    );
                    return;
                } else {
                    // On mismatch the stale file is deleted and control falls through to a new
                    // download or confirmation.
                    changeState(STATE_MD5_FAIL);
                    installer.file.delete();
                }
            }
            // Example: a length of 2,000,000 is below 3,145,728, so the download starts at once;
            // 5,000,000 with is_confirm "1" shows the confirm dialog. is_confirm "0" always skips
            // the dialog.
            if (mDownloader.length < DIFF_CONFIRM || "0".equals(data.data.getIs_confirm())) {
                mDownloader.diffUpdate();
            } else {
                CompatUpdateDialogActivity.showConfirmDialog(context, DIFF_UPDATE, mDownloader.title, mDownloader.remark, isForce, mDownloader.fullUrl);
            }
        } else if (FULL_UPDATE.equals(type)) {
            if (installer.file.exists()) {
                if (installer.checkMd5(mDownloader.md5)) {
                    changeState(STATE_INSTALL);
                    CompatUpdateDialogActivity.showInstallDialog(
                            context,
                            mDownloader.title,
                            mDownloader.remark,
                            isForce,
                            installer.file.getAbsolutePath()
                    );
                    return;
                } else {
                    changeState(STATE_MD5_FAIL);
                    installer.file.delete();
                }
            }
            // Full packages ask for confirmation whatever their size, unless is_confirm is "0".
            if ("0".equals(data.data.getIs_confirm())) {
                mDownloader.fullUpdate();
            } else {
                CompatUpdateDialogActivity.showConfirmDialog(context, FULL_UPDATE, mDownloader.title, mDownloader.remark, isForce, mDownloader.fullUrl);
            }
        } else if (BROWSER_UPDATE.equals(type)) {
            CompatUpdateDialogActivity.showConfirmDialog(context, BROWSER_UPDATE, mDownloader.title, mDownloader.remark, isForce, mDownloader.fullUrl);
        } else {
            // Any other type, including NO_UPDATE, sets is_force to "0" so that checkState returns
            // true from then on; both callers pass this same response object. mUpdateState stays
            // at STATE_CONFIRM.
            FusionSdkContext.checkCompatUpdateRsp.data.setIs_force("0");
        }
    }

    private File getSavePath() {
        // The directory is created on each lookup, so callers can write to the returned paths
        // directly.
        File file = new File(Environment.getExternalStorageDirectory(), "valrovan" + "/update");
        file.mkdirs();
        return file;
    }

    private File getSaveFile(String md5, String type) {
        return new File(getSavePath(), toFileName(md5) + "." + type);
    }

    private String toFileName(String md5) {
        // Keeps only the part after the last separator, so "a/b" becomes "b"; a null md5 becomes
        // "null".
        return new File(String.valueOf(md5)).getName();
    }

    private File getCacheFile(String md5) {
        // Holds the 8-byte resume offset; while it exists, the download is treated as unfinished.
        return new File(getSavePath(), toFileName(md5) + ".downloading");
    }

    /**
     * One instance per parseUpdate call, holding the response fields. md5 is the hash of the
     * downloaded file, and fullMd5 is the hash of the APK rebuilt from a diff.
     */
    public class DownloadTask {
        Context context;
        String url;
        String md5;
        String fullMd5;
        String title;
        String remark;
        long length;
        String fullUrl;
        /**
         * Set by each *Update method; pause needs one of them to have run first.
         */
        OkHttpDownloader.ProgressDownloader downloader;

        /**
         * bytesRead counts only this session, so breakPoint is added back. Example: a resume at
         * 39,760 with 1,000 bytes read reports and records 40,760.
         */
        private OkHttpDownloader.ProgressListener getDefaultProgressListener(final File save, final String updateType, final long breakPoint) {
            return new OkHttpDownloader.ProgressListener() {
                private RandomAccessFile breakPointFile;

                @Override
                public void update(long bytesRead, boolean isDownloadDone) {
                    long downloaded = bytesRead + breakPoint;
                    // The offset file is closed before complete, which then deletes it and
                    // verifies the download.
                    if (isDownloadDone) {
                        closeBreakpoint();
                        complete(updateType, save);
                    } else {
                        if (mUpdateListener != null)
                            mUpdateListener.onDownloadProgress(downloaded, length);
                        writeBreakpoint(downloaded);
                    }
                    LogUtil.Data.i(TAG, "downloading: " + downloaded);
                }

                @Override
                public void onError(String error) {
                    // The cache file is kept, so the next attempt resumes from the last recorded
                    // offset.
                    changeState(STATE_DOWNLOAD_FAIL);
                    closeBreakpoint();
                }

                @Override
                public void onPreExecute(long contentLength) {
                    try {
                        if (breakPointFile == null) {
                            // "rwd" writes file content synchronously to storage, so the offset
                            // survives a crash. If opening fails, breakPointFile stays null and
                            // writeBreakpoint does nothing.
                            breakPointFile = new RandomAccessFile(getCacheFile(md5), "rwd");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void writeBreakpoint(long downloaded) {
                    try {
                        if (breakPointFile == null) return;
                        // Overwrites position 0 each tick with an 8-byte big-endian long, which
                        // getBreakPoint reads back through ByteBuffer's default big-endian order.
                        breakPointFile.seek(0);
                        breakPointFile.writeLong(downloaded);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                private void closeBreakpoint() {
                    try {
                        if (breakPointFile != null)
                            breakPointFile.close();
                    } catch (Exception e) {
                    }
                }
            };
        }


        /**
         * Downloads to md5.source; loadFull later renames it to md5.apk.
         */
        public void fullUpdate() {
            changeState(STATE_UPDATING);
            File save = getSaveFile(md5, "source");
            long breakPoint = getBreakPoint(getCacheFile(md5));
            OkHttpDownloader.ProgressListener listener = getDefaultProgressListener(save, FULL_UPDATE, breakPoint);
            downloader = new OkHttpDownloader.ProgressDownloader(url, save, listener);
            // A file of the expected length with no offset file means an earlier download
            // finished, so it skips straight to verification.
            if (save.length() == length && !getCacheFile(md5).exists()) {
                complete(FULL_UPDATE, save);
            } else {
                downloader.download(breakPoint);
            }
        }

        public void diffUpdate() {
            changeState(STATE_UPDATING);
            // Downloads to md5.patch, which loadDiff applies to the installed APK.
            File save = getSaveFile(md5, "patch");
            long breakPoint = getBreakPoint(getCacheFile(md5));
            OkHttpDownloader.ProgressListener listener = getDefaultProgressListener(save, DIFF_UPDATE, breakPoint);
            downloader = new OkHttpDownloader.ProgressDownloader(url, save, listener);
            if (save.length() == length && !getCacheFile(md5).exists()) {
                complete(DIFF_UPDATE, save);
            } else {
                downloader.download(breakPoint);
            }
        }

        public void patchUpdate() {
            changeState(STATE_UPDATING);
            // The patch is saved directly as md5.apk, the same name checkState and parseUpdate
            // look up.
            File file = getSaveFile(md5, "apk");
            long breakPoint = getBreakPoint(getCacheFile(md5));
            OkHttpDownloader.ProgressListener listener = getDefaultProgressListener(file, PATCH_UPDATE, breakPoint);
            downloader = new OkHttpDownloader.ProgressDownloader(url, file, listener);
            if (file.length() == length && !getCacheFile(md5).exists()) {
                complete(PATCH_UPDATE, file);
            } else {
                downloader.download(breakPoint);
            }
        }

        /**
         * Hands the URL to whichever app handles ACTION_VIEW for it, usually a browser.
         */
        public void browserUpdate(String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }

        public void pause() {
            downloader.pause();
            changeState(STATE_PAUSE);
        }

        /**
         * The offset file is deleted first, so the next attempt starts from scratch. A hash
         * mismatch deletes the download and sets 602, which lets checkUpdate run again.
         */
        public void complete(String updateType, File save) {
            getCacheFile(md5).delete();

            InstallTask installer = new InstallTask();
            installer.context = context;
            installer.file = save;
            if (!installer.checkMd5(md5)) {
                changeState(STATE_MD5_FAIL);
                save.delete();
            } else {
                if (FULL_UPDATE.equals(updateType)) {
                    installer.loadFull();
                } else if (DIFF_UPDATE.equals(updateType)) {
                    installer.loadDiff(fullMd5);
                } else if (PATCH_UPDATE.equals(updateType)) {
                    installer.loadPatch();
                }
            }
        }

        // 读取断点记录的已下载字节数，回退一段以防末尾数据不完整
        private long getBreakPoint(File cache) {
            FileInputStream fis = null;
            // A missing cache file, or one shorter than 8 bytes, throws inside the try and falls
            // through to 0, a fresh download.
            try {
                fis = new FileInputStream(cache);
                byte[] res = new byte[(int) cache.length()];
                fis.read(res);
                ByteBuffer ins = ByteBuffer.allocate(res.length);
                ins.put(res);
                ((Buffer) ins).flip();
                // Example: a stored 50,000 resumes at 39,760; a stored 5,000 gives max(0, -5,240)
                // = 0.
                return Math.max(0, ins.getLong() - BREAK_POINT_LAGS);
            } catch (Exception e) {
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                }
            }
            return 0;
        }
    }

    /**
     * context and file must be set before any method is called.
     */
    class InstallTask {
        Context context;
        File file;

        public boolean checkMd5(String md5) {
            return Md5Util.checkMd5(file, md5);
        }

        public void loadFull() {
            changeState(STATE_LOADING);
            // Strips the extension, so "abc.source" gives "abc", which is then renamed to abc.apk.
            String temp = file.getName().substring(0, file.getName().lastIndexOf("."));
            file.renameTo(getSaveFile(temp, "apk"));
            changeState(STATE_COMPLETE);
            file.delete();
        }

        public void loadDiff(String md5) {
            changeState(STATE_LOADING);
            String temp = file.getName().substring(0, file.getName().lastIndexOf("."));
            File result = getSaveFile(temp, "apk");
            // Rebuilds the new APK at result from the installed APK's source path and the
            // downloaded patch; code 0 together with an existing output counts as success.
            int code = PatchUtil.createPatch(AndroidUtil.getSourceDir(context), result.getAbsolutePath(), file.getAbsolutePath());
            if (code == 0 && result.exists()) {
                // The rebuilt APK must match the full-package hash; the downloaded patch is
                // deleted in every branch.
                if (Md5Util.checkMd5(result, md5)) {
                    changeState(STATE_COMPLETE);
                } else {
                    changeState(STATE_MD5_FAIL);
                    result.delete();
                }
            } else {
                changeState(STATE_LOAD_FAIL);
                result.delete();
            }
            file.delete();
        }

        /**
         * Sets STATE_COMPLETE, after which checkState shows a restart toast and restarts the app.
         */
        public void loadPatch() {
            changeState(STATE_LOADING);
            LnPatch.load(context, file, false);
            LnPatch.clean(context, true);
            changeState(STATE_COMPLETE);
            file.delete();
        }
    }

    /**
     * current includes the resume offset, total is the length from the response, and state
     * receives every value passed to changeState.
     */
    public interface CompatUpdateListener {
        void onDownloadProgress(long current, long total);

        void onStateChanged(int state);
    }
}
