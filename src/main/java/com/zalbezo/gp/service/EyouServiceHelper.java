/*
 * Starts EYOUService with serverId, uid, token and ctext as string extras, either for the stored
 * activity or through the static overload.
 */
package com.zalbezo.gp.service;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动 EYOUService，带上登录信息
 */
public class EyouServiceHelper {
    private final Activity activity;

    public EyouServiceHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The argument order differs from the static overload: uid comes first here, serverId first
     * there.
     */
    public void start(String uid, String token, String serverId, String ctext) {
        start(activity, serverId, uid, token, ctext);
    }

    public static void start(Activity activity, String serverId, String uid, String token, String ctext) {
        Intent intent = new Intent(activity, EYOUService.class);
        intent.putExtra("serverId", serverId);
        intent.putExtra("uid", uid);
        intent.putExtra("token", token);
        intent.putExtra("ctext", ctext);
        activity.startService(intent);
    }
}
