/*
 * Shows the server, role and account in a closable alert as soon as it is constructed; ctext is
 * not displayed.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 礼包界面
 */
public class GiftDialog {

    public GiftDialog(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        new AlertDialog.Builder(activity).setTitle("礼包").setMessage("区服 " + serverId + "  角色 " + roleId + "  账号 " + sdkUid)
                .setPositiveButton("关闭", null).show();
    }
}
