package com.zalbezo.gp.permission.checker;

/**
 * PermissionChecker implementation that declares no members of its own.
 */
public class DefaultPermissionChecker implements PermissionChecker {
}
