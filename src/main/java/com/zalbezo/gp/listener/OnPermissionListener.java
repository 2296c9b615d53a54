/*
 * Permission callback with a single success method and no failure method.
 */
package com.zalbezo.gp.listener;

/**
 * 权限回调
 */
public interface OnPermissionListener {
    void onSuccess();
}
