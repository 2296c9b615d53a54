/*
 * Runs on the main thread after ReportTimerTask posts it, stopping ReportService so that its
 * onDestroy cancels the report timer.
 */
package com.valrovan.stat.Service;

import android.content.Intent;

class StopServiceRunnable implements Runnable {

    final ReportTimerTask timerTask;

    StopServiceRunnable(ReportTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.service.getBaseContext().stopService(new Intent(timerTask.service.getBaseContext(), ReportService.class));
    }

}
