/*
 * Walks through EyouSDK's public calls in order on a Robolectric UnityPlayerActivity, printing
 * what each one leaves behind. That includes started services and activities, stored preferences,
 * requested permissions, toasts, dialogs, and views added to the content frame. The dialog helper
 * prints the latest AlertDialog, can press one of its buttons, and then idles the main looper so
 * the click's work runs before the next step. Later steps depend on earlier ones: the second
 * eyouPay for u1 falls inside the lock time set by the first. Meta-data and stored flags set
 * partway through also change what later calls do.
 */
package com.zalbezo.gp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;
import com.zalbezo.gp.floats.FloatPositionStore;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.permission.PermissionManager;
import com.zalbezo.gp.permission.PermissionStore;
import com.zalbezo.gp.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Example of the Eyou SDK (README: ./start.sh com.zalbezo.gp.EyouExample): its public calls, in order. */
@RunWith(RobolectricTestRunner.class)
public class EyouExample {

    static void p(String s) {
        System.out.println(s);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** prints the dialog in front and presses one of its buttons (0 for none) */
    static void dialog(int button) {
        // This always reads the most recent dialog, so if the step before opened none, an earlier
        // dialog is printed again.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        p("  dialog: " + shadowOf(d).getTitle() + " | " + shadowOf(d).getMessage());
        // The DialogInterface.BUTTON_* constants are all nonzero, which is why 0 can mean pressing
        // nothing.
        if (button != 0) {
            p("  press: " + d.getButton(button).getText());
            d.getButton(button).performClick();
            idle();
        }
    }

    static PayParam param(String uid) {
        PayParam pp = new PayParam();
        // Every field is set so the pay calls pass their empty-field check. cpOrderId includes the
        // uid, so each user's order id differs.
        pp.serverId = "s1"; pp.roleid = "r1"; pp.sdkuid = uid; pp.product = "60 gems"; pp.amount = "1.99";
        pp.cpOrderId = "cp-" + uid; pp.googleSku = "gems_60";
        return pp;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup takes the activity through create, start and resume, so it has a content frame for
        // dialogs and added views.
        Activity act = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        p("1 sdkInitialize");
        EyouSDK sdk = EyouSDK.sdkInitialize(act, () -> p("  permission listener: onSuccess"));
        // The sleep gives work that sdkInitialize set going time to finish before its results are
        // printed.
        Thread.sleep(300);
        p("  started service: " + shadowOf(app).getNextStartedService().getComponent().getShortClassName());
        // If no advertId was stored, the default "none" is printed.
        p("  advertId: " + PrefsUtil.get(act, "advertId", "none"));

        p("2 showPermissionDialog, continue");
        sdk.showPermissionDialog(act);
        dialog(DialogInterface.BUTTON_POSITIVE);
        // Shows which permissions the positive button requested.
        p("  requested: " + Arrays.toString(shadowOf(act).getLastRequestedPermission().requestedPermissions));
        p("  PermissionFail: " + PrefsUtil.get(act, "PermissionFail", true) + ", stored: "
                + app.getSharedPreferences("eyou_permission", 0).getString("permissions", ""));
        p("3 EyouPermission.init, close");
        // The static entry point, whose dialog is closed with the negative button.
        EyouPermission.init(act, () -> p("  EyouPermission listener: onSuccess"));
        dialog(DialogInterface.BUTTON_NEGATIVE);
        p("4 PermissionManager / PermissionStore");
        p("  hasDenied(CAMERA): " + PermissionManager.hasDenied(act, Arrays.asList(Manifest.permission.CAMERA)));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The same check runs before and after CAMERA is granted through the shadow application.
        p("  granted, hasDenied(CAMERA): " + PermissionManager.hasDenied(act, Arrays.asList(Manifest.permission.CAMERA)));
        p("  createRequest: " + PermissionManager.createRequest(act).toPermissionRequest().getClass().getSimpleName());
        p("  groups: " + PermissionStore.toPermissionGroups(act, Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.RECORD_AUDIO)));

        p("5 login, Google, result back");
        sdk.login(act, new OnLoginListener() {
            public void onToken(String token) { p("  login onToken " + token); }
            public void onTokenError(String code, String msg) { p("  login onTokenError " + code + " " + msg); }
        });
        // Pressing positive starts the sign-in activity for result. onActivityResult is then
        // called with 9001, the request code EyouSDKTest checks. An empty intent carries no
        // account, and EyouSDKTest sees that reach onTokenError with -1.
        dialog(DialogInterface.BUTTON_POSITIVE);
        Intent signIn = shadowOf(act).getNextStartedActivityForResult().intent;
        p("  started for result: " + signIn.getAction());
        sdk.onActivityResult(9001, Activity.RESULT_OK, new Intent());
        sdk.setAutoLoginStauts(act, false);
        p("6 setAutoLoginStauts(false): autoLogin=" + PrefsUtil.get(act, "autoLogin", true));

        p("7 eyouPay, Google Play billing (nothing paid here)");
        sdk.setOnGooglePayListener(new OnGooglePayListener() {
            public void onPayResult(String json) { p("  google onPayResult " + json); }
            public void onPayResultDetail(String code, String gpOrder, String receipt, String msg) { p("  google onPayResultDetail " + code + " " + msg); }
        });
        // The first pay for u1 sets that user's lock time, so the second call toasts instead of
        // reaching billing.
        sdk.eyouPay(act, param("u1"));
        p("  again for u1 within the lock time:");
        sdk.eyouPay(act, param("u1"));
        p("  toast: " + ShadowToast.getTextOfLatestToast());
        p("  empty PayParam:");
        // An empty PayParam is refused with a toast before any billing.
        sdk.eyouPay(act, new PayParam());
        p("  toast: " + ShadowToast.getTextOfLatestToast());

        p("8 eyoupay=mycard: isOpenMorePay, eyouPay opens the more-pay dialog");
        // The mycard value in the eyoupay meta-data makes isOpenMorePay true and sends eyouPay to
        // the more-pay dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("eyoupay", "mycard");
        p("  isOpenMorePay: " + sdk.isOpenMorePay(act));
        sdk.setOnMorePayListener(json -> p("  onMorePay " + json));
        sdk.eyouPay(act, param("u2"));
        dialog(DialogInterface.BUTTON_POSITIVE);
        p("9 eyouCNPay, Alipay");
        sdk.setOnAliPayListener(json -> p("  onAliPay " + json));
        sdk.eyouCNPay(act, param("u3"));
        // In eyouCNPay's dialog the negative button leads to the AliPay listener and the positive
        // one to Google pay, as EyouSDKTest checks.
        dialog(DialogInterface.BUTTON_NEGATIVE);
        p("10 googlePay");
        sdk.googlePay(act, "s1", "r1", "u4", "60 gems", "gems_60", "cp-9", "gems_60", "");
        p("11 morePay");
        sdk.morePay(act, "s1", "r1", "u5", "");
        dialog(DialogInterface.BUTTON_NEGATIVE);
        p("12 getGooglePrice");
        // A fresh ArrayList is passed, since getGooglePrice takes an ArrayList.
        sdk.getGooglePrice(new ArrayList<>(Arrays.asList("gems_60")), new OnQueryPricesListener() {
            public void onSuccess(String data) { p("  prices " + data); }
            public void onFailure(String err) { p("  prices failed: " + err); }
        });
        p("13 gifts");
        sdk.startForGift(act, "s1", "r1", "u1");
        dialog(DialogInterface.BUTTON_POSITIVE);
        sdk.newGiftDialog(act, "s1", "r1", "u1", "");
        dialog(DialogInterface.BUTTON_POSITIVE);

        p("14 initEyouServiceInfo (the server has turned the float and the customer service on)");
        // These stored flags are what initEyouServiceInfo reads to decide whether to show the
        // float button and the customer service.
        PrefsUtil.put(act, "isShowFloat", "1");
        PrefsUtil.put(act, "isShowContact", "1");
        OnActiveListener active = new OnActiveListener() {
            public void onComplete() { p("  active onComplete"); }
            public void onError(String code, String msg) { p("  active onError " + code + " " + msg); }
        };
        sdk.initEyouServiceInfo(act, "s1", "u1", "tok1", active);
        Intent svc = shadowOf(app).getNextStartedService();
        // The service started here carries the serverId and uid passed in as extras.
        p("  service " + svc.getComponent().getShortClassName() + " srv=" + svc.getStringExtra("serverId") + " uid=" + svc.getStringExtra("uid"));
        p("  onGetSuccess: " + PrefsUtil.get(act, "onGetSuccess", true));
        sdk.initEyouServiceInfo(act, "s1", "u1", "tok1", "ctext", active);
        ViewGroup content = act.findViewById(android.R.id.content);
        // The float button is the last child added to the content frame.
        p("  float button shown: " + content.getChildAt(content.getChildCount() - 1).getClass().getSimpleName());

        p("15 showIM, openCustomerService");
        sdk.showIM("s1", "r1", "u1");
        dialog(DialogInterface.BUTTON_POSITIVE);
        sdk.openCustomerService("s1", "r1", "u1");
        dialog(DialogInterface.BUTTON_POSITIVE);
        p("16 levelTrack, timeTrack (to the log)");
        sdk.levelTrack(act, "s1", "r1", "u1", "level", "10");
        sdk.timeTrack(act, "s1", "r1", "u1", "online", "30");
        // run prints the intent of the activity that goGooglePlay started.
        p("17 goGooglePlay: " + run(() -> sdk.goGooglePlay(act, "com.valrovan.lmcq"), act));
        p("18 isCurrency: " + sdk.isCurrency(act) + ", isTWDCurrency: " + sdk.isTWDCurrency(act));
        // Switching the qualifiers to zh-rTW changes the region that isTWDCurrency reads.
        RuntimeEnvironment.setQualifiers("zh-rTW");
        p("   in zh-TW: isTWDCurrency: " + sdk.isTWDCurrency(act));
        p("19 showSplash");
        int before = content.getChildCount();
        sdk.showSplash(act);
        p("  views " + before + " -> " + content.getChildCount());
        // idleFor moves the main looper's clock forward 2 s, so delayed view changes run before
        // the count is printed again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        p("  after 2 s -> " + content.getChildCount());

        p("20 FloatPositionStore");
        // The store keeps the float's position and side; the values read back show what was kept.
        FloatPositionStore store = new FloatPositionStore(act);
        store.setFloatX(12f);
        store.setFloatY(34f);
        store.setRight(true);
        p("  x=" + store.getFloatX() + " y=" + store.getFloatY() + " right=" + store.isRight());
        p("21 onDestroy");
        // onDestroy stops the service started earlier and removes the views it added.
        sdk.onDestroy();
        p("  stopped service: " + shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
        p("  views " + content.getChildCount());
    }

    /**
     * Runs the call and returns the next activity it started, or "null" if it started none, as
     * String.valueOf prints it.
     */
    static String run(Runnable r, Activity act) {
        r.run();
        return String.valueOf(shadowOf(act).getNextStartedActivity());
    }
}
