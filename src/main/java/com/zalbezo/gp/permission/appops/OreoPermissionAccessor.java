package com.zalbezo.gp.permission.appops;

import com.zalbezo.gp.permission.PermissionRequestHolder;

/**
 * PermissionRequestHolder.AppOpsHelper implementation with no members of its own.
 */
public class OreoPermissionAccessor implements PermissionRequestHolder.AppOpsHelper {
}
