package com.zalbezo.gp.permission.checker;

/**
 * Contract with no methods; implementations gain nothing from it.
 */
public interface PermissionChecker {
}
