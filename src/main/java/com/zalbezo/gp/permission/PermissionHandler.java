/*
 * Generic handler that requests permissions for a target of type T and reports the result through
 * a PermissionCallback.
 */
package com.zalbezo.gp.permission;

import android.content.Context;

public interface PermissionHandler<T> {
    void request(Context context, T t, PermissionCallback callback);
}
