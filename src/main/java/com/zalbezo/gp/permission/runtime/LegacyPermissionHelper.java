package com.zalbezo.gp.permission.runtime;

import com.zalbezo.gp.permission.PermissionRequestHolder;

/**
 * PermissionRequestHolder.RuntimeHelper implementation with no members of its own.
 */
public class LegacyPermissionHelper implements PermissionRequestHolder.RuntimeHelper {
}
