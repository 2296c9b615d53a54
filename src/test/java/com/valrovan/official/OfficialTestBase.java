/*
 * Base for the official SDK tests, run under Robolectric. setUp starts SdkServer, restores its
 * default settings, clears the static singletons and context flags, and builds a bare game
 * activity. It also installs a user listener that turns each callback into a comma-joined string
 * in events. Tests then call ApiAgent, wait with until or event while the main looper is idled,
 * and take each started screen with open, which makes it the front activity that view, type and
 * click work on.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.standin.sdk.SdkServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives ApiAgent from a game activity and the official screens as a player would, against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class OfficialTestBase {
    /**
     * Callback log, newest last. Entries look like "failure,-104,msg" or
     * "success,account,unionUid,token", which event matches by prefix and tests split on commas.
     */
    protected final List<String> events = new ArrayList<>();
    protected final ApiAgent agent = new ApiAgent();
    protected Activity game;
    protected Activity front;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        // Puts back the default settings. Tests that change a setting rely on this to avoid
        // leaking it into the next test.
        SdkServer.SETTINGS.setProperty("login_notice", "");
        SdkServer.SETTINGS.setProperty("is_login", "true");
        SdkServer.SETTINGS.setProperty("login_sec", "3");
        for (String k : new String[]{"is_pay=true", "pay_notice=", "cert_type=0", "is_force_cert=0"}) {
            // Splits at the first '=' only, so "pay_notice=" gives the key pay_notice with an
            // empty value.
            SdkServer.SETTINGS.setProperty(k.split("=")[0], k.substring(k.indexOf('=') + 1));
        }
        // Nulls each listed static instance through reflection so none of their state carries from
        // one test into the next. "sdk." names sit under com.valrovan and the rest under
        // com.valrovan.official. ResourcesUtil keeps its instance in resourcesUtil and the others
        // in sInstance.
        for (String c : new String[]{"logic.UserManager", "dao.UserDaoDbImpl", "dao.UserDaoPrefImpl", "sdk.util.ResourcesUtil", "logic.FloatManager"}) {
            Class<?> k = Class.forName("com.valrovan." + (c.startsWith("sdk.") ? c : "official." + c));
            java.lang.reflect.Field f = k.getDeclaredField(c.endsWith("ResourcesUtil") ? "resourcesUtil" : "sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Must be empty at the start, because click waits for this list to drain and would
        // otherwise time out after 10 s.
        com.valrovan.official.oknet.OkHttpAsyncTask.httpTasks.clear(); // left by an earlier test's screens
        ValroVanContext.initStatus = 0;
        ValroVanContext.appInfo = null;
        ValroVanContext.isLogin = false;
        // The game is a plain Activity taken through its full lifecycle. It also serves as the
        // SDK's init context and is the front screen until open replaces it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        com.valrovan.sdk.common.FusionSdkContext.initContext = game;
        front = game;
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
            public void onLoginSuccess(String account, String unionUid, String token) {
                events.add("success," + account + "," + unionUid + "," + token);
            }

            public void onLoginFailure(int code, String msg) {
                events.add("failure," + code + "," + msg);
            }

            public void onLogout() {
                events.add("logout");
            }
        });
    }

    protected static AppInfo appInfo() {
        AppInfo info = new AppInfo();
        info.setAppId("1001");
        info.setAppSeceret("secret");
        info.setLanguage("zh");
        info.setAdVer("1");
        return info;
    }

    /** init, then login. */
    protected void initAndLogin() {
        agent.valroVanInit(game, appInfo(), new CallbackHelper.OnInitListener() {
            public void onSuccess() {
                events.add("init");
            }

            public void onFailure(int code, String msg) {
                events.add("init failure," + code + "," + msg);
            }
        });
        // Login waits for the init callback. If init fails, this wait fails with "timed out" after
        // 10 s.
        until(() -> events.contains("init"));
        agent.valroVanLogin(game);
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, which is where network replies and UI
        // posts land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(long ms) {
        // Advances the looper clock by ms and runs what falls due, which is how delayed closes are
        // reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls for up to 10 s of wall time. Between checks it idles the main looper so callbacks
     * posted by background threads run, and sleeps 5 ms so those threads can progress.
     */
    public static void until(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the last event starts with prefix. */
    protected String event(String prefix) {
        long end = System.currentTimeMillis() + 10000;
        // Only the newest event is checked. A matching event followed by any other one does not
        // count, and "init failure" never matches the prefix "failure".
        while (events.isEmpty() || !events.get(events.size() - 1).startsWith(prefix)) {
            if (System.currentTimeMillis() > end) {
                fail("expected " + prefix + " but got " + events);
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return events.get(events.size() - 1);
    }

    /** The next screen started, opened as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> cls) {
        // Takes the oldest pending start request off the queue, so screens must be opened in the
        // order they were started. A request for a different class fails the assertion.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        front = Robolectric.buildActivity(cls, i).setup().get();
        return (T) front;
    }

    protected View view(String id) {
        // A name that is not an id in the front screen's package fails the assertion, with the
        // name as its message.
        View v = front.findViewById(front.getResources().getIdentifier(id, "id", front.getPackageName()));
        assertNotNull(id, v);
        return v;
    }

    protected void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(String id) {
        view(id).performClick();
        // Waits until every HTTP task the click started has finished, so the next step sees their
        // results.
        until(com.valrovan.official.oknet.OkHttpAsyncTask.httpTasks::isEmpty);
    }

    /** init, login as a new guest from the index screen; the new account's notice opens. */
    protected String guestLogin() {
        initAndLogin();
        open(com.valrovan.official.activity.IndexActivity.class);
        click("ln4_index_guest_btn");
        // The account is the second comma-separated field of the success event.
        String account = event("success").split(",")[1];
        open(com.valrovan.official.activity.BindNoticeActivity.class);
        return account;
    }

    /** Acts as the web view's browser: loads url and runs the page's first valrovanJS call on the screen's bridge. */
    protected String runPage(String url) throws Exception {
        String html = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // Matches the first call in the page such as "valrovanJS.payCallback(-10)", giving the
        // method name "payCallback" and the argument -10. Negative numbers are allowed.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("valrovanJS\\.(\\w+)\\((-?\\d+)\\)").matcher(html);
        org.junit.Assert.assertTrue(html, m.find());
        Object js = shadowOf((android.webkit.WebView) view("ln4_webview_webview")).getJavascriptInterface("valrovanJS");
        // Calls that method by reflection on the object the screen registered with its web view
        // under valrovanJS, then idles so the screen reacts.
        js.getClass().getMethod(m.group(1), int.class).invoke(js, Integer.parseInt(m.group(2)));
        idle();
        return html;
    }

    protected String loadedUrl() {
        return shadowOf((android.webkit.WebView) view("ln4_webview_webview")).getLastLoadedUrl();
    }
}
