package com.zalbezo.gp.permission;

import android.content.Context;

import com.zalbezo.gp.permission.checker.DefaultPermissionChecker;
import com.zalbezo.gp.permission.checker.PermissionChecker;
import com.zalbezo.gp.permission.source.ContextPermissionSource;
import com.zalbezo.gp.permission.source.PermissionSource;

import java.util.List;

public class PermissionManager {

    private static final PermissionChecker checker = new DefaultPermissionChecker();

    /**
     * Creates a new permission request.
     *
     * @param context The application's {@link Context}.
     * @return A new permission request.
     */
    public static PermissionRequestHolder createRequest(Context context) {
        // Each call wraps the context in a new source, so requests share no state.
        return new PermissionRequestHolder(new ContextPermissionSource(context));
    }

    /**
     * Determines whether the given permissions are denied.
     *
     * @param context     The application's {@link Context}.
     * @param permissions The permissions to check.
     * @return {@code true} if any of the given permissions are denied, {@code false} otherwise.
     */
    public static boolean hasDenied(Context context, List<String> permissions) {
        // An empty list returns false, because no permission is found denied.
        return anyDenied(new ContextPermissionSource(context), permissions);
    }

    private static boolean anyDenied(PermissionSource source, List<String> permissions) {

        // Stops at the first permission that is not granted; later entries are never checked.
        for (String permission : permissions) {
            // If any of the permissions gets denied
            if (!source.isGranted(permission)) {
                return true;
            }
        }
        // No permissions denied
        return false;
    }
}
