/*
 * Checks the start-up path under Robolectric. The manifest's application must be
 * CompatApplication, and it must log that it named MyApplication as the game application. The
 * launch intent must open SplashActivity, which has to show a decoded bitmap and then, once its
 * delay has passed, finish and start the game's MainActivity.
 */
package com.valrovan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.valrovan.application.CompatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The manifest's application starts the configured ones; the splash shows its image, then hands on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationThenSplashThenGameEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CompatApplication);
        boolean gameAppNamed = false;
        // The check only passes if some "ln-CompatApplication" log line carries the JSON fragment
        // "gameApp":"MyApplication"; the |= keeps a match once one is found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ln-CompatApplication")) {
            gameAppNamed |= item.msg.contains("\"gameApp\":\"MyApplication\"");
        }
        assertTrue(gameAppNamed);

        // The launch intent comes from the package manager, so this checks the manifest's launcher
        // entry and not just the class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The view id is looked up by resource name at run time rather than through R.
        ImageView img = splash.findViewById(splash.getResources().getIdentifier("ln_splash_img", "id", splash.getPackageName()));
        // The cast fails if the splash image is not a BitmapDrawable, and the null check fails if
        // no bitmap was decoded.
        assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());

        // The sleep uses real time so the splash's delayed hand-off is due; idling the main looper
        // then runs it. The test depends on that delay being shorter than 2.3 s.
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals("com.valrovan.lmcq.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
