/*
 * Launch screen that shows splash.png from the assets and then starts the activity whose class
 * name is stored in this activity's manifest meta-data under mainActivity. If the image loads, a
 * daemon Timer waits two seconds before jumping; if loading fails, it jumps at once. The jump
 * loads the class by name and closes the splash whether or not the start succeeded.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏启动页，显示游戏启动图
 */
public class SplashActivity extends Activity {

    /**
     * The meta-data value under this key must be a fully qualified activity class name.
     */
    private final static String META_KEY = "mainActivity";

    private ImageView mSplashImg;
    private SurfaceView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and view ids are looked up by name at run time instead of through R
        // constants.
        setContentView(getResources().getIdentifier("ln_splash_activity", "layout", getPackageName()));

        mSplashImg = (ImageView) findViewById(getResources().getIdentifier("ln_splash_img", "id", getPackageName()));
        try {
            InputStream in = getAssets().open("splash.png");
            Bitmap bmp = BitmapFactory.decodeStream(in);
            mSplashImg.setImageBitmap(bmp);
            in.close();
            // 显示启动图 2 秒后进入游戏
            jumpToGame(2000);
        } catch (Exception e) {
            e.printStackTrace();
            jumpToGame();
        }
    }

    /**
     * 跳转到游戏指定界面
     */
    public void jumpToGame() {
        try {
            PackageManager packageManager = getPackageManager();
            // GET_META_DATA is needed; without it, activityInfo.metaData is null.
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = activityInfo.metaData;
            String activityName = metaData.getString(META_KEY);

            Intent intent = new Intent();
            // Missing meta-data or an unknown class name both land in the catch, which shows a
            // toast; the splash still closes.
            intent.setClass(this, Class.forName(activityName));

            // Skips the launch if the splash is already finishing, for example after the user left
            // during the wait.
            if (!isFinishing()) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this, "No entry for game", Toast.LENGTH_SHORT).show();
        }

        close();
    }

    public void jumpToGame(long time) {
        final SplashActivity activity = this;
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the jump is moved onto the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.jumpToGame();
                        // jumpToGame has already called close, and close checks isFinishing, so
                        // this second call does nothing.
                        activity.close();
                    }
                });
            }
        };
        // A daemon timer thread does not keep the process alive.
        Timer timer = new Timer(true);
        timer.schedule(tt, time);
    }

    /**
     * 关闭界面
     */
    public void close() {
        if (!isFinishing()) {
            finish();
        }
    }
}
