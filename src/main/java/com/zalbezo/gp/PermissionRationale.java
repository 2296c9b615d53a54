/*
 * Asks the user, through a MaterialDialog whose title, message and buttons are string resources
 * looked up by name, whether to go on with a permission request, and reports the answer to the
 * callback. The requested permission list is saved through PermissionStore before the dialog
 * shows.
 */
package com.zalbezo.gp;

import android.content.Context;
import android.view.View;

import com.zalbezo.gp.permission.PermissionCallback;
import com.zalbezo.gp.permission.PermissionHandler;
import com.zalbezo.gp.permission.PermissionStore;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.utils.MResource;

import java.util.List;

public final class PermissionRationale implements PermissionHandler<List<String>> {
    /**
     * Kept in a field because the click listeners are built inside the same builder chain that
     * produces the dialog, so they read it at click time.
     */
    MaterialDialog dialog;

    @Override
    public void request(Context context, List<String> data, final PermissionCallback callback) {
        //保存这次调用所需要的权限列表
        PermissionStore.save(context, data);
        dialog = new MaterialDialog(context).setTitle(context.getString(MResource.getIdByName(context, "string", "permission_directions")))
                .setMessage(context.getString(MResource.getIdByName(context, "string", "permission_reason")))
                .setPositiveButton(context.getString(MResource.getIdByName(context, "string", "permission_resume")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The continue button dismisses before onGranted; the close button calls
                        // onDenied before dismissing.
                        dialog.dismiss();
                        callback.onGranted();
                    }
                }).setNegativeButton(context.getString(MResource.getIdByName(context, "string", "permission_close_txt")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDenied();
                        dialog.dismiss();

                    }
                });
        dialog.show();
    }
}
