/*
 * Checks, under Robolectric, how PermissionStore turns permission names into group labels and
 * writes them to shared preferences, and how PermissionManager.hasDenied reads grant state, which
 * the second test sets on the shadow application.
 */
package com.zalbezo.gp.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Permission groups, the stored list and the denied check. */
@RunWith(RobolectricTestRunner.class)
public class PermissionStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void groupsInOrderOnceEachAndSave() {
        // Seven permissions give four labels: the calendar pair and the storage pair each collapse
        // into one label at its first place, and INTERNET yields none.
        assertEquals(Arrays.asList("Camera", "Calendar", "Storage", "Phone"), PermissionStore.toPermissionGroups(app,
                Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE)));
        PermissionStore.save(app, Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
        // Stored as the names joined by commas without spaces, under key permissions in the
        // eyou_permission file.
        assertEquals("android.permission.CAMERA,android.permission.RECORD_AUDIO",
                app.getSharedPreferences("eyou_permission", 0).getString("permissions", null));
    }

    @Test
    public void deniedWhileAnyIsNotGranted() {
        // An empty list reports nothing denied.
        assertFalse(PermissionManager.hasDenied(app, Collections.<String>emptyList()));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(PermissionManager.hasDenied(app, Arrays.asList(Manifest.permission.CAMERA)));
        // RECORD_AUDIO alone, ungranted, makes it report a denial although CAMERA is granted.
        assertTrue(PermissionManager.hasDenied(app, Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
    }
}
