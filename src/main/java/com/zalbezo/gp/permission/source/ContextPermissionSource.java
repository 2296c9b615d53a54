/*
 * Answers permission checks by asking the wrapped Context whether the app holds a permission.
 */
package com.zalbezo.gp.permission.source;

import android.content.Context;
import android.content.pm.PackageManager;

public class ContextPermissionSource implements PermissionSource {
    private final Context context;

    public ContextPermissionSource(Context context) {
        this.context = context;
    }

    @Override
    public boolean isGranted(String permission) {
        // Context.checkSelfPermission exists from API 23; any result other than PERMISSION_GRANTED
        // gives false.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
