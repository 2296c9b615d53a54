/*
 * Extends the Unity player activity with public helpers for device and platform services. These
 * cover battery level, network type, device ID, manifest meta-data, clipboard, media scanning, web
 * and APK intents, process restart, screen brightness and hiding the system bars. The activity
 * also feeds raw audio to the iFlytek speech recognizer and exposes the outcome through iflyLog,
 * which the recognizer listener overwrites and callers poll with ifly_getVoiceResult. onCreate
 * must run first, because it registers the battery receiver, stores the application context
 * several helpers use and creates the recognizer. While a movie is flagged as playing, touches are
 * held back from the player until a tap ends playback.
 */
package com.valrovan.common;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.igexin.sdk.PushManager;
import com.valrovan.photo.PhotoTools;
import com.valrovan.stat.InterfaceCallback;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;

public class CommonActivity extends UnityPlayerActivity {
    private static int LOGIN_TYPE = 0;
    /**
     * Holds the last battery percentage; it reads 100 until the first battery broadcast arrives.
     */
    private int batteryValue = 100;
    private boolean isActive = true;
    private String photoPath;
    /**
     * startMovie and stopMovie set this; dispatchTouchEvent clears it and sets isSkipMp4 when a
     * tap ends playback.
     */
    public boolean isMP4Playing = false;
    public boolean isSkipMp4 = false;
    /**
     * The application context is saved in onCreate; getDeviceId_2, checkPermission,
     * getMetaDataValue and copyTextToClipboard use it, so they need onCreate to have run.
     */
    private Context context;
    public static ClipboardManager clipboard = null;
    public Callback mCallback;

    /**
     * Set by setBrightness and applied to the window by setBrightnessFunc.
     */
    private float mBrightness;
    private BatteryReceiver batteryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBarFunc();
        onIFlyCreate(savedInstanceState);
        // 监听电量变化
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering instead of waiting for the next change.
        this.registerReceiver(batteryReceiver, intentFilter);
        context = this.getApplicationContext();
        mCallback = new Callback();
    }

    // 个推推送的clientid
    public String GetNotificationToken() {
        // Returns the client ID the push SDK assigned to this app on this device.
        return PushManager.getInstance().getClientid(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isActive)
            isActive = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the activity is torn down, and stat_exit runs as the
        // last step.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
        stat_exit();
    }

    public void startMovie() {
        isMP4Playing = true;
    }

    public void stopMovie() {
        isMP4Playing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // While the movie flag is set, no event reaches super, so the player sees no touches. Only
        // an ACTION_UP acts: it shows a toast, sets isSkipMp4 and clears the flag, so later
        // touches are dispatched normally.
        if (isMP4Playing) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                Toast.makeText(getApplication(), "再次点击跳过剧情", Toast.LENGTH_SHORT)
                        .show();
                isSkipMp4 = true;
                isMP4Playing = false;

            }
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    private void showTxt() {
        TextView txt = new TextView(this);// 创建文字窗口并显示
        txt.setText("再次点击跳过剧情");
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmparams = new WindowManager.LayoutParams();
        wm.addView(txt, wmparams);

    }

    /**
     * Reports init, login, server ID and pay results as toasts. Each override first lets
     * InterfaceCallback handle the code, then posts to the UI thread so the toast is shown from
     * there, treating 0 as success and any other code as failure.
     */
    public class Callback extends InterfaceCallback {

        /**
         * Written only inside the posted runnables, all of which run on the UI thread.
         */
        String showText;

        @Override
        public void initCallback(int retCode) {
            super.initCallback(retCode);
            final int code = retCode;
            CommonActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (code == 0) {
                        showText = "初始化成功";
                    } else {
                        showText = "初始化失败";
                    }
                    Toast.makeText(CommonActivity.this.getApplication(),
                            showText, Toast.LENGTH_SHORT).show();
                }
            });

        }

        @Override
        public void loginCallback(int retCode) {
            super.loginCallback(retCode);
            final int code = retCode;
            CommonActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (code == 0) {
                        showText = "登陆成功";
                    } else {
                        showText = "登陆失败";
                    }
                    Toast.makeText(CommonActivity.this.getApplication(),
                            showText, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void setServerCallback(int retCode) {
            super.setServerCallback(retCode);
            final int code = retCode;
            CommonActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (code == 0) {
                        showText = "服务器ID成功";
                    } else {
                        showText = "服务器ID失败";
                    }
                    Toast.makeText(CommonActivity.this.getApplication(),
                            showText, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void payCallback(int retCode) {
            super.payCallback(retCode);
            final int code = retCode;
            CommonActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (code == 0) {
                        showText = "统计支付成功";
                    } else {
                        showText = "统计支付失败";
                    }
                    Toast.makeText(CommonActivity.this.getApplication(),
                            showText, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * The valrovan_ and stat_ methods have empty bodies in this class; a subclass can override
     * them, and stat_exit is the only one this class calls itself, from onDestroy.
     */
    public void valrovan_login(String showPlatform, InterfaceCallback callback) {
    }

    public void valrovan_loginServer(String gameArea, String gamePlayerID,
            String gamePlayerName, InterfaceCallback callback) {
    }

    public void valrovan_setServerID(String isShowServerID, String serverId,
            InterfaceCallback callback) {
    }

    public void valrovan_pay(String payType, long amount, String accountId,
            String accountName, String ext, InterfaceCallback callback) {
    }

    public void valrovan_exit() {
    }

    public void stat_register(String userType) {
    }

    public void stat_login(String userID) {
    }

    public void stat_loginServer(String stringJson) {
    }

    public void stat_task(String stringJson) {
    }

    public void stat_setEconomy(String stringJson) {
    }

    public void stat_pay(String stringJson) {
    }

    public void stat_exit() {
    }

    /**
     * The argument is used as a local file path, not a URL: it becomes a file Uri typed as an
     * Android package archive, and the system's handler for that type is asked to open it.
     */
    public void InstallAPK(String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        File file = new File(url);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        super.startActivity(intent);
    }

    public void RestartAPK() {
        Log.d("Unity", "RestartAPK");
        Intent intent = new Intent();
        // The target activity is named by a class string, so the name must match an activity
        // declared in this package; NEW_TASK together with CLEAR_TASK starts it in a fresh task.
        intent.setComponent(new ComponentName(this, "com.valrovan.lmcq.MainActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The restart intent is handed to the system before this process is killed; killing first
        // would leave nothing to relaunch the app.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String GetExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.endsWith(action)) {
                int level = intent.getIntExtra("level", 100);
                int scale = intent.getIntExtra("scale", 100);
                // Converts the reading to a percentage with integer division: level 45 on a scale
                // of 50 gives 4500 / 50 = 90. Both extras default to 100, which gives 100 when
                // they are absent.
                batteryValue = (level * 100) / scale;
            }
        }
    }

    public int GetBattteryValue() {
        return batteryValue;
    }

    // 0:无网络 1:wifi 2:移动网络
    public int GetNetWorkType() {
        int type = 0;
        ConnectivityManager conMan = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 没有该类网卡的设备(如仅 Wi-Fi 的平板)得到 null
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile data up reports 1; a
        // CONNECTING state counts the same as CONNECTED.
        if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) {
            type = 1;
        } else if (mobile == NetworkInfo.State.CONNECTED
                || mobile == NetworkInfo.State.CONNECTING) {
            type = 2;
        }

        return type;
    }

    /**
     * Returns the telephony device ID when READ_PHONE_STATE is granted and the ID is non-empty;
     * otherwise it builds an ID from build properties.
     */
    public String getDeviceId_2() {
        String deviceUuid;
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = mTelephonyMgr.getDeviceId();
            if ((deviceId != null) && !"".equals(deviceId)) {
                return deviceId;
            }
        }

        // 无法取得设备号时，由设备信息拼出一个ID
        deviceUuid = "99" + Build.BOARD.length() % 10 + Build.BRAND.length()
                % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length() % 10;

        // Each term in that expression is the last digit of a property's length, and string
        // concatenation appends them one after another, so the result is "99" followed by 13
        // digits. For example, a BOARD of 7 characters contributes 7 and a BRAND of 12 characters
        // contributes 2; the same build always yields the same value.
        return deviceUuid;
    }

    /**
     * Reports whether this package holds the given permission at the moment of the call, as a
     * boxed Boolean that is never null.
     */
    public Boolean checkPermission(String permission) {
        Boolean isSuccess = false;
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    public boolean scanMedia(String path) {
        // The path is stored in a field, and the posted runnable reads that field when it runs
        // rather than the argument.
        photoPath = path;
        File file = new File(photoPath);
        if (file.exists()) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(photoPath);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    UnityPlayer.currentActivity.sendBroadcast(mediaScanIntent);
                }
            });
            // true only means the file existed when checked; the scan broadcast is sent later, on
            // the UI thread of UnityPlayer.currentActivity.
            return true;
        } else {
            return false;
        }

    }

    protected void onIFlyCreate(Bundle savedInstanceState) {
        // mSpeech is created here and used by writeaudio, so this must run before any voice call.
        SpeechUtility.createUtility(CommonActivity.this, "appid=YOUR_IFLYTEK_APPID");

        mSpeech = SpeechRecognizer.createRecognizer(CommonActivity.this,
                mInitListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // 把一段音频数据交给讯飞识别
    public void startIFlyVoice(byte[] bys) {
        ArrayList<byte[]> bytes = new ArrayList<byte[]>();
        bytes.add(bys);
        // Clearing mulResult starts a fresh transcript, since onResult appends to it.
        mulResult = "";

        writeaudio(bytes);
    }

    public void stopIFlyVoice() {

        // Only clears the polled result; it does not stop the recognizer.
        iflyLog = "";
    }

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
        }
    };

    private String mulResult;

    private String iflyLog;

    /**
     * Each call cancels any session still running and sets the recognizer to cloud dictation in
     * Mandarin with 16000 Hz audio. It then starts listening, writes each buffer in order and
     * calls stopListening to mark the end of input; results arrive later through
     * mRecognizerListener.
     */
    public void writeaudio(ArrayList<byte[]> bytes) {

        mSpeech.cancel();
        mSpeech.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
        mSpeech.setParameter(SpeechConstant.DOMAIN, "iat");
        mSpeech.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mSpeech.setParameter(SpeechConstant.ACCENT, "mandarin");
        mSpeech.setParameter(SpeechConstant.SAMPLE_RATE, "16000");

        // 前端点静音超时时间
        mSpeech.setParameter(SpeechConstant.VAD_BOS, "10000");
        // 后端点静音超时时间
        mSpeech.setParameter(SpeechConstant.VAD_EOS, "5000");
        mSpeech.setParameter(SpeechConstant.ASR_PTT, "1");

        // -1: 由writeAudio写入音频
        mSpeech.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        mSpeech.startListening(mRecognizerListener);

        for (int i = 0; i < bytes.size(); i++) {
            try {
                // A failure on one buffer is printed and the next buffer is still written.
                mSpeech.writeAudio(bytes.get(i), 0, bytes.get(i).length);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mSpeech.stopListening();

    }

    /**
     * Every callback overwrites iflyLog: results set it to the text collected so far, errors set
     * it to the error description and all other events reset it to "", so the polled value depends
     * on which callback came last.
     */
    public RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            iflyLog = "";
        }

        @Override
        public void onEndOfSpeech() {
            iflyLog = "";
        }

        @Override
        public void onError(SpeechError error) {
            iflyLog = error.getErrorDescription();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, String msg) {
            iflyLog = "";
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Partial results arrive over several calls and are appended in arrival order.
            mulResult += results.getResultString();

            iflyLog = mulResult;
        }

        @Override
        public void onVolumeChanged(int volume) {
            iflyLog = "";
        }

    };

    /**
     * Returns whatever the last recognizer callback or ifly_setVoiceResult left; it is null until
     * one of them, or stopIFlyVoice, has run.
     */
    public String ifly_getVoiceResult() {
        return iflyLog;
    }

    public void ifly_setVoiceResult(String log) {
        iflyLog = log;
    }

    private SpeechRecognizer mSpeech;

    /**
     * Looks up a manifest meta-data entry and returns its toString form, so an integer entry comes
     * back as its decimal text. A missing entry or an unreadable package raises RuntimeException
     * instead of returning null.
     */
    public String getMetaDataValue(String name) {

        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(
                    "could not read the name in the manifest file", e);
        }
        if (value == null) {
            throw new RuntimeException("the name " + name
                    + " is not defined in the manifest file's meta data.");
        }
        return value.toString();
    }

    public String getMetaDataValue(String name, String def) {
        String value;
        try {
            value = getMetaDataValue(name);
        } catch (RuntimeException e) {
            value = null;
        }
        // Any RuntimeException from the lookup, including a missing key, yields def, so
        // getMetaDataValue("x", "none") returns "none" when x is not declared.
        return (value == null ? def : value);
    }

    public void takePhoto(String str) {

        // The type string reaches PhotoTools under the "type" extra.
        Intent intent = new Intent(this, PhotoTools.class);

        intent.putExtra("type", str);
        startActivity(intent);

    }

    public void openWeb(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Any string Uri.parse accepts is passed on, and the system picks the activity that
        // handles ACTION_VIEW for it.
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    public void copyTextToClipboard(String content) {
        // The calling thread is given a Looper if it has none before the clipboard service is
        // fetched; the static clipboard field keeps the last manager obtained.
        if (Looper.myLooper() == null)
            Looper.prepare();
        clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("data", content));
        Looper.myLooper().quit();
    }

    public void hideBarFunc() {
        int uiOptions = 0;
        // From KitKat on, the immersive sticky flags hide both the status and navigation bars and
        // let them return only briefly after a swipe; older versions only hide the navigation bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        Log.d("Unity", "hideBar" + uiOptions);
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void setBrightnessFunc() {
        Log.d("Unity", "setBrightnessFunc" + mBrightness);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // screenBrightness is a fraction from 0 to 1, and a negative value hands control back to
        // the system setting.
        lp.screenBrightness = mBrightness;
        getWindow().setAttributes(lp);
    }

    public void hideBar() {
        Log.d("Unity", "hideBar");
        // Window changes are posted to the UI thread, so hideBar and setBrightness can be called
        // from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                hideBarFunc();
            }
        });
    }

    public void setBrightness(final float brightness) {
        Log.d("Unity", "setBrightness");
        // The value is stored before posting, so setBrightnessFunc applies the latest value even
        // when several calls are queued.
        mBrightness = brightness;
        runOnUiThread(new Runnable() {
            public void run() {
                setBrightnessFunc();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The bar flags are applied again each time the window regains focus.
        if (hasFocus) {
            hideBar();
        }
    }
}
