/*
 * Shows a pay prompt on construction; its positive button sends server, role, user and ctext as
 * JSON to an OnMorePayListener. show attaches EyouSDK's onMorePayListener after the dialog is
 * already up, which works because the listener is read only at click time.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多支付方式：用户继续时把区服、角色和用户交给游戏
 */
public class MorePayDialog {
    private OnMorePayListener listener;

    public static void show(Activity activity, String serverId, String roleId, String sdkUid, String ctext) {
        // If EyouSDK's field is null, the button simply closes the dialog.
        new MorePayDialog(activity, serverId, roleId, sdkUid, ctext).setListener(EyouSDK.getInstance().onMorePayListener);
    }

    public MorePayDialog(Activity activity, final String serverId, final String roleId, final String sdkUid, final String ctext) {
        new AlertDialog.Builder(activity).setTitle("更多支付方式").setMessage("区服 " + serverId + "  角色 " + roleId)
                .setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) {
                            return;
                        }
                        try {
                            // A null argument drops its key from the JSON, because JSONObject.put
                            // removes a key given a null value.
                            listener.onMorePay(new JSONObject().put("serverId", serverId).put("roleId", roleId)
                                    .put("sdkUid", sdkUid).put("ctext", ctext).toString());
                        } catch (JSONException e) {
                            // The listener gets nothing on failure; the error is only logged.
                            LogUtil.d(e.toString());
                        }
                    }
                })
                .setNegativeButton("关闭", null).show();
    }

    public void setListener(OnMorePayListener listener) {
        this.listener = listener;
    }
}
