/*
 * Single-method lookup of whether a named permission is granted.
 */
package com.zalbezo.gp.permission.source;

public interface PermissionSource {
    boolean isGranted(String permission);
}
