/*
 * Permission request outcome callback, with one method for granted and one for denied.
 */
package com.zalbezo.gp.permission;

/**
 * 权限申请结果回调
 */
public interface PermissionCallback {

	void onGranted();

	void onDenied();
}
