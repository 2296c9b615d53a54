/*
 * Drives the fusion SDK's background jobs started by MainActivity's setup against the local
 * SdkServer: full, diff, patch and browser updates, the update check, online-time reporting and
 * daily limits, error-log upload and the channel read from the package comment. setUp writes the
 * default SETTINGS, clears the recorded requests (FUSION) and Range headers (RANGES), and nulls
 * the SDK's static singletons and context fields through reflection, so each MainActivity inits
 * from scratch. Each test calls start with its own setting overrides, then follows started
 * activities with next and open and waits on conditions with until.
 */
package com.valrovan.lmcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valrovan.official.OfficialTestBase.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.valrovan.activity.CompatUpdateDialogActivity;
import com.valrovan.activity.DiffUpdateDialogActivity;
import com.valrovan.activity.UpdateDialogActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.AppUpdateManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.standin.sdk.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The fusion SDK's background jobs from MainActivity's init, against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FusionJobsTest {
    /**
     * Each entry is "key=value" and is split at its first '='; "sdk_pay_notice=" and "update_md5="
     * set empty values.
     */
    private static final String[] SETTINGS = {"sdk_is_update=0", "sdk_is_log=0", "sdk_alive=300", "sdk_is_anti_addiction=0",
            "sdk_pay_notice=", "update_type=0", "update_force=0", "update_confirm=1", "update_md5=", "force_cert_status=2"};
    private MainActivity main;
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        for (String s : SETTINGS) {
            SdkServer.SETTINGS.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        }
        SdkServer.FUSION.clear();
        SdkServer.RANGES.clear();
        // Each name is split at its last dot into a class under "com.valrovan." and a static
        // field; for example, "sdk.open.ValroVanSdk.sInstance" becomes class
        // com.valrovan.sdk.open.ValroVanSdk and field sInstance. set(null, null) then clears the
        // static field.
        for (String c : new String[]{"sdk.open.ValroVanSdk.sInstance", "sdk.util.ResourcesUtil.resourcesUtil", "sdk.logic.AssistSdkManager.sInstance",
                "sdk.logic.AppCompatUpdateManager.sInstance", "sdk.logic.AppUpdateManager.sInstance", "sdk.logic.CommentManager.sInstance",
                "official.logic.UserManager.sInstance", "official.logic.FloatManager.sInstance", "official.dao.UserDaoDbImpl.sInstance",
                "official.dao.UserDaoPrefImpl.sInstance", "official.util.AndroidUtil.sSourceMd5"}) {
            Field f = Class.forName("com.valrovan." + c.substring(0, c.lastIndexOf('.'))).getDeclaredField(c.substring(c.lastIndexOf('.') + 1));
            f.setAccessible(true);
            f.set(null, null);
        }
        FusionSdkContext.initContext = null;
        FusionSdkContext.initResult = null;
        FusionSdkContext.checkCompatUpdateRsp = null;
        FusionSdkContext.checkUpdateRsp = null;
        FusionSdkContext.checkDiffUpdateRsp = null;
        ValroVanContext.initStatus = 0;
        ValroVanContext.isLogin = false;
        // An online-time task left running by an earlier test would go on posting reports, so it
        // is stopped before the next MainActivity starts.
        OnlineTimeTask.exit();
        // Messages sent to Unity by an earlier test are cleared, so they cannot be mistaken for
        // this test's.
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        OnlineTimeTask.exit();
        // the test classes that run next in this JVM find the server's defaults and no update pending
        for (String s : SETTINGS) {
            SdkServer.SETTINGS.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        }
        FusionSdkContext.checkCompatUpdateRsp = null;
    }

    /**
     * The overrides are applied before the activity is built because init reads SETTINGS from the
     * server, and the method returns only once FusionSdkContext reports a successful init.
     */
    private void start(String... settings) {
        for (String s : settings) {
            SdkServer.SETTINGS.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        until(() -> FusionSdkContext.isInitSucc());
    }

    /**
     * Lets at least ms of wall-clock time pass by waiting through until on a time condition.
     */
    private static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * Waits until some activity has been started, then removes it from the queue, so each call
     * consumes exactly one started intent.
     */
    private Intent next() {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets the expected class before building and setting up that
     * activity from it.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static android.view.View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static void waitState(int state) {
        until(() -> AppCompatUpdateManager.getInstance().getState() == state);
    }

    /**
     * Downloads are checked under external storage in "valrovan/update", named by MD5 with
     * .source, .downloading or .apk suffixes.
     */
    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "valrovan/update/" + name);
    }

    /**
     * Pointing sourceDir at a copy of a server file makes the code that reads the installed APK
     * read this one; the diff update merges its patch against it.
     */
    private File installed(String file) throws Exception {
        File f = new File(app.getCacheDir(), "installed.apk");
        Files.write(f.toPath(), SdkServer.file(file));
        app.getApplicationInfo().sourceDir = f.getPath();
        return f;
    }

    @Test
    public void forcedFullUpdateConfirmedDownloadedThenInstalledBeforeLogin() {
        // update_type 3 is the full APK update, and update_force 1 makes it a forced one.
        start("sdk_is_update=1", "update_type=3", "update_force=1");
        CompatUpdateDialogActivity confirm = open(CompatUpdateDialogActivity.class, next());
        assertEquals("新版本", ((TextView) view(confirm, "lnfusion_update_title_txt")).getText().toString());
        assertEquals("退出游戏", ((TextView) view(confirm, "lnfusion_update_no_btn")).getText().toString());
        // a forced update holds login: nothing but the confirm dialog while it waits
        main.lnLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The yes button starts the download, and the test waits until the compat manager reaches
        // STATE_COMPLETE.
        view(confirm, "lnfusion_update_yes_btn").performClick();
        waitState(AppCompatUpdateManager.STATE_COMPLETE);
        String md5 = SdkServer.md5(SdkServer.file("full.apk"));
        // then the install dialog comes instead of the login screen
        main.lnLogin();
        CompatUpdateDialogActivity install = open(CompatUpdateDialogActivity.class, next());
        view(install, "lnfusion_update_yes_btn").performClick();
        Intent view = next();
        // The install intent must open the saved file named by the full APK's MD5, that file's
        // content must match the MD5, and nothing else may be started after it.
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(saved(md5 + ".apk"), new File(view.getData().getPath()));
        assertEquals(md5, com.valrovan.sdk.util.Md5Util.getMd5(new File(view.getData().getPath())));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void fullDownloadResumesFromTheBreakPoint() throws Exception {
        byte[] full = SdkServer.file("full.apk");
        String md5 = SdkServer.md5(full);
        saved("").mkdirs();
        // The first 30000 bytes are written as .source and the break point 30000 is written as a
        // long, as if an earlier download had stopped there.
        Files.write(saved(md5 + ".source").toPath(), java.util.Arrays.copyOf(full, 30000));
        try (RandomAccessFile breakPoint = new RandomAccessFile(saved(md5 + ".downloading"), "rw")) {
            breakPoint.writeLong(30000);
        }
        // update_confirm 0 starts the download without a confirm dialog.
        start("sdk_is_update=1", "update_type=3", "update_confirm=0");
        waitState(AppCompatUpdateManager.STATE_COMPLETE);
        // The resumed request starts 10240 bytes before the break point: 30000 - 10240 = 19760, so
        // the server must have seen exactly one Range of "bytes=19760-".
        assertEquals("[bytes=" + (30000 - 10240) + "-]", SdkServer.RANGES.toString());
        assertEquals(md5, com.valrovan.sdk.util.Md5Util.getMd5(saved(md5 + ".apk")));
        // The break-point file is deleted once the download completes.
        assertFalse(saved(md5 + ".downloading").exists());
    }

    @Test
    public void fullDownloadGoesOnWhenTheBreakPointFileCantBeOpened() {
        String md5 = SdkServer.md5(SdkServer.file("full.apk"));
        // A directory at the break-point path cannot be opened as a file, and the download must
        // still complete from the start.
        assertTrue(saved(md5 + ".downloading").mkdirs());
        start("sdk_is_update=1", "update_type=3", "update_confirm=0");
        waitState(AppCompatUpdateManager.STATE_COMPLETE);
        assertEquals(md5, com.valrovan.sdk.util.Md5Util.getMd5(saved(md5 + ".apk")));
    }

    @Test
    public void badMd5IsRefusedAndRetryAsksAgain() {
        // A forced update whose expected MD5 matches no file, so the finished download is
        // rejected.
        start("sdk_is_update=1", "update_type=3", "update_force=1", "update_md5=0123456789abcdef0123456789abcdef");
        view(open(CompatUpdateDialogActivity.class, next()), "lnfusion_update_yes_btn").performClick();
        waitState(AppCompatUpdateManager.STATE_MD5_FAIL);
        // On a failed check, both the partial .source and the .apk for that MD5 must be deleted.
        assertFalse(saved("0123456789abcdef0123456789abcdef.source").exists());
        assertFalse(saved("0123456789abcdef0123456789abcdef.apk").exists());
        // Login on a failed update shows the fail dialog with "文件校验失败", and its yes button brings
        // the confirm dialog back with "立即更新".
        main.lnLogin();
        CompatUpdateDialogActivity failed = open(CompatUpdateDialogActivity.class, next());
        assertEquals("文件校验失败", ((TextView) view(failed, "lnfusion_update_notice_txt")).getText().toString());
        view(failed, "lnfusion_update_yes_btn").performClick();
        CompatUpdateDialogActivity confirm = open(CompatUpdateDialogActivity.class, next());
        assertEquals("立即更新", ((TextView) view(confirm, "lnfusion_update_yes_btn")).getText().toString());
    }

    @Test
    public void diffMergedNativelyAndOptionalUpdateLetsLoginThrough() throws Exception {
        installed("old.apk");
        // update_type 2 is the diff update: the patch is merged with the installed old.apk, and
        // the result must equal new.apk.
        start("sdk_is_update=1", "update_type=2", "update_confirm=0");
        waitState(AppCompatUpdateManager.STATE_COMPLETE);
        // The merged file is named by the patch's MD5, not by the MD5 of the resulting APK.
        File merged = saved(SdkServer.md5(SdkServer.file("update.patch")) + ".apk");
        assertEquals(SdkServer.md5(SdkServer.file("new.apk")), com.valrovan.sdk.util.Md5Util.getMd5(merged));
        // The update is not forced, so login goes on to IndexActivity.
        main.lnLogin();
        assertEquals("com.valrovan.official.activity.IndexActivity", next().getComponent().getClassName());
    }

    @Test
    public void patchLoadedThenForcedLoginRestarts() {
        // update_type 1 stages a patch in the files dir as "lnpatch/lnpatch-1.0.0-9.apk"; because
        // it is forced, login shows the restart toast and opens nothing.
        start("sdk_is_update=1", "update_type=1", "update_force=1", "update_confirm=0");
        waitState(AppCompatUpdateManager.STATE_COMPLETE);
        assertTrue(new File(app.getFilesDir(), "lnpatch/lnpatch-1.0.0-9.apk").exists());
        main.lnLogin();
        assertEquals("更新完成，即将重启游戏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void browserUpdateOpensTheFullUrl() {
        // update_type 4 sends the yes button to the browser with the full APK's URL.
        start("sdk_is_update=1", "update_type=4");
        CompatUpdateDialogActivity confirm = open(CompatUpdateDialogActivity.class, next());
        view(confirm, "lnfusion_update_yes_btn").performClick();
        assertEquals(SdkServer.URL + "/files/full.apk", next().getDataString());
    }

    @Test
    public void checkUpdateShowsTheNoticeThenTheDiffMerge() throws Exception {
        start("sdk_is_update=1", "update_type=3");
        // The confirm dialog that init starts is consumed here, so the next intent read comes from
        // checkUpdate.
        next();
        AppUpdateManager.getInstance().checkUpdate(main);
        UpdateDialogActivity notice = open(UpdateDialogActivity.class, next());
        view(notice, "lnfusion_notice_ok_btn").performClick();
        assertEquals(SdkServer.URL + "/files/full.apk", next().getDataString());

        installed("old.apk");
        // Setting the init result to a diff update makes the second checkUpdate show the diff
        // dialog, whose OK button downloads, merges and offers the new APK for install.
        FusionSdkContext.initResult.setUpdate(false);
        FusionSdkContext.initResult.setDiffUpdate(true);
        AppUpdateManager.getInstance().checkUpdate(main);
        DiffUpdateDialogActivity diff = open(DiffUpdateDialogActivity.class, next());
        view(diff, "lnfusion_diffupdate_ok_btn").performClick();
        Intent install = next();
        assertEquals(SdkServer.md5(SdkServer.file("new.apk")), com.valrovan.sdk.util.Md5Util.getMd5(new File(install.getData().getPath())));
        // a later dialog's button downloads and merges again
        AppUpdateManager.getInstance().showDiffUpdate(main, false);
        view(open(DiffUpdateDialogActivity.class, next()), "lnfusion_diffupdate_ok_btn").performClick();
        assertEquals(SdkServer.md5(SdkServer.file("new.apk")), com.valrovan.sdk.util.Md5Util.getMd5(new File(next().getData().getPath())));
    }

    @Test
    public void failedChecksEndInNoUpdate() {
        start("sdk_is_update=1");
        java.util.List<Integer> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The update callback records each state it reports; every check route answers 500, so
        // each checkUpdate must report state 4 exactly once, first for the full check and then for
        // the diff check.
        AppUpdateManager.getInstance().setUpdateCallback(states::add);
        SdkServer.Handler update = SdkServer.ROUTES.get("/sdk/check/update"), diff = SdkServer.ROUTES.get("/sdk/check/diff");
        SdkServer.ROUTES.put("/sdk/check/update", f -> {
            throw new SdkServer.Refused(500, "busy");
        });
        SdkServer.ROUTES.put("/sdk/check/diff", SdkServer.ROUTES.get("/sdk/check/update"));
        try {
            AppUpdateManager.getInstance().checkUpdate(main);
            until(() -> states.size() == 1);
            FusionSdkContext.initResult.setUpdate(false);
            FusionSdkContext.initResult.setDiffUpdate(true);
            AppUpdateManager.getInstance().checkUpdate(main);
            until(() -> states.size() == 2);
            assertEquals("[4, 4]", states.toString());
        } finally {
            // ROUTES is shared with later tests, so the real handlers are put back even when an
            // assert fails.
            SdkServer.ROUTES.put("/sdk/check/update", update);
            SdkServer.ROUTES.put("/sdk/check/diff", diff);
        }
    }

    @Test
    public void onlineTimePausedInTheBackgroundAndDailyLimits() throws Exception {
        // sdk_alive 1 makes the online reports frequent, and anti-addiction turns on the
        // daily-time dialogs checked below.
        start("sdk_alive=1", "sdk_is_anti_addiction=1");
        main.lnLogin();
        Activity index = open(com.valrovan.official.activity.IndexActivity.class, next());
        view(index, "ln4_index_guest_btn").performClick();
        until(() -> SdkServer.FUSION.containsKey("/sdk/user/online"));
        // The 300 ms wait lets a report already in flight land; after that, no report may arrive
        // during 1800 ms in the background, and reports must restart after resume.
        controller.pause();
        idleFor(300);
        int reports = SdkServer.FUSION.get("/sdk/user/online").size();
        idleFor(1800);
        assertEquals(reports, SdkServer.FUSION.get("/sdk/user/online").size());
        controller.resume();
        until(() -> SdkServer.FUSION.get("/sdk/user/online").size() > reports);

        // Online time is kept in "time_record" under today's date, in seconds.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        android.content.SharedPreferences time = app.getSharedPreferences("time_record", 0);
        for (String status : new String[]{"0", "1", "2"}) {
            ValroVanContext.certResult = CertResult.parseResult("0", SdkServer.URL + "/page/cert", "0", status);
            for (int minutes : new int[]{180, 300}) {
                // Each limit is primed one second short, such as 180 * 60 - 1 = 10799 seconds, so
                // the next tick crosses it. Status "2" gets no dialog, only a growing count, while
                // the other statuses must show a dialog that names the minutes.
                time.edit().clear().putLong(day, minutes * 60 - 1).commit();
                until(() -> status.equals("2") ? time.getLong(day, 0) > minutes * 60 - 1
                        : ShadowAlertDialog.getLatestAlertDialog() != null);
                if (!status.equals("2")) {
                    AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                    assertTrue(shadowOf(d).getMessage().toString().contains(minutes + "分钟"));
                    // status 0 (not certified) is offered the real-name page at 180 minutes
                    assertEquals(status.equals("0") && minutes == 180,
                            d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("前往实名认证"));
                    d.dismiss();
                    // The shadow is reset so that the next round waits for a new dialog instead of
                    // finding this one.
                    ShadowAlertDialog.reset();
                }
            }
        }
    }

    @Test
    public void logoutInTheBackgroundEndsTheTask() {
        start();
        java.util.List<Long> reports = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A task with a 300 interval is started directly, and its reports are collected through
        // the callback.
        OnlineTimeTask.start(main, 300, reports::add);
        controller.pause();
        OnlineTimeTask.exit();
        // the task ends with its last report
        until(() -> reports.size() == 1);
    }

    @Test
    public void errorLogKeptAtLevel2AndUploadedAfterTheNextInit() {
        // Log level 2 keeps errors in the "fusion_error_log" preferences; building the exception
        // is enough to record it.
        start("sdk_is_log=2");
        new HttpAccessException(-101, "bad json", new IllegalStateException("boom"));
        assertEquals(1, app.getSharedPreferences("fusion_error_log", 0).getAll().size());
        // of the network errors, only those of the listed calls are kept
        new HttpAccessException(-103, "无法连接服务器", SdkServer.URL + "/sdk/pay/request", new java.io.IOException("refused"));
        new HttpAccessException(-103, "无法连接服务器", SdkServer.URL + "/sdk/role/collect", new java.io.IOException("refused"));
        // The kept entries are JSON text, so escaped slashes are undone before URLs are searched
        // for.
        String kept = app.getSharedPreferences("fusion_error_log", 0).getAll().values().toString().replace("\\/", "/");
        assertTrue(kept.contains("/sdk/pay/request"));
        assertFalse(kept.contains("/sdk/role/collect"));
        // The activity is destroyed and the statics are reset, and a new init must upload the kept
        // log to "/sdk/report/bug" and then empty the preferences.
        controller.pause().stop().destroy();
        try {
            setUp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        start("sdk_is_log=2");
        until(() -> app.getSharedPreferences("fusion_error_log", 0).getAll().isEmpty());
        assertTrue(SdkServer.FUSION.get("/sdk/report/bug").stream().anyMatch(bug -> bug.get("content").contains("boom")));
    }

    @Test
    public void channelFromThePackageCommentAndActivation() throws Exception {
        // The channel data goes into the zip comment as "\0@ln{" + content + "}", then the content
        // length as a single char, then "@ln"; this content is 62 characters long, so the char has
        // value 62.
        String content = "\"ln_channel\":\"ch77\",\"ln_fusion_ver\":\"31\",\"ln_fusion_adver\":\"2\"";
        File apk = new File(app.getCacheDir(), "repacked.apk");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
            zip.setComment("\0@ln{" + content + "}" + (char) content.length() + "@ln");
        }
        // Pointing sourceDir at the repacked zip makes the SDK read its comment as the installed
        // package's.
        app.getApplicationInfo().sourceDir = apk.getPath();
        start();
        assertEquals("ch77", ValroVanSdk.getInstance(main).getChannelLabel(main));
        until(() -> SdkServer.FUSION.containsKey("/sdk/app/logo"));
        // The "ln_fusion_adver" value must reach the server as the "adver" parameter of the first
        // "/sdk/app/logo" request.
        assertEquals("2", SdkServer.FUSION.get("/sdk/app/logo").get(0).get("adver"));
    }
}
