/*
 * Android service that, while started, runs ReportTimerTask on a daemon timer to send online
 * reports; destroying the service cancels the timer and so ends reporting.
 */
package com.valrovan.stat.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrovan.stat.util.SdkLog;

import java.util.Timer;
import java.util.TimerTask;

public class ReportService extends Service {

    Timer timer;
    TimerTask reportTask;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only through start and
        // stop.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer(true);
        reportTask = new ReportTimerTask(this);
        // First run 1 s after creation, then every 120000 ms (2 minutes) until the timer is
        // cancelled.
        timer.schedule(reportTask, 1 * 1000, 2 * 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        SdkLog.debug(SdkLog.TAG, "reportService onDestroy-----------");
    }
}
