/*
 * Tests ValrovanStatManager against StatServer, which is started before each test. It covers the
 * jobs in order with their callback codes, heartbeat and offline reports as the app enters and
 * leaves the front, argument checks that toast instead of calling back, and a login the server
 * refuses. The callback fills a blocking queue that next reads with a 10 s limit, so a missing
 * callback shows as null rather than a hang. Helpers set the process importance in the shadow
 * ActivityManager, poll a condition for about 5 s, and idle the main looper before reading a
 * toast.
 */
package com.valrovan.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.valrovan.standin.stat.StatServer;
import com.valrovan.stat.Service.ReportService;
import com.valrovan.stat.bean.InitData;
import com.valrovan.stat.util.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The stat SDK's jobs against the stand-in stat server, its heartbeat, its argument checks. */
@RunWith(RobolectricTestRunner.class)
public class ValrovanStatManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance hands every test the same manager, so each test calls init itself before using
     * it.
     */
    private final ValrovanStatManager stat = ValrovanStatManager.getInstance();
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final InterfaceCallback callback = new InterfaceCallback() {
        public void initCallback(int errcode) { results.add("init " + errcode); }
        public void setServerCallback(int errcode) { results.add("setServer " + errcode); }
        public void getServerCallback(Object list) { results.add("servers " + list); }
        public void loginCallback(int errCode) { results.add("login " + errCode); }
        public void payCallback(int errCode) { results.add("pay " + errCode); }
    };

    @Before
    public void start() throws Exception {
        StatServer.start();
    }

    private String next() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    private void init(String mode) throws InterruptedException {
        // Every init uses serverId 1, and the helper requires code 0 before it returns.
        stat.init(app, "1", mode, callback);
        assertEquals("init 0", next());
    }

    private StatServer.Session session() {
        return StatServer.session(InitData.getInstance().data.acshex);
    }

    private void inFront(boolean front) {
        // Only this one process is listed, so its importance alone decides whether the app counts
        // as in front.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms, up to 500 times (about 5 s), then asserts once more so that a timeout
        // fails on the condition's final value.
        for (int i = 0; !done.getAsBoolean() && i < 500; i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    private String toast() {
        // Idling runs posted main-thread work before the read. The reset means the next call
        // cannot see an old toast, and null means no toast was shown.
        shadowOf(Looper.getMainLooper()).idle();
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void jobsInOrderGetTheirResults() throws Exception {
        // In AFTER_LOGIN mode, login and loginServer are accepted; in DEFAULT_LOGIN they toast, as
        // argumentChecksToast shows.
        init(ValrovanAccountMode.AFTER_LOGIN);
        stat.login(app, "player1", callback);
        assertEquals("login 0", next());
        assertTrue(ValrovanStatManager.isLogin);
        stat.loginServer(app, "player1", "7", "S7", callback);
        // loginServer reports through loginCallback, hence a second "login 0".
        assertEquals("login 0", next());
        stat.setServerID(app, "S8", "8", callback);
        assertEquals("setServer 0", next());
        stat.getServerId(app, callback);
        String servers = next();
        // The list holds server 7 from loginServer and server 8 from setServerID, checked in that
        // order.
        assertTrue(servers, servers.contains("{serverId=7, serverName=S7}, {serverId=8, serverName=S8}"));
        // nanoTime makes the order id differ on every run.
        stat.pay(app, "player1", 600, "CNY", "alipay", "order-" + System.nanoTime(), callback);
        assertEquals("pay 0", next());
        // No toast was shown, so every job passed its argument checks.
        assertNull(toast());
    }

    @Test
    public void heartbeatWhileInFrontOfflineWhenItLeaves() throws Exception {
        init(ValrovanAccountMode.DEFAULT_LOGIN);
        inFront(true);
        stat.onResume(app);
        // Creating the service from the recorded start intent is what starts the heartbeat.
        ServiceController<ReportService> first = Robolectric.buildService(ReportService.class, shadowOf(app).getNextStartedService()).create();
        StatServer.Session s = session();
        waitFor(() -> s.heartbeats == 1 && s.online);

        inFront(false);
        stat.onStop(app);
        // With the app marked cached, onStop sends one offline report and stops the service.
        waitFor(() -> s.offlines == 1 && !s.online);
        assertNotNull(shadowOf(app).getNextStoppedService());

        // the timer finding the app no longer in front reports offline and stops the service
        ServiceController<ReportService> second = Robolectric.buildService(ReportService.class).create();
        // The second offline report comes from this new service alone, which is why offlines
        // becomes 2.
        waitFor(() -> s.offlines == 2);
        Thread.sleep(100);
        // The short sleep and the idle let the stop that follows the offline report be recorded
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStoppedService());
        // heartbeats is still 1, so the second service sent no heartbeat before reporting offline.
        assertEquals(1, s.heartbeats);
        // Both services are destroyed so that neither keeps running after this test.
        first.destroy();
        second.destroy();
    }

    @Test
    public void argumentChecksToast() throws Exception {
        init(ValrovanAccountMode.DEFAULT_LOGIN);
        stat.login(app, "player1", callback);
        // In DEFAULT_LOGIN mode, login and loginServer are refused with the same mode toast.
        assertEquals("登陆模式不正确", toast());
        stat.loginServer(app, "player1", "1", "S1", callback);
        assertEquals("登陆模式不正确", toast());

        init(ValrovanAccountMode.AFTER_LOGIN);
        // An empty account and an empty server id are refused by the argument check.
        stat.login(app, "", callback);
        assertEquals("参数错误", toast());
        stat.loginServer(app, "player1", "", "S1", callback);
        assertEquals("参数错误", toast());
        // setServerID checks an empty name, then a name over 10 characters (11 here), then an
        // empty id, each with its own toast.
        stat.setServerID(app, "", "1", callback);
        assertEquals("请输入服务器名称", toast());
        stat.setServerID(app, "12345678901", "1", callback);
        assertEquals("服务器名称超过10个字符", toast());
        stat.setServerID(app, "S1", "", callback);
        assertEquals("请输入服务器id", toast());
        // With valid arguments the call is still refused, because no login has succeeded in this
        // test.
        stat.setServerID(app, "S1", "1", callback);
        assertEquals("请先登陆", toast());
        stat.pay(app, "player1", 6, "CNY", "alipay", "o", callback);
        assertEquals("请先登陆", toast());

        // The shadow package info holds the app's manifest meta-data, so removing LN_CHANNEL and
        // then LN_APPID makes init toast about each one.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String channel = meta.getString("LN_CHANNEL");
        meta.remove("LN_CHANNEL");
        stat.init(app, "1", ValrovanAccountMode.AFTER_LOGIN, callback);
        assertEquals("channelId为空", toast());
        Object appId = meta.get("LN_APPID");
        meta.remove("LN_APPID");
        stat.init(app, "1", ValrovanAccountMode.AFTER_LOGIN, callback);
        assertEquals("appid为空", toast());
        // Both keys are put back, the app id as a String, so that later inits find them.
        meta.putString("LN_CHANNEL", channel);
        meta.putString("LN_APPID", String.valueOf(appId));
        // None of the refused calls above sent a callback, so the queue stays empty for 1 s.
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void loginRefusedLeavesPlayerLoggedOut() throws Exception {
        init(ValrovanAccountMode.AFTER_LOGIN);
        stat.login(app, "player1", callback);
        assertEquals("login 0", next());
        // a session the server no longer knows
        InitData.setInstance(JsonHelper.getInstance().fromJson(InitData.class, "{\"errcode\":0,\"data\":{\"acshex\":\"0000\"}}"));
        stat.login(app, "player1", callback);
        // The server answers 1003 for the unknown session, and isLogin drops back to false, so pay
        // is refused just as it is before login.
        assertEquals("login 1003", next());
        assertFalse(ValrovanStatManager.isLogin);
        stat.pay(app, "player1", 6, "CNY", "alipay", "o", callback);
        assertEquals("请先登陆", toast());
    }
}
