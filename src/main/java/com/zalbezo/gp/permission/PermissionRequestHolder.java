/*
 * Wraps a PermissionSource and turns it into a PermissionRequest. When the class loads, it also
 * picks one app-ops helper and one runtime-permission helper by the device's API level.
 */
package com.zalbezo.gp.permission;

import android.os.Build;

import com.zalbezo.gp.permission.appops.OreoPermissionAccessor;
import com.zalbezo.gp.permission.appops.PreOreoPermissionAccessor;
import com.zalbezo.gp.permission.runtime.LegacyPermissionHelper;
import com.zalbezo.gp.permission.runtime.MarshmallowPermissionHelper;
import com.zalbezo.gp.permission.request.PermissionRequest;
import com.zalbezo.gp.permission.source.PermissionSource;

public class PermissionRequestHolder {

    private static final AppOpsHelper appOpsHelper;
    private static final RuntimeHelper runtimeHelper;
    static {
        // API 26 (O) and later get the Oreo accessor, and earlier levels get the pre-Oreo one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appOpsHelper = new OreoPermissionAccessor();
        } else {
            appOpsHelper = new PreOreoPermissionAccessor();
        }
        // The runtime helper splits at API 23 (M), the level where runtime permission requests
        // were introduced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            runtimeHelper = new MarshmallowPermissionHelper();
        } else {
            runtimeHelper = new LegacyPermissionHelper();
        }
    }

    /**
     * 权限信息
     */
    private PermissionSource source;

    PermissionRequestHolder(PermissionSource source) {
        this.source = source;
    }

    /**
     * Each call builds a new PermissionRequest over the same source.
     */
    public PermissionRequest toPermissionRequest() {
        return new PermissionRequest(source);
    }

    public interface AppOpsHelper {

    }

    public interface RuntimeHelper {

    }
}
