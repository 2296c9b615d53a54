/*
 * Holds one PermissionSource, set once at construction in a final field.
 */
package com.zalbezo.gp.permission.request;

import com.zalbezo.gp.permission.source.PermissionSource;

/**
 * 一次权限申请，查询权限状态用给定的来源
 */
public class PermissionRequest {
    private final PermissionSource source;

    public PermissionRequest(PermissionSource source) {
        this.source = source;
    }
}
