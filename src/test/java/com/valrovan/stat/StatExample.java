/*
 * Drives ValrovanStatManager through init, server queries, logins, server changes, a payment and
 * the heartbeat against StatServer, printing each result in call order. After each job, show idles
 * the main looper and prints the latest toast if there is one; otherwise it waits up to 10 s for
 * the next callback string from the queue. For the heartbeat, the service that onResume asked for
 * is created by hand, and the process is marked cached before onStop. The server's session is
 * found by the acshex that init stored in InitData.
 */
package com.valrovan.stat;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Looper;
import android.os.Process;

import com.valrovan.standin.stat.StatServer;
import com.valrovan.stat.Service.ReportService;
import com.valrovan.stat.bean.InitData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Example of the stat SDK (README: ./start.sh com.valrovan.stat.StatExample): its jobs in order against the
 * stand-in stat server, printing each InterfaceCallback result, toast and the server's view of the heartbeat.
 * Robolectric is its Android; where Android would act (start the service asked for, the app leaving the
 * front), the example does it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatExample {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A blocking queue lets show wait, with a timeout, for callbacks that arrive after the job
     * call has returned.
     */
    final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
    final InterfaceCallback callback = new InterfaceCallback() {
        public void initCallback(int errcode) { results.add("initCallback " + errcode); }
        public void setServerCallback(int errcode) { results.add("setServerCallback " + errcode); }
        public void getServerCallback(Object list) { results.add("getServerCallback " + list); }
        public void loginCallback(int errCode) { results.add("loginCallback " + errCode); }
        public void payCallback(int errCode) { results.add("payCallback " + errCode); }
    };

    void show(String call) throws InterruptedException {
        // Idling first runs work posted to the main thread, so a toast shown from posted work is
        // already visible when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        // When a toast was shown the queue is not polled, so a callback that also arrived is
        // printed by the next show instead.
        String result = toast != null ? "toast " + toast : results.poll(10, TimeUnit.SECONDS);
        System.out.println(call + " -> " + result);
    }

    void heartbeat(String when) {
        // The lookup uses the acshex saved by init, so it works only after a successful init.
        StatServer.Session s = StatServer.session(InitData.getInstance().data.acshex);
        System.out.println(when + " -> server: online=" + s.online + " heartbeats=" + s.heartbeats);
    }

    @Test
    public void run() throws Exception {
        StatServer.start();
        ValrovanStatManager stat = ValrovanStatManager.getInstance();
        stat.init(app, "1", ValrovanAccountMode.AFTER_LOGIN, callback);
        show("init(serverId 1, afterLogin)");
        stat.getServerId(app, callback);
        show("getServerId");
        stat.login(app, "player1", callback);
        show("login(player1)");
        stat.loginServer(app, "player1", "1", "S1", callback);
        show("loginServer(player1, 1, S1)");
        // The 15-character name is over the 10-character limit that setServerID checks (an
        // 11-character name toasts in ValrovanStatManagerTest), so this call prints a toast. The
        // call with S2 that follows then sets the server.
        stat.setServerID(app, "Server-Two-Long", "2", callback);
        show("setServerID(Server-Two-Long, 2)");
        stat.setServerID(app, "S2", "2", callback);
        show("setServerID(S2, 2)");
        stat.getServerId(app, callback);
        show("getServerId");
        stat.pay(app, "player1", 600, "CNY", "alipay", "order-1", callback);
        show("pay(player1, 600 CNY, order-1)");

        stat.onResume(app);
        // Robolectric only records a startService call. Building the service from that recorded
        // intent and calling create is what runs it.
        Robolectric.buildService(ReportService.class, shadowOf(app).getNextStartedService()).create();
        // The sleep uses real time, giving the service's timer a chance to reach the server before
        // the session is printed.
        Thread.sleep(2000);
        heartbeat("onResume, 2 s in front");
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // This is the only process listed, and it is marked IMPORTANCE_CACHED, so onStop sees the
        // app as no longer in front.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        stat.onStop(app);
        Thread.sleep(1000);
        heartbeat("left the front, onStop");
        // The result of loginOut is not printed.
        stat.loginOut(app);
    }
}
