/*
 * Singleton facade a game calls for login, payment, gifts, chat, tracking, push handling and the
 * floating window, delegating to SdkCore, GooglePay, dialogs and utility classes. Creating the
 * instance does the one-time setup: immersive mode, Firebase, SdkCore init and service
 * registration, Facebook and Google sign-in, push-intent handling, advertising-id lookup and
 * SdkCore binding. The activity, permission list and permission listener live in static fields
 * that sdkInitialize overwrites, and many methods read that shared activity. The GooglePay object
 * arrives asynchronously from SdkConfig, and the host activity must forward onActivityResult and
 * onDestroy here.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.zalbezo.gp.core.SdkConfig;
import com.zalbezo.gp.core.SdkCore;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnAliPayListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnGooglePayReadyListener;
import com.zalbezo.gp.listener.OnImCallback;
import com.zalbezo.gp.listener.OnInitListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.listener.OnServiceListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.service.EyouServiceHelper;
import com.zalbezo.gp.floats.FloatManager;
import com.zalbezo.gp.ui.ActivityResultHandler;
import com.zalbezo.gp.ui.CnPayDialog;
import com.zalbezo.gp.ui.GiftDialog;
import com.zalbezo.gp.ui.LoginDialog;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.ui.MorePayDialog;
import com.zalbezo.gp.ui.PermissionDialog;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.DeviceGuard;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.zalbezo.gp.utils.TrackUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

public class EyouSDK {
    /**
     * Shared singleton; onDestroy resets it to null, after which getInstance builds a fresh one
     * from the last stored activity.
     */
    private static EyouSDK instance = null;
    private static Activity mActivity;
    /**
     * Permissions handed to PermissionDialog when no permission listener is set; the varargs
     * sdkInitialize overload replaces this list.
     */
    private static String[] mPermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA"};
    /**
     * When set, showPermissionDialog uses the listener-based dialog and reports success through it
     * instead of using mPermissions.
     */
    private static OnPermissionListener onPermissionListener;
    private GoogleApiClient mGoogleApiClient;
    public PermissionDialog startSelectionDialog;

    /**
     * Created by initFacebook; onActivityResult forwards to it without a null check, so
     * initFacebook must have run first, which the constructor does through initSDK.
     */
    public static CallbackManager callbackManager;

    /**
     * Set asynchronously by the ready listener registered in initSDK and null until then; methods
     * that call it directly check for null and skip their work without any callback.
     */
    private GooglePay googlePay;
    private MaterialDialog mMaterialDialog;
    /**
     * Guard for showIM: false while a chat request is in flight, set back to true by either
     * callback.
     */
    private boolean isimshow = true;
    private int type = 0;

    /**
     * Built by initGoogleLogin, passed to LoginDialog in login, and signed out in
     * setAutoLoginStauts when not null.
     */
    private GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Each overload overwrites the static state on every call, but the constructor, and with it
     * all one-time setup, runs only when no instance exists; a later call with a new activity does
     * not rerun setup.
     */
    public static EyouSDK sdkInitialize(Activity activity) {
        mActivity = activity;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the permission list even when the instance already exists, so it changes what the
     * next showPermissionDialog call requests.
     */
    public static EyouSDK sdkInitialize(Activity activity, String... permissions) {
        mActivity = activity;
        mPermissions = permissions;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }
        }
        return instance;
    }

    /**
     * The listener replaces any earlier one and is read later by showPermissionDialog, not by the
     * constructor.
     */
    public static EyouSDK sdkInitialize(Activity activity, OnPermissionListener permissionListener) {
        mActivity = activity;
        onPermissionListener = permissionListener;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Lazily creates the instance from the activity stored by an earlier sdkInitialize call, so
     * one of those should have run first.
     */
    public static EyouSDK getInstance() {
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    sdkInitialize(mActivity);
                }
            }
        }
        return instance;
    }

    /**
     * Setup order matters: hideBottomUIMenu and the push handling read the static mActivity, which
     * sdkInitialize stores before calling this constructor, while the context parameter feeds
     * Firebase, initSDK and the store link.
     */
    public EyouSDK(Context context) {
        //隐藏导航栏
        hideBottomUIMenu();
        FirebaseApp.initializeApp(context);
        LogUtil.d("Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
        initSDK(context);
        //EYou推送功能，用于跳转到google play下载页面
        if (mActivity.getIntent().getExtras() != null) {
            LogUtil.d("eyouPushClick" + mActivity.getIntent().getExtras().getString("ePackage"));
            // Push extras: a non-empty "eTag" with a non-empty "ePackage" opens that package's
            // store page and finishes the activity; a non-empty tag without a package opens the
            // push page instead; an empty or missing tag does neither.
            if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("eTag"))) {
                if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("ePackage"))) {
                    ZalbeZoUtil.getInstance().goGooglePlay(context, mActivity.getIntent().getExtras().getString("ePackage"));
                    // finish() does not end this constructor, so the advertising-id lookup and
                    // SdkCore binding below still run.
                    mActivity.finish();
                } else {
                    TrackUtil.getInstance().openPushPage(mActivity);
                }
            }
        }
        // Runs on its own thread, so the constructor returns before the advertising id is saved.
        getAdvertId(mActivity);

        SdkCore.getInstance().bind(mActivity);
    }

    /**
     * 显示礼包界面
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param sdkUid
     */
    public void newGiftDialog(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        new GiftDialog(activity, serverId, roleId, sdkUid, ctext);
    }

    /**
     * 显示Android基础功能权限
     *
     * @param context
     */
    public void showPermissionDialog(Context context) {
        // Same decision flow as EyouPermission.showPermissionDialog, but the channel is read
        // through the passed context. Example: on a device below API 23 (M), or with a target SDK
        // below 23, the listener's onSuccess fires at once and no dialog appears.
        final int targetSdkVersion = mActivity.getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            // A missing flag counts as true, so a fresh install goes to the dialog branch.
            boolean isFail = (boolean) PrefsUtil.get(mActivity, "PermissionFail", true);
            if (isFail) {
                String channel;
                //获取渠道
                if (null == ZalbeZoUtil.getDatainfo(context, "eyouchannel")) {
                    channel = "egoogle";
                } else {
                    channel = ZalbeZoUtil.getDatainfo(context, "eyouchannel");
                }
                // Channels "other" and "huanp" get neither a dialog nor a listener callback; a
                // missing channel value is treated as "egoogle" and does get the dialog.
                if (!channel.equals("other") && !channel.equals("huanp")) {
                    if (onPermissionListener != null) {
                        startSelectionDialog = new PermissionDialog(mActivity, onPermissionListener);
                    } else {
                        startSelectionDialog = new PermissionDialog(mActivity, mPermissions);
                    }
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.onSuccess();
                }
            }
        } else {
            if (onPermissionListener != null) {
                onPermissionListener.onSuccess();
            }
        }
    }

    /**
     * 初始化google登陆
     */
    public void initGoogleLogin() {
        // Request the user's ID and email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestId()
                .requestEmail()
                .build();
        // Requests the default games sign-in with id and email; the client is only built here, and
        // signing in happens through LoginDialog.
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }


    /**
     * 初始化SDK
     *
     * @param context
     */
    public void initSDK(final Context context) {
        // Service registration is chained inside the init callback, so it starts only after
        // SdkCore init reports back; both registration outcomes are ignored.
        SdkCore.getInstance().init(context, new OnInitListener() {
            @Override
            public void onInit(String s) {
                SdkCore.getInstance().registerService(context, new OnServiceListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });
        // Google payment becomes available only when this fires; until then googlePay stays null.
        SdkConfig.get(context).addGooglePayReadyListener(new OnGooglePayReadyListener() {
            @Override
            public void onReady(GooglePay payment) {
                googlePay = payment;
                LogUtil.d("googlePay" + String.valueOf(googlePay));
            }
        });
        // The context is cast to Activity here and below, so initSDK requires an Activity.
        TrackUtil.init((Activity) context);
        initFacebook(context);
        initGoogleLogin();
        //判断，是否显示悬浮窗
        if (!((Activity) context).isFinishing() && FloatManager.get(mActivity) != null) {
            if (PrefsUtil.get(mActivity, "isShowFloat", "0").equals("1")) {
                FloatManager.get(mActivity).show();
            }
        }
    }

    /**
     * 显示闪屏
     *
     * @param activity
     */
    public void showSplash(Activity activity) {
        new SplashView(activity);
    }

    /**
     * googlePay支付
     *
     * @param activity
     * @param gameSrv
     * @param playerId
     * @param sdkUid
     * @param product_name
     * @param product_id
     * @param order_id
     */
    public void googlePay(Activity activity, String gameSrv, String playerId, String sdkUid, String product_name, String product_id, String order_id, String skuDetails, String ctext) {
        // Does nothing when GooglePay is not ready yet or DeviceGuard.isBlocked() returns true; no
        // callback reports the skip.
        if (googlePay != null && !DeviceGuard.isBlocked()) {
            googlePay.pay(activity, gameSrv, playerId, sdkUid, product_name, product_id, order_id, skuDetails, ctext);
        }
    }

    /**
     * 显示支付弹框
     *
     * @param activity
     * @param payParam
     */
    public void eyouCNPay(Activity activity, PayParam payParam) {
        //选择支付框
        CnPayDialog cnPayDialog = new CnPayDialog(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.product, payParam.amount, payParam.cpOrderId, payParam.googleSku, payParam.ctext, googlePay);
        // The dialog receives whatever googlePay holds at this moment, which is null if the ready
        // callback has not fired; the AliPay listener is attached only if one was set.
        if (onAliPayListener != null) {
            cnPayDialog.setOnAliPayListener(onAliPayListener);
        }
    }

    /**
     * 获取支付
     */
    public void eyouPay(final Activity activity, final PayParam payParam) {
        // A null payParam returns without any message; a param that fails checkParam gets the
        // toast below.
        if (payParam != null) {
            if (payParam.checkParam()) {

                LogUtil.d("time" + TimeUtil.getInstance().now());

                String mLockTime;

                // Reads the saved lock time, or a fixed default timestamp when none is stored; the
                // + "" turns the stored value into a String.
                mLockTime = PrefsUtil.get(activity, "locktime", "2017-04-9 17:54") + "";

                // mDiff is the TimeUtil difference between the lock time and now, converted to an
                // int.
                int mDiff = Integer.valueOf(TimeUtil.getInstance().diff(mLockTime, TimeUtil.getInstance().now()));
                // Payment is refused with the paydb_error toast only when this user's sdkuid flag
                // is "1" and mDiff is under 6. For example, flag "1" with mDiff 3 is refused, flag
                // "1" with mDiff 6 proceeds, and flag "0" always proceeds.
                if (PrefsUtil.get(activity, payParam.sdkuid, "0").equals("1") && mDiff < 6) {
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "paydb_error"), Toast.LENGTH_SHORT).show();
                } else {
                    // onPayStart and trackPay run before the channel branch, so they fire on both
                    // the MorePay and Google routes, even when googlePay is still null and no
                    // payment starts.
                    SdkCore.getInstance().onPayStart(activity, payParam.roleid, payParam.sdkuid);
                    String channel;
                    // The "eyoupay" app-data value picks the route: a missing value means
                    // "egoogle", and any value other than "egoogle" opens MorePayDialog.
                    if (null == ZalbeZoUtil.getDatainfo(activity, "eyoupay")) {
                        channel = "egoogle";
                    } else {
                        channel = ZalbeZoUtil.getDatainfo(activity, "eyoupay");
                    }
                    TrackUtil.getInstance().trackPay(mActivity, payParam.amount, payParam.cpOrderId);

                    if (!channel.equals("egoogle")) {
                        MorePayDialog.show(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.ctext);
                    } else {
                        if (googlePay != null) {
                            googlePay.pay(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.product, payParam.amount, payParam.cpOrderId, payParam.googleSku, payParam.ctext);
                        }
                    }
                }
            } else {
                Toast.makeText(activity, "payParam is null", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Set by the host and attached to the CnPayDialog in eyouCNPay.
     */
    private OnAliPayListener onAliPayListener;


    public void setOnAliPayListener(OnAliPayListener onAliPayListener) {
        this.onAliPayListener = onAliPayListener;
    }

    /**
     * Attached to each MorePayDialog that morePay creates; the MorePayDialog.show call in eyouPay
     * is not given it here.
     */
    public OnMorePayListener onMorePayListener;

    public void setOnMorePayListener(OnMorePayListener onMorePayListener) {
        this.onMorePayListener = onMorePayListener;
    }

    /**
     * 添加回调
     *
     * @param onPayDialogListener
     */
    public void setOnPayDialogListener(CnPayDialog.OnPayDialogListener onPayDialogListener) {
        // A listener set while googlePay is null is dropped, not queued, so call this after the
        // ready callback has fired.
        if (googlePay != null) {
            googlePay.setOnPayDialogListener(onPayDialogListener);
        }
    }

    /**
     * 添加回调
     *
     * @param mOnGooglePayListener
     */
    public void setOnGooglePayListener(OnGooglePayListener mOnGooglePayListener) {
        // Same rule as setOnPayDialogListener: a listener set before GooglePay is ready is lost.
        if (googlePay != null) {
            googlePay.setOnGooglePayListener(mOnGooglePayListener);
        }
    }

    /**
     * 显示支付弹框
     *
     * @param activity
     * @param serverId
     * @param roleId
     * @param sdkUid
     * @param ctext
     */
    public void morePay(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        // When DeviceGuard.isBlocked() is true no dialog opens; otherwise the current
        // onMorePayListener, possibly null, is attached.
        if (!DeviceGuard.isBlocked()) {
            MorePayDialog morePayDialog = new MorePayDialog(activity, serverId, roleId, sdkUid, ctext);
            morePayDialog.setListener(onMorePayListener);
        }
    }

    /**
     * 跳转到GP
     *
     * @param context
     * @param packageName
     */
    public void goGooglePlay(Context context, String packageName) {
        if (!DeviceGuard.isBlocked()) {
            ZalbeZoUtil.getInstance().goGooglePlay(context, packageName);
        }
    }

    /**
     * 初始化用户信息
     *
     * @param activity
     * @param serverID
     * @param userID
     * @param tokenID
     */
    public void initEyouServiceInfo(Activity activity, String serverID, String userID, String tokenID, final OnActiveListener activeListener) {
        // Both overloads start SdkCore's service with appId and appKey from SdkConfig. This one
        // also starts an EyouServiceHelper instance with an empty fourth argument and resets the
        // "onGetSuccess" flag to false.
        SdkCore.getInstance().initService(activity, SdkConfig.get(activity).appId, SdkConfig.get(activity).appKey, serverID, userID, tokenID, activeListener);
        EyouServiceHelper mEYOUServiceHelper = new EyouServiceHelper(activity);
        mEYOUServiceHelper.start(userID, tokenID, serverID, "");

        PrefsUtil.put(activity, "onGetSuccess", false);
        // Hides the floating window first, then re-initialises it with the new server, user and
        // token only when "isShowFloat" is "1", leaving it hidden otherwise.
        FloatManager.get(activity).hide();

        //判断，是否显示悬浮窗
        if (FloatManager.get(activity) != null) {
            if (PrefsUtil.get(activity, "isShowFloat", "0").equals("1")) {
                FloatManager.get(activity).hide();
                FloatManager.get(activity).init(serverID, userID, tokenID);
            }
        }

    }

    /**
     * 登陆成功，开启EYou服务功能
     *
     * @param activity
     * @param serverId
     * @param uid
     * @param token
     * @param ctext
     */
    public void initEyouServiceInfo(Activity activity, String serverId, String uid, String token, String ctext, OnActiveListener activeListener) {
        // This overload passes ctext through the static EyouServiceHelper.start and neither resets
        // "onGetSuccess" nor hides the window first.
        SdkCore.getInstance().initService(activity, SdkConfig.get(activity).appId, SdkConfig.get(activity).appKey, serverId, uid, token, activeListener);
        EyouServiceHelper.start(activity, serverId, uid, token, ctext);
        //判断，是否显示悬浮窗
        if (PrefsUtil.get(activity, "isShowFloat", "0").equals("1")) {
            // Unlike the overload above, this does not null-check FloatManager.
            FloatManager.get(activity).init(serverId, uid, token);
        }
    }

    public void showGameC() {

    }

    /**
     * 跳转礼包
     *
     * @param activity mActivity
     * @param gameSrv  区服
     * @param playerId 角色id
     * @param sdkUid   用户id
     * @param cText    预留
     */
    public void startForGift(Activity activity, String gameSrv, String playerId, String sdkUid, String cText) {
        // Both startForGift overloads open GiftDialog only when DeviceGuard.isBlocked() is false;
        // the four-argument one passes an empty ctext.
        if (!DeviceGuard.isBlocked()) {
            new GiftDialog(activity, gameSrv, playerId, sdkUid, cText);
        }

    }

    public void startForGift(Activity activity, String gameSrv, String playerId, String sdkUid) {
        if (!DeviceGuard.isBlocked()) {
            new GiftDialog(activity, gameSrv, playerId, sdkUid, "");
        }

    }

    /**
     * 设置自动登录状态并退出已登录的账号
     *
     * @param context
     * @param autoLogin
     */
    public void setAutoLoginStauts(Context context, boolean autoLogin) {
        // Logs out of Facebook and, if initGoogleLogin ran, Google, and hides the window; the
        // context must be an Activity because of the casts below.
        ZalbeZoUtil.getInstance().setAutoLoginStatus(context, autoLogin);
        LoginManager.getInstance().logOut();
        if (FloatManager.get((Activity) context) != null) {
            FloatManager.get((Activity) context).hide();
        }
        if (mGoogleSignInClient != null) {
            // The sign-out result is ignored and this method returns without waiting for it.
            mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            });
        }
    }

    /**
     * 是否开启多支付渠道
     */
    public Boolean isOpenMorePay(Context context) {
        return ZalbeZoUtil.getInstance().isOpenMorePay(context);
    }

    /**
     * 是否是台湾货币
     */
    public Boolean isCurrency(Context context) {
        // Returns the same value as isTWDCurrency.
        return isTWDCurrency(context);
    }

    /**
     * 是否是台湾货币
     */
    public Boolean isTWDCurrency(Context context) {
        return ZalbeZoUtil.getInstance().isTWDCurrency(context);
    }

    /**
     * 获取谷歌的推广码
     */
    public void getAdvertId(final Context context) {
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so
        // the lookup runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On any failure nothing is stored, leaving any earlier "advertId" value in place.
                if (null == adInfo) {
                    //get google advertId failed
                } else {
                    try {
                        String googleId = adInfo.getId();
                        // The + "" stores the text "null" if getId returns null.
                        PrefsUtil.put(context.getApplicationContext(), "advertId", googleId + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 初始化Facebook
     *
     * @param context
     */
    public void initFacebook(Context context) {
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);
        // Replaces the static callbackManager each time it runs; onActivityResult uses whichever
        // one was created last.
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * 回调函数
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to Facebook first, then to GooglePay if it is ready, then to the
        // handlers below.
        EyouSDK.callbackManager.onActivityResult(requestCode, resultCode, data);
        if (googlePay != null) {
            googlePay.onActivityResult(requestCode, resultCode, data);
        }
        //登陆页回调
        if (requestCode == LoginDialog.RC_SIGN_IN) {
            new LoginDialog().handleResult(requestCode, resultCode, data);
        }
        // These checks do not depend on the sign-in check above, so a RC_SIGN_IN result with
        // RESULT_OK or RESULT_CANCELED reaches both LoginDialog and ActivityResultHandler; other
        // result codes reach neither branch here.
        if (resultCode == Activity.RESULT_OK) {
            ActivityResultHandler activityResultHandler = new ActivityResultHandler(mActivity);
            activityResultHandler.handleResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            ActivityResultHandler.onCancel();
        }
    }

    /**
     * 隐藏虚拟按键
     */
    protected void hideBottomUIMenu() {
        // On levels 12 to 18 the navigation bar is hidden until the next touch. From 19 on,
        // sticky immersive full screen hides the navigation bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Level 11 (HONEYCOMB) and below match neither branch and keep their system bars.
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 显示登录面板
     *
     * @param activity
     * @param loginListener
     */
    public void login(Activity activity, final OnLoginListener loginListener) {
        // Acts on the static mActivity, not the activity passed in.
        hideBottomUIMenu();
        new LoginDialog(activity, loginListener, mGoogleSignInClient);
        //判断，是否显示悬浮窗
        if (!activity.isFinishing() && FloatManager.get(activity) != null) {
            if (PrefsUtil.get(activity, "isShowFloat", "0").equals("1")) {
                FloatManager.get(activity).hide();
                FloatManager.get(activity).show();
            }
        }
    }

    /**
     * 显示IM聊天窗口
     *
     * @param gameSrv  区服
     * @param playerId 角色id
     * @param sdkUid   用户id
     */
    public void showIM(String gameSrv, String playerId, String sdkUid) {
        // Skipped while DeviceGuard.isBlocked() is true or an earlier request has not called back;
        // if neither callback ever fires, isimshow stays false and later calls do nothing.
        if (!DeviceGuard.isBlocked()) {
            if (isimshow) {
                isimshow = false;
                SdkCore.getInstance().showIM(mActivity, gameSrv, playerId, sdkUid, new OnImCallback() {
                    @Override
                    public void onSuccess() {
                        isimshow = true;
                    }

                    @Override
                    public void onError() {
                        isimshow = true;
                    }
                });
            }
        }
    }

    public void openCustomerService(String gameSrv, String playerId, String sdkUid) {
        // Opens chat only when the saved "isShowContact" flag is "1", so the "0" default makes
        // this a no-op; it goes through getInstance, which rebuilds the singleton if onDestroy has
        // cleared it.
        if (PrefsUtil.get(mActivity, "isShowContact", "0").equals("1")) {
            EyouSDK.getInstance().showIM(gameSrv, playerId, sdkUid);
        }
    }

    /**
     * activity onDestroy()
     */
    public void onDestroy() {
        // GooglePay is destroyed and the singleton cleared first, so a later getInstance builds a
        // new SDK; then the EYOUService is stopped and the floating window hidden and released.
        LogUtil.d("onDestroy");
        if (googlePay != null) {
            googlePay.destroy();
        }
        instance = null;
        ZalbeZoUtil.getInstance().clean();
        mActivity.stopService(new Intent(mActivity, EYOUService.class));

        if (FloatManager.get(mActivity) != null) {
            FloatManager.get(mActivity).hide();
        }
        FloatManager.get(mActivity).release();
    }

    /**
     * 等级追踪
     *
     * @param context
     * @param gameSrv
     * @param playerId
     * @param sdkUid
     * @param eventName
     * @param eventValue
     */
    public void levelTrack(Context context, String gameSrv, String playerId, String sdkUid, String eventName, String eventValue) {
        TrackUtil.getInstance().trackLevel(context, gameSrv, playerId, sdkUid, eventName, eventValue);
    }

    /**
     * 时长追踪
     *
     * @param context
     * @param gameSrv
     * @param playerId
     * @param sdkUid
     * @param eventName
     * @param eventValue
     */
    public void timeTrack(Context context, String gameSrv, String playerId, String sdkUid, String eventName, String eventValue) {
        TrackUtil.getInstance().trackTime(context, gameSrv, playerId, sdkUid, eventName, eventValue);
    }

    public void getGooglePrice(final ArrayList<String> skuList, final OnQueryPricesListener queryPricesListener) {
        if (googlePay != null) {
            // A price query made before GooglePay is ready does nothing, and the listener is not
            // called from here.
            googlePay.queryPrices(skuList, queryPricesListener);
        }
    }

}
