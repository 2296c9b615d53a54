/*
 * Drives MainActivity's game-facing calls (login, role submit, pay, switch account, quit, web
 * page, assist-platform invoke and SDK extras) under Robolectric. It checks two things: what
 * reaches Unity in UnityPlayer.messages, and which form fields SdkServer records in FUSION under
 * each request path. setUp resets SdkServer's settings and recorded calls, and nulls several SDK
 * singletons and static init flags by reflection, so each test starts both SDKs afresh. start()
 * builds the activity and waits until both inits succeed. The helpers unity, next and calls wait
 * with until for an asynchronous result before reading it. unity and next also consume what they
 * read, so each test awaits events in the order the SDK produces them.
 */
package com.valrovan.lmcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valrovan.official.OfficialTestBase.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.official.activity.IndexActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.standin.sdk.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The game's calls on MainActivity, through the fusion SDK and the official one, against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A complete pay request. The test that first sends only a serverid shows that such a partial
     * request never reaches /sdk/pay/request.
     */
    private static final String PAY = "{\"serverid\":\"s1\",\"roleid\":\"r1\",\"productname\":\"60 gems\",\"productdesc\":\"gems\","
            + "\"amount\":600,\"isQuota\":true,\"appOrderId\":\"G1\",\"lev\":\"10\"}";
    private MainActivity main;
    /**
     * Kept so a test can drive the activity's lifecycle (pause, stop, restart, resume) after
     * setup.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        // Every test starts from these two values, and single tests override them. The pay-notice
        // test sets a text, and the first test lowers sdk_alive from 300 to 1.
        SdkServer.SETTINGS.setProperty("sdk_pay_notice", "");
        SdkServer.SETTINGS.setProperty("sdk_alive", "300");
        // Emptying the recorded calls lets calls(path) wait for this test's own request, and lets
        // the count of pay requests start from zero.
        SdkServer.FUSION.clear();
        // Each class named here sits under com.valrovan. Its static field ("resourcesUtil" for
        // ResourcesUtil, "sInstance" for the rest) is set to null, so the next getInstance builds
        // a new object. If a field is renamed, getDeclaredField throws and setUp fails.
        for (String c : new String[]{"sdk.open.ValroVanSdk", "sdk.util.ResourcesUtil", "sdk.logic.AssistSdkManager",
                "official.logic.UserManager", "official.logic.FloatManager", "official.dao.UserDaoDbImpl", "official.dao.UserDaoPrefImpl"}) {
            Field f = Class.forName("com.valrovan." + c).getDeclaredField(c.endsWith("ResourcesUtil") ? "resourcesUtil" : "sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Without this reset, the until in start() could pass on a previous test's init result
        // instead of waiting for this activity's init.
        FusionSdkContext.initContext = null;
        FusionSdkContext.initResult = null;
        ValroVanContext.initStatus = 0;
        ValroVanContext.isLogin = false;
        OnlineTimeTask.exit();
        // Dropping old messages keeps unity() from matching a callback that an earlier test sent.
        UnityPlayer.messages.clear();
    }

    @org.junit.After
    public void tearDown() {
        // Stops the online-time task, so it cannot keep reporting into the next test's recorded
        // calls.
        OnlineTimeTask.exit();
    }

    private void start() {
        // setup() carries the activity through create, start and resume, so its SDK init begins
        // here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        until(() -> FusionSdkContext.isInitSucc() && ValroVanContext.isInitSucc());
    }

    /**
     * Waits for a message of the form "ClientMain|method|payload", takes the latest matching one,
     * and returns the text after the second '|'. "ClientMain|" is 11 characters, so indexOf('|',
     * 11) finds the pipe after the method name. For example,
     * "ClientMain|lnsdk_PayCallback|-2,cancelled" gives "-2,cancelled". All messages are then
     * cleared, so a later call waits for a new one.
     */
    private static String unity(String method) {
        until(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("ClientMain|" + method + "|")));
        String m = UnityPlayer.messages.stream().filter(s -> s.startsWith("ClientMain|" + method + "|")).reduce((a, b) -> b).get();
        UnityPlayer.messages.clear();
        return m.substring(m.indexOf('|', 11) + 1);
    }

    /**
     * Waits for the next started activity and consumes its intent with getNextStartedActivity.
     * When that intent is a BindNoticeActivity, the method recurses to the following intent.
     */
    private static Intent next() {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // a guest's bind notice comes or not by the real-name answer that earlier tests left
        return i.getComponent() != null && i.getComponent().getClassName().endsWith("BindNoticeActivity") ? next() : i;
    }

    /**
     * Waits until SdkServer has recorded at least one request on the path. It returns the recorded
     * forms in order, so get(0) is the first request.
     */
    private static List<Map<String, String>> calls(String path) {
        until(() -> SdkServer.FUSION.containsKey(path));
        return SdkServer.FUSION.get(path);
    }

    /**
     * lnLogin opens IndexActivity. The screen is built from that intent and its guest button is
     * clicked. The login result arrives later as a Unity message.
     */
    private void guestLogin() {
        main.lnLogin();
        Intent index = next();
        assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
        screen.findViewById(screen.getResources().getIdentifier("ln4_index_guest_btn", "id", screen.getPackageName())).performClick();
    }

    @Test
    public void loginRolePayAndSwitchAccount() throws Exception {
        // Lowered before start(), because this test waits for an /sdk/user/online report that
        // carries the submitted role.
        SdkServer.SETTINGS.setProperty("sdk_alive", "1");
        start();
        guestLogin();
        // Unity gets valrovanId,token,uname
        String[] login = unity("lnsdk_loginSucessful").split(",");
        assertEquals(ValroVanContext.currentUser.getUnion_uid(), login[0]);
        assertEquals(ValroVanContext.currentUser.getLogin_token(), login[1]);
        assertEquals(ValroVanContext.currentUser.getAccount(), login[2]);

        main.lnSubmitInfo("{\"roleId\":\"r1\",\"name\":\"Hero\",\"lev\":\"10\",\"serverId\":\"s1\",\"serverName\":\"One\",\"balance\":\"0\","
                + "\"channel\":\"ch01\",\"mount\":\"0\",\"partyname\":\"g\",\"sex\":\"1\",\"sword\":\"9\",\"type\":\"1\",\"vip\":\"0\",\"roleCreateTime\":\"1\"}");
        // The role JSON's "name" reaches the collect request as "rolename".
        assertEquals("Hero", calls("/sdk/role/collect").get(0).get("rolename"));
        until(() -> calls("/sdk/user/online").stream().anyMatch(f -> "r1".equals(f.get("roleid"))));

        // The partial request comes first. The size check below proves it made no order, so the
        // one recorded order belongs to PAY.
        main.lnPay("{\"serverid\":\"s1\"}");
        main.lnPay(PAY);
        Map<String, String> order = calls("/sdk/pay/request").get(0);
        assertEquals("60 gems", order.get("order_name"));
        assertEquals("600", order.get("amount"));
        assertEquals("1", order.get("is_lnpay"));
        assertEquals(1, SdkServer.FUSION.get("/sdk/pay/request").size());
        // After the order is made, the payment screen is started.
        assertEquals("com.valrovan.official.activity.PyActivity", next().getComponent().getClassName());
        // CallbackHelper's results go to Unity through lnsdk_PayCallback. A failure arrives as
        // "code,message" and a success as "ok".
        CallbackHelper.onChargeFailure(-2, "cancelled");
        assertEquals("-2,cancelled", unity("lnsdk_PayCallback"));
        CallbackHelper.onChargeSuccess(new com.valrovan.sdk.vo.PayResult());
        assertEquals("ok", unity("lnsdk_PayCallback"));

        // the float menu leaves with the game screen and comes back with it
        controller.pause().stop();
        assertEquals(0, floats());
        controller.restart().start().resume();
        assertEquals(1, floats());
        // Switching account reports "logout" through the login callback. The next lnLogin then
        // goes to LoginActivity, not to the IndexActivity of the first login.
        main.lnSwitchAccount();
        assertEquals("logout", unity("lnsdk_loginSucessful"));
        main.lnLogin();
        assertEquals("com.valrovan.official.activity.LoginActivity", next().getComponent().getClassName());
    }

    /**
     * Counts the direct ImageView children of the content view, which is where the float menu is
     * expected as a single view.
     */
    private int floats() {
        android.view.ViewGroup content = main.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            n += content.getChildAt(i) instanceof android.widget.ImageView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loginClosedByTheFusionInit() {
        // With login checking off, lnLogin answers with error -102 and the notice text. The
        // finally block puts the setting back, because setUp does not reset it.
        SdkServer.SETTINGS.setProperty("sdk_check_login", "0");
        SdkServer.SETTINGS.setProperty("sdk_login_notice", "Down for maintenance");
        try {
            start();
            main.lnLogin();
            assertEquals("error,-102,Down for maintenance", unity("lnsdk_loginSucessful"));
        } finally {
            SdkServer.SETTINGS.setProperty("sdk_check_login", "1");
        }
    }

    @Test
    public void payNoticeComesBeforeTheOrder() {
        SdkServer.SETTINGS.setProperty("sdk_pay_notice", "Double gems today");
        start();
        main.lnPay(PAY);
        Intent notice = next();
        assertEquals(FusionNoticeDialogActivity.class.getName(), notice.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(FusionNoticeDialogActivity.class, notice).setup().get();
        assertEquals("Double gems today", ((TextView) dialog.findViewById(dialog.getResources()
                .getIdentifier("ln_bulletin_content_txt", "id", dialog.getPackageName()))).getText().toString());
        // While the notice dialog is open, no pay request has been made yet.
        assertTrue(SdkServer.FUSION.get("/sdk/pay/request") == null);
        // The screenshot button shows a toast and writes exactly one file under valrovan/save on
        // external storage.
        dialog.findViewById(dialog.getResources().getIdentifier("lnfusion_notice_screenshot_btn", "id", dialog.getPackageName())).performClick();
        assertEquals("已截图保存到相册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, new java.io.File(android.os.Environment.getExternalStorageDirectory(), "valrovan/save").list().length);
        dialog.findViewById(dialog.getResources().getIdentifier("lnfusion_notice_ok_btn", "id", dialog.getPackageName())).performClick();
        // Only after OK does the order go out, and PAY's appOrderId arrives as order_id.
        assertEquals("G1", calls("/sdk/pay/request").get(0).get("order_id"));
    }

    @Test
    public void quitWebPageAndAssistPlatforms() throws Exception {
        start();
        // lnQuit answers through lnsdkCallBack with "exit".
        main.lnQuit();
        assertEquals("exit", unity("lnsdkCallBack"));

        main.openWeb("http://127.0.0.1:18080/page/agreement");
        // Idling the main looper runs the posted work before next() looks for the started web
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        FloatWebViewActivity web = Robolectric.buildActivity(FloatWebViewActivity.class, next()).setup().get();
        // The JavaScript bridge is a private field, read by reflection so the test can call its
        // methods the way a page would.
        Field js = FloatWebViewActivity.class.getDeclaredField("js");
        js.setAccessible(true);
        ((FloatWebViewActivity.JavascriptListener) js.get(web)).setTitle("News");
        // The title change is posted to the main thread, so the looper must idle before the view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = web.findViewById(web.getResources().getIdentifier("ln_fusion_floatmenu_title", "id", web.getPackageName()));
        assertEquals("News", title.getText().toString());
        assertTrue(title.isShown());
        ((FloatWebViewActivity.JavascriptListener) js.get(web)).upload("camera", "onImage");
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = next();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data",
                android.graphics.Bitmap.createBitmap(800, 400, android.graphics.Bitmap.Config.ARGB_8888)));
        android.webkit.WebView view = web.findViewById(web.getResources()
                .getIdentifier("ln_fusion_floatmenu_webView", "id", web.getPackageName()));
        String loaded = shadowOf(view).getLastLoadedUrl();
        // The image reaches the page as a javascript: URL that calls the named function onImage.
        // Its argument must stay on one line inside the single quotes.
        assertTrue(loaded, loaded.startsWith("javascript:onImage('/9j/") && !loaded.contains("\n"));
        // a link loads once (by the activity, not again by the WebView); back goes to the first page, then closes
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:18080/page/next"));
        // With history present, the first back press only calls goBack once. The second back press
        // finishes the activity.
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // an assist platform that channel packaging would add answers through the compat listener
        AssistSdkManager.getInstance(main).setWrapper("demo", new ThirdAssistPlatformWrapper() {
            public String getTag() {
                return "demo";
            }

            public Object invokeMethod(Activity activity, String methodName, String params) {
                try {
                    return CallbackHandler.compatCallback("demo", "Share", methodName, new JSONObject(params));
                } catch (org.json.JSONException e) {
                    // invokeMethod cannot throw the checked JSONException, so it is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
        main.valrovanInvokeMethod("share", "{\"title\":\"hi\"}");
        // The call reaches the "demo" wrapper, whose compat callback sends Unity the method name
        // and the parsed params as one JSON.
        JSONObject json = new JSONObject(unity("lnsdkCallBackWithJson"));
        assertEquals("share", json.getString("methodName"));
        assertEquals("hi", json.getJSONObject("params").getString("title"));
    }

    @Test
    public void sdkExtras() {
        start();
        ValroVanSdk sdk = ValroVanSdk.getInstance(main);
        assertEquals("ch01", sdk.getChannelLabel(main));
        // A one-element array lets the anonymous listener store its result from the callback
        // thread. until then waits for it to be set.
        final String[] verify = new String[1];
        CallbackHandler.OnVerifiMobileListener l = new CallbackHandler.OnVerifiMobileListener() {
            public void onSuccess() {
                verify[0] = "bound";
            }

            public void onFailure(int code, String msg) {
                verify[0] = "not bound " + code;
            }
        };
        sdk.valroVanVerifiMobile(main, l);
        until(() -> verify[0] != null);
        // Before any login, the check fails with -104.
        assertEquals("not bound -104", verify[0]);
        guestLogin();
        // Consumes the login message, so the guest is logged in before the check runs again. That
        // guest then fails with -1.
        unity("lnsdk_loginSucessful");
        verify[0] = null;
        sdk.valroVanVerifiMobile(main, l);
        until(() -> verify[0] != null);
        assertEquals("not bound -1", verify[0]);
        sdk.valroVanBindPhone(main);
        // valroVanBindPhone starts BindActivity.
        assertEquals("com.valrovan.official.activity.BindActivity", next().getComponent().getClassName());
    }
}
