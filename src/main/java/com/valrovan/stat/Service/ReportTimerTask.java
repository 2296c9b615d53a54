package com.valrovan.stat.Service;

import android.os.Handler;
import android.os.Looper;

import com.valrovan.stat.request.ApiFacade;
import com.valrovan.stat.util.AppUtils;

import java.util.TimerTask;

class ReportTimerTask extends TimerTask {

    final ReportService service;

    ReportTimerTask(ReportService service) {
        this.service = service;
    }

    /**
     * Runs on the timer thread. When AppUtils reports background it sends offline and stops the
     * service, otherwise it sends online.
     */
    @Override
    public void run() {
        if (AppUtils.isAppInBackground(service)) {
            ApiFacade.getInstance().reportOffline(service);
            // stopService is posted to the main looper instead of being called from the timer
            // thread.
            new Handler(Looper.getMainLooper()).post(new StopServiceRunnable(this));
        } else {
            ApiFacade.getInstance().reportOnline(service);
        }
    }

}
