/*
 * Service that can only be started; it logs the server and uid extras on each start.
 */
package com.zalbezo.gp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalbezo.gp.utils.LogUtil;

/**
 * Eyou 会话服务：登录后带着区服、用户和 token 启动，SDK 销毁时停止
 */
public class EYOUService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            LogUtil.d("EYOUService start srv=" + intent.getStringExtra("serverId") + " uid=" + intent.getStringExtra("uid"));
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // startService call.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is ever handed out, so clients can only start the service, not bind to it.
        return null;
    }
}
