/*
 * Exercises, under Robolectric, the CommonActivity methods that Unity calls: battery, network
 * type, device id, permissions, notification token, meta-data, clipboard, brightness, the photo
 * and web intents, skipping the movie and the voice recogniser. Calls that Unity makes off the UI
 * thread are run on a thread named "UnityMain" through onUnityThread, and the main looper is idled
 * afterwards so that any work posted back to the UI thread has finished before the asserts.
 */
package com.valrovan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valrovan.photo.PhotoTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The calls Unity makes on its activity. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    /**
     * A fresh, fully set-up activity is built for each test by setUp.
     */
    private CommonActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
    }

    /**
     * Runs the call on a new thread named "UnityMain" and blocks on the FutureTask until it ends,
     * so an exception inside the call reaches the test as an ExecutionException.
     */
    private static Object onUnityThread(java.util.concurrent.Callable<Object> call) throws Exception {
        java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<Object>(call);
        new Thread(task, "UnityMain").start();
        return task.get();
    }

    @Test
    public void deviceCalls() throws Exception {
        // Level 30 of scale 60 is half charge, so the expected value is 30 * 100 / 60 = 50.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60);
        activity.sendBroadcast(battery);
        // The broadcast is delivered on the main looper, so it must be idled before the battery
        // value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, activity.GetBattteryValue());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi disconnected and mobile connected, the network type is expected to be 2.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, activity.GetNetWorkType());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
        // With no mobile entry and Wi-Fi still disconnected, the type falls back to 0.
        assertEquals(0, activity.GetNetWorkType());

        assertTrue(activity.getDeviceId_2().startsWith("99"));
        assertTrue(activity.checkPermission(android.Manifest.permission.INTERNET));
        assertFalse(activity.checkPermission(android.Manifest.permission.SEND_SMS));
        // The token must have 32 characters and must be the same on a second call, so it is
        // generated once and reused.
        String token = activity.GetNotificationToken();
        assertEquals(32, token.length());
        assertEquals(token, activity.GetNotificationToken());
        assertNotNull(activity.GetExternalPath());
    }

    @Test
    public void metaDataClipboardAndScreen() throws Exception {
        // The value comes from the manifest's application meta-data, and the one-argument form
        // throws when the key is missing while the two-argument form returns the default.
        assertEquals("com.valrovan.lmcq.MyApplication", activity.getMetaDataValue("LN_GAME_APPLICATION"));
        assertEquals("def", activity.getMetaDataValue("NO_SUCH_KEY", "def"));
        try {
            activity.getMetaDataValue("NO_SUCH_KEY");
            fail("a missing key without a default is an error");
        } catch (RuntimeException expected) {
        }

        // The copy is made from the Unity thread, and the clipboard is read back on the test
        // thread afterwards.
        onUnityThread(() -> {
            activity.copyTextToClipboard("邀请码 42");
            return null;
        });
        ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", cb.getPrimaryClip().getItemAt(0).getText().toString());

        onUnityThread(() -> {
            activity.setBrightness(0.25f);
            return null;
        });
        // Brightness goes through the window attributes on the UI thread, so the looper is idled
        // before reading screenBrightness.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);

        // takePhoto starts PhotoTools and passes the requested source in the "type" extra.
        activity.takePhoto("camera");
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoTools.class.getName(), photo.getComponent().getClassName());
        assertEquals("camera", photo.getStringExtra("type"));

        // openWeb hands the URL to an ACTION_VIEW intent unchanged.
        activity.openWeb("http://127.0.0.1/notice");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/notice", web.getDataString());
    }

    @Test
    public void movieTapSkips() {
        // A single tap made of DOWN then UP is checked: DOWN alone sets nothing, and UP sets
        // isSkipMp4, clears isMP4Playing and shows the "再次点击跳过剧情" toast.
        activity.startMovie();
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(activity.isSkipMp4);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(activity.isSkipMp4);
        assertFalse(activity.isMP4Playing);
        assertEquals("再次点击跳过剧情", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceGivesTheRecognisersAnswer() throws Exception {
        // Four bytes of audio are passed from the Unity thread, and the result is read only after
        // the main looper has run whatever the recogniser posted.
        onUnityThread(() -> {
            activity.startIFlyVoice(new byte[]{0, 64, 0, 64});
            return null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        String result = activity.ifly_getVoiceResult();
        // The result must name code 20001 and the byte count "4 字节", and the assert message prints
        // the whole result if it fails.
        assertTrue(result, result.contains("20001") && result.contains("4 字节"));
    }
}
