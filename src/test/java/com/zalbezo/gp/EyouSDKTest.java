/*
 * Tests EyouSDK's public calls on a fresh UnityPlayerActivity per test. Covered are the permission
 * dialog and its stored flag, eyouPay's checks and per-user lock, the more-pay and AliPay
 * channels, and login results. Also covered are the session service with its float button and
 * single IM window, the Play Store link, and the currency checks by region. setUp registers a
 * permission listener and a Google pay listener that both append to got, so each test reads
 * results in order from that one list. tearDown calls onDestroy, and press clicks a button on the
 * latest dialog and idles the main looper before returning it.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.utils.PrefsUtil;
import com.zalbezo.gp.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Eyou SDK's public calls through EyouSDK. */
@RunWith(RobolectricTestRunner.class)
public class EyouSDKTest {

    private Application app;
    private Activity act;
    private EyouSDK sdk;
    private final List<String> got = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        act = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // sdkInitialize starts EYOUService here. The first test reads that start, and
        // serviceLoginStartsSessionServiceFloatAndOneImWindow skips past it.
        sdk = EyouSDK.sdkInitialize(act, () -> got.add("permission ok"));
        sdk.setOnGooglePayListener(new OnGooglePayListener() {
            public void onPayResult(String json) { }
            public void onPayResultDetail(String code, String gpOrder, String receipt, String msg) { got.add("google " + code); }
        });
    }

    @After
    public void tearDown() {
        sdk.onDestroy();
    }

    private static AlertDialog press(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        // Idling runs whatever the click posted to the main thread before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private static PayParam param(String uid, String sku) {
        PayParam p = new PayParam();
        p.serverId = "s1"; p.roleid = "r1"; p.sdkuid = uid; p.product = "gems"; p.amount = "1.99"; p.cpOrderId = "o1"; p.googleSku = sku;
        return p;
    }

    private void setMeta(String key, String value) {
        // Writes into the app's manifest meta-data through the shadow package manager;
        // isOpenMorePay reads the eyoupay key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    @Test
    public void initRegistersServiceAndPermissionDialogAsksThenRequests() {
        assertEquals("com.zalbezo.gp.service.EYOUService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        sdk.showPermissionDialog(act);
        // Nothing reaches the listener until the dialog's positive button is pressed.
        assertTrue(got.isEmpty());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[permission ok]", got.toString());
        assertEquals(4, shadowOf(act).getLastRequestedPermission().requestedPermissions.length);
        // PermissionFail is stored as true after the request, since the four permissions are not
        // yet granted.
        assertEquals(true, PrefsUtil.get(act, "PermissionFail", false));

        // all granted: no dialog, success at once, and the next start skips the check
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        sdk.showPermissionDialog(act);
        // The latest dialog is unchanged, so with everything granted no new dialog opened.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(false, PrefsUtil.get(act, "PermissionFail", true));
        // A second "permission ok" was added at once, without a dialog.
        assertEquals(2, got.size());
    }

    @Test
    public void payGoesToGoogleUnpaidUnlessSetPaidAndLocksTheUser() {
        sdk.eyouPay(act, param("u1", "sku1"));
        // With no sku set as paid, Google answers code 1.
        assertEquals("[google 1]", got.toString());
        // a second pay of the same user within the lock time is refused
        sdk.eyouPay(act, param("u1", "sku1"));
        assertEquals(1, got.size());
        // The refusal toast is the app's paydb_error string, looked up by name.
        assertEquals(act.getString(act.getResources().getIdentifier("paydb_error", "string", act.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        // another user is not locked; a paid purchase answers 0
        GooglePay.setPaidForTest("sku2");
        sdk.eyouPay(act, param("u2", "sku2"));
        assertEquals("[google 1, google 0]", got.toString());
        // 6 minutes after the lock time the user may pay again
        PrefsUtil.put(act, "locktime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new java.util.Date(System.currentTimeMillis() - 6 * 60000)));
        sdk.eyouPay(act, param("u1", "sku1"));
        assertEquals(3, got.size());
        // one field left empty is refused as all empty are, before any billing
        PayParam noAmount = param("u5", "sku1");
        noAmount.amount = "";
        sdk.eyouPay(act, noAmount);
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast());
        assertEquals(3, got.size());
        sdk.eyouPay(act, new PayParam());
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast());
        // diff gives the minutes between two times: 17:54 to 17:59 is 5, and the unpadded day 9
        // parses the same as 09.
        assertEquals("5", TimeUtil.getInstance().diff("2017-04-9 17:54", "2017-04-09 17:59"));
    }

    @Test
    public void otherPayChannelsReachTheirListeners() {
        assertFalse(sdk.isOpenMorePay(act));
        setMeta("eyoupay", "mycard");
        assertTrue(sdk.isOpenMorePay(act));
        sdk.setOnMorePayListener(json -> got.add(json));
        sdk.eyouPay(act, param("u3", "sku1"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button of the more-pay dialog sends JSON with the user's sdkUid to the
        // more-pay listener.
        assertTrue(got.get(0), got.get(0).contains("\"sdkUid\":\"u3\""));
        sdk.setOnAliPayListener(json -> got.add(json));
        sdk.eyouCNPay(act, param("u4", "sku1"));
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button of eyouCNPay's dialog sends JSON with cpOrderId under orderId to the
        // AliPay listener.
        assertTrue(got.get(1), got.get(1).contains("\"orderId\":\"o1\""));
        sdk.eyouCNPay(act, param("u4", "sku1"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button goes to Google pay, which answers 1 for the unpaid sku.
        assertEquals("google 1", got.get(2));
    }

    @Test
    public void loginResultReachesListener() {
        sdk.login(act, new OnLoginListener() {
            public void onToken(String token) { got.add("token " + token); }
            public void onTokenError(String code, String msg) { got.add("error " + code); }
        });
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(9001, shadowOf(act).getNextStartedActivityForResult().requestCode);
        sdk.onActivityResult(9001, Activity.RESULT_OK, new Intent());
        assertEquals("[error -1]", got.toString());
        sdk.setAutoLoginStauts(act, false);
        assertEquals(false, PrefsUtil.get(act, "autoLogin", true));
    }

    @Test
    public void serviceLoginStartsSessionServiceFloatAndOneImWindow() {
        PrefsUtil.put(act, "isShowFloat", "1");
        sdk.initEyouServiceInfo(act, "s1", "u1", "t1", "c", new OnActiveListener() {
            public void onComplete() { got.add("active"); }
            public void onError(String code, String msg) { got.add("active error"); }
        });
        // This first start is the one from setUp's sdkInitialize; the next one is the session
        // service.
        shadowOf(app).getNextStartedService();
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals("u1", svc.getStringExtra("uid"));
        assertEquals("t1", svc.getStringExtra("token"));
        assertEquals("[active]", got.toString());
        android.view.ViewGroup content = act.findViewById(android.R.id.content);
        // The float button is one of these children, and onDestroy takes the count back to 1.
        assertEquals(2, content.getChildCount());

        sdk.openCustomerService("s1", "r1", "u1");
        // In this test openCustomerService opens no AlertDialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sdk.showIM("s1", "r1", "u1");
        AlertDialog im = ShadowAlertDialog.getLatestAlertDialog();
        sdk.showIM("s1", "r1", "u1");
        // A second showIM while the window is open leaves the same dialog in front; once it is
        // closed, showIM opens a new one.
        assertEquals(im, ShadowAlertDialog.getLatestAlertDialog());
        press(DialogInterface.BUTTON_POSITIVE);
        sdk.showIM("s1", "r1", "u1");
        assertTrue(im != ShadowAlertDialog.getLatestAlertDialog());

        sdk.goGooglePlay(act, "com.example.game");
        assertEquals("market://details?id=com.example.game", shadowOf(act).getNextStartedActivity().getDataString());
        sdk.onDestroy();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(1, content.getChildCount());
        // A fresh instance lets tearDown's onDestroy run on it rather than on the one already
        // destroyed.
        sdk = EyouSDK.sdkInitialize(act);
    }

    @Test
    public void currencyFollowsTheDeviceRegion() {
        assertFalse(sdk.isTWDCurrency(act));
        RuntimeEnvironment.setQualifiers("zh-rTW");
        // With zh-rTW, isCurrency is true; plain zh with no region gives false for isTWDCurrency.
        assertTrue(sdk.isCurrency(act));
        RuntimeEnvironment.setQualifiers("zh");
        assertFalse(sdk.isTWDCurrency(act));
    }
}
