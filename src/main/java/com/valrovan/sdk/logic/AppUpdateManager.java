/*
 * Decides whether the app needs a full or a patch update and reports one of three state codes
 * through a registered callback. It answers from check responses cached on FusionSdkContext when
 * present. Otherwise it sends a network check, caches the result, reports the state and opens an
 * update dialog, retrying failed checks after two seconds up to a limit. downloadAndMerge then
 * downloads the patch into the external cache with resumable progress, and an inner task merges it
 * with the installed APK and checks the result's MD5. Resume state (breakPoints, totalBytes,
 * contentLength) lives in the singleton between downloadAndMerge and cancelDownload.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrovan.activity.DiffUpdateDialogActivity;
import com.valrovan.activity.UpdateDialogActivity;
import com.valrovan.official.common.BaseAsyncTask;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckDiffUpdateResponse;
import com.valrovan.sdk.dto.CheckUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.oknet.OkHttpDownloader;
import com.valrovan.sdk.so.PatchUtil;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.sdk.util.Md5Util;

import java.io.File;

/**
 *
 * @Description 应用的自动更新管理,  大版本更新和补丁版本更新;
 */
@Deprecated
public class AppUpdateManager {

    private static final String TAG = AppUpdateManager.class.getSimpleName();

    /**
     * Codes passed to checkUpdateSucc: server value "1" maps to HAS_UPDATE, "2" to FORCE_UPDATE,
     * and "0" to NO_UPDATE.
     */
    public static final int HAS_UPDATE = 2;
    public static final int FORCE_UPDATE = 3;
    public static final int NO_UPDATE = 4;

    /**
     * Set in a check task's onStart and cleared on success or after the final failed retry;
     * checkUpdate starts no new request while it is true, and the full and patch checks share it.
     */
    private volatile boolean checkingUpdate = false;

    private volatile CheckUpdateCallback mCheckUpdateCallback;

    /**
     * Full patch size from the first onPreExecute, kept across resumed sessions so percentages
     * stay relative to the whole file; reset to 0 when a download finishes.
     */
    private long contentLength;

    /**
     * Bytes saved before the current session, used as the download start offset and added to
     * session bytes for progress; cancelDownload sets it from totalBytes.
     */
    private long breakPoints = 0;
    private OkHttpDownloader.ProgressDownloader downloader;
    private long totalBytes;

    private boolean isDownloading = false;

    /**
     * Failure counts for the full and patch checks; each is reset to 0 only once its limit is
     * exceeded.
     */
    private int updateRetries, diffRetries;

    public interface CheckUpdateCallback {
        void checkUpdateSucc(int code);
    }

    /**
     * downloadAndMerge reports percentages through onProgress, then onDownloadSuccess, then either
     * onMergeSuccess with the new APK path or onFailure.
     */
    public interface ApkDownloadCallback {
        void onProgress(int progress);
        void onDownloadSuccess();
        void onMergeSuccess(String apkPath);
        void onFailure(String err);
    }

    private static AppUpdateManager sInstance;
    private AppUpdateManager() {
    }

    public static AppUpdateManager getInstance(){
        if(sInstance == null) {
            sInstance = new AppUpdateManager();
        }
        return sInstance;
    }
    /**
     * 设置更新回调
     * @param callback
     */
    public void setUpdateCallback(CheckUpdateCallback callback) {
        mCheckUpdateCallback = callback;
    }

    /**
     * 检测当前应用是否需要更新
     * @param context
     */
    public void checkUpdate(Context context) {
        // With no init result, no check can be chosen, so NO_UPDATE is reported at once.
        if (FusionSdkContext.initResult == null) {
            returnState(NO_UPDATE);
            return;
        }
        // When both flags are set and a full-update response is cached, the early returns skip the
        // patch branch; otherwise the patch branch runs as well.
        if (FusionSdkContext.initResult.isUpdate() || FusionSdkContext.initResult.isDiffUpdate()) {
            if (FusionSdkContext.initResult.isUpdate()) {
                if (FusionSdkContext.checkUpdateRsp != null) {
                    String is_update = FusionSdkContext.checkUpdateRsp.data.getIs_update();
                    //0：无   1：可更新 2：强制更新
                    if("0".equals(is_update)){
                        returnState(NO_UPDATE);
                        return;
                    }
                    if("2".equals(is_update)){
                        returnState(FORCE_UPDATE);
                        return ;
                    }
                    if("1".equals(is_update)){
                        returnState(HAS_UPDATE);
                        return ;
                    }
                    returnState(NO_UPDATE);
                    return;
                } else if(!checkingUpdate) {
                    update(context);
                }
            }

            if (FusionSdkContext.initResult.isDiffUpdate()) {
                // Loads the native library on every call that reaches the patch branch; a repeated
                // load of an already loaded library has no further effect.
                System.loadLibrary("ApkPatchLibrary");
                if (FusionSdkContext.checkDiffUpdateRsp != null) {
                    String is_update = FusionSdkContext.checkDiffUpdateRsp.data.getIs_update();
                    //0：无   1：可更新 2：强制更新
                    if("0".equals(is_update)){
                        returnState(NO_UPDATE);
                    } else if("2".equals(is_update)){
                        returnState(FORCE_UPDATE);
                    } else if("1".equals(is_update)){
                        returnState(HAS_UPDATE);
                    }else {
                        returnState(NO_UPDATE);
                    }
                } else if(!checkingUpdate) {
                    diffUpdate(context);
                }
            }
        } else {
            returnState(NO_UPDATE);
        }
    }

    /**
     * On success, the response is stored in FusionSdkContext.checkUpdateRsp so later checkUpdate
     * calls answer from the cache, and a dialog is shown, forced for "2".
     */
    private void update(final Context context) {
        OkHttpAsyncTask<CheckUpdateResponse> checkUpdateTask = new OkHttpAsyncTask<CheckUpdateResponse>(new IResponse<CheckUpdateResponse>() {

            @Override
            public void onStart() {
                checkingUpdate = true;
            }

            @Override
            public void onComplete(CheckUpdateResponse t) {
                FusionSdkContext.checkUpdateRsp = t;
                checkingUpdate = false;

                //0：无   1：可更新 2：强制更新
                String is_update = FusionSdkContext.checkUpdateRsp.data.getIs_update();
                if("0".equals(is_update)){
                    returnState(NO_UPDATE);
                }else if("2".equals(is_update)){
                    returnState(FORCE_UPDATE);
                    showUpdate(context, true);
                }else if("1".equals(is_update)){
                    returnState(HAS_UPDATE);
                    showUpdate(context, false);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                Toast.makeText(context, Constant.Message.UPDATE_CHECK_FAIL, Toast.LENGTH_SHORT).show();
                // The post-increment compares the count before this failure: with a limit of 3,
                // failures at counts 0, 1 and 2 retry, and the fourth failure gives up, resets the
                // count and reports NO_UPDATE.
                if (updateRetries++ >= OkHttpAsyncTask.retryTimesLimit) {
                    updateRetries = 0;
                    checkingUpdate = false;
                    returnState(NO_UPDATE);
                    return;
                }
                // Waits two seconds on a background thread before re-sending; checkingUpdate stays
                // true meanwhile, so checkUpdate does not start a parallel request.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        update(context);
                        return null;
                    }
                }.execute();
            }
        }, CheckUpdateResponse.class, context);
        checkUpdateTask.setCancelAble(false);
        checkUpdateTask.execute(NetMsgHandler.createAppUpdateCheckRequest(context, AndroidUtil.getNetWorkType(context)));
    }

    /**
     * Follows update's flow for the patch check, caching in checkDiffUpdateRsp and using
     * showDiffUpdate, with its own diffRetries counter but the shared checkingUpdate flag.
     */
    private void diffUpdate(final Context context) {
        OkHttpAsyncTask<CheckDiffUpdateResponse> checkUpdateTask = new OkHttpAsyncTask<CheckDiffUpdateResponse>(new IResponse<CheckDiffUpdateResponse>() {
            @Override
            public void onStart() {
                checkingUpdate = true;
            }

            @Override
            public void onComplete(CheckDiffUpdateResponse t) {
                FusionSdkContext.checkDiffUpdateRsp = t;
                checkingUpdate = false;

                //0：无   1：可更新 2：强制更新
                String is_update = FusionSdkContext.checkDiffUpdateRsp.data.getIs_update();
                if("0".equals(is_update)){
                    returnState(NO_UPDATE);
                }else if("2".equals(is_update)){
                    returnState(FORCE_UPDATE);
                    showDiffUpdate(context, true);
                }else if("1".equals(is_update)){
                    returnState(HAS_UPDATE);
                    showDiffUpdate(context, false);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                Toast.makeText(context, Constant.Message.UPDATE_CHECK_FAIL, Toast.LENGTH_SHORT).show();
                if (diffRetries++ >= OkHttpAsyncTask.retryTimesLimit) {
                    diffRetries = 0;
                    checkingUpdate = false;
                    returnState(NO_UPDATE);
                    return;
                }
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        diffUpdate(context);
                        return null;
                    }
                }.execute();
            }
        }, CheckDiffUpdateResponse.class, context);
        checkUpdateTask.setCancelAble(false);
        checkUpdateTask.execute(NetMsgHandler.createAppDiffUpdateCheckRequest(context));
    }

    /**
     * States reported before setUpdateCallback is called are dropped.
     */
    public void returnState(int state) {
        if (mCheckUpdateCallback != null) {
            mCheckUpdateCallback.checkUpdateSucc(state);
        }
    }

    /**
     * Fields stay empty strings when no full-update response is cached.
     */
    public void showUpdate(final Context context, boolean enforce) {
        String title = "";
        if(FusionSdkContext.checkUpdateRsp != null){
            title = FusionSdkContext.checkUpdateRsp.data.getTitle();
        }
        String desc = "";
        if(FusionSdkContext.checkUpdateRsp != null){
            desc = FusionSdkContext.checkUpdateRsp.data.getRemark();
        }
        String url = "";
        if(FusionSdkContext.checkUpdateRsp != null){
            url = FusionSdkContext.checkUpdateRsp.data.getUrl();
        }
        UpdateDialogActivity.showNoticeDialog(context, title, desc, url, enforce);
    }

    /**
     * Offers the patch only if the installed APK's MD5 equals the base md5 from the server;
     * otherwise it shows a verification-failure toast. md5_new goes to the dialog for checking the
     * merged APK.
     */
    public void showDiffUpdate(final Context context, boolean enforce) {
        String md5 = "";
        if(FusionSdkContext.checkDiffUpdateRsp != null){
            md5 = FusionSdkContext.checkDiffUpdateRsp.data.getMd5();
        }
        String md5_new = "";
        if(FusionSdkContext.checkDiffUpdateRsp != null){
            md5_new = FusionSdkContext.checkDiffUpdateRsp.data.getMd5_new();
        }
        String url = "";
        if(FusionSdkContext.checkDiffUpdateRsp != null){
            url = FusionSdkContext.checkDiffUpdateRsp.data.getUrl();
        }
        String desc = "";
        if(FusionSdkContext.checkDiffUpdateRsp != null){
            desc = FusionSdkContext.checkDiffUpdateRsp.data.getRemark();
        }
        String apk = AndroidUtil.getSourceDir(context);

        if(Md5Util.checkMd5(new File(apk), md5)) {
            DiffUpdateDialogActivity.showDiffUpdateDialog(context, md5_new, url, desc, enforce);
        } else {
            Toast.makeText(context, Constant.Message.UPDATE_VERIFY_FAIL, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the patch to <externalCache>/<package>.patch starting at breakPoints, so a call after
     * cancelDownload resumes the same file. When it is done, PatchApkAsyncTask builds
     * <package>.apk.
     */
    public void downloadAndMerge(final Activity activity, final String url, final String newApkMd5, final ApkDownloadCallback callback) {
        final String cachePatchFile = activity.getExternalCacheDir().getAbsolutePath() + File.separator + activity.getPackageName() + ".patch";
        final String cacheApkFile = activity.getExternalCacheDir().getAbsolutePath() + File.separator + activity.getPackageName() + ".apk";
        File cacheFile = new File(cachePatchFile);
        downloader = new OkHttpDownloader.ProgressDownloader(url, cacheFile, new OkHttpDownloader.ProgressListener() {
            @Override
            public void update(long bytes, boolean done) {
                // Example: with 400 bytes saved before a pause, 100 bytes this session and
                // contentLength 1000, totalBytes is 500 and progress is 50.
                totalBytes = breakPoints + bytes;

                if (callback != null) callback.onProgress((int) (totalBytes * 100 / contentLength));
                if (done) {
                    // Clears resume state so the next download starts at offset 0 and records a
                    // fresh length.
                    breakPoints = totalBytes = contentLength = 0;
                    isDownloading = false;
                    if (callback != null) callback.onDownloadSuccess();
                    // Posted to the UI thread because an AsyncTask must be executed from the main
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PatchApkAsyncTask(activity, callback).execute(cachePatchFile, cacheApkFile, newApkMd5);
                        }
                    });
                }
            }
            @Override
            public void onPreExecute(long contentLength) {
                // Lengths reported by later sessions are ignored until completion resets the field
                // to 0.
                if (AppUpdateManager.this.contentLength == 0) {
                    AppUpdateManager.this.contentLength = contentLength;
                }
            }
            @Override
            public void onError(String msg) {
                if(callback != null) callback.onFailure(msg);
            }
        });
        downloader.download(breakPoints);
        isDownloading = true;
    }

    /**
     * Needs a prior downloadAndMerge, which creates downloader; stores the bytes received so far
     * as the resume offset.
     */
    public void cancelDownload() {
        downloader.pause();
        breakPoints = totalBytes;
        isDownloading = false;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * 补丁合成处理
     */
    public class PatchApkAsyncTask extends BaseAsyncTask<String, Void, String> {

        private Context mContext;
        private ApkDownloadCallback mCallback;

        public PatchApkAsyncTask(Context context, ApkDownloadCallback callback) {
            super(context);
            mContext = context;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(mContext, Constant.Message.UPDATE_PATCHING, Toast.LENGTH_SHORT).show();

        }
        /**
         * params are the patch path, the output APK path and the expected MD5 of the output. It
         * succeeds only if createPatch returns 0 and the output's MD5 matches, and returns the
         * path on success or null otherwise.
         */
        @Override
        protected String doInBackground(String... params) {
            super.doInBackground(params);
            //补丁路径、新apk路径、新apk的MD5
            String apk = AndroidUtil.getSourceDir(mContext);
            String newApk = params[1];

            int res = PatchUtil.createPatch(apk, newApk, params[0]);
            boolean verify = Md5Util.checkMd5(new File(newApk), params[2]);

            // With no callback the result is null even on success, though nobody would be notified
            // anyway.
            if (mCallback != null && res == 0 && verify) {
                return newApk;
            } else if(mCallback != null) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if(mCallback != null) mCallback.onMergeSuccess(result);
            } else {
                if(mCallback != null) mCallback.onFailure(Constant.Message.UPDATE_PATCH_FAIL);
            }
        }
    }
}
