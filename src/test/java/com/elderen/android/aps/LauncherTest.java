/*
 * Tests the aps MainActivity's permission gate for internet, storage writing and the camera. When
 * all are granted it starts the ar MainActivity and finishes. Otherwise it requests all three, and
 * a denial or an empty answer makes it finish without opening the next screen, with a toast shown
 * on denial.
 */
package com.elderen.android.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void grantedPermissionsOpenTheMainScreenAndFinish() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Two classes are named MainActivity, and the full name picks the ar one as the next
        // screen.
        assertEquals(com.elderen.android.ar.Activities.MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aMissingPermissionIsRequestedAndADenialShowsTheToastAndFinishes() {
        // Storage writing is not granted, so a request is raised.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // All three permissions are asked for, not only the missing one.
        assertEquals(3, request.requestedPermissions.length);

        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertEquals("You must accept all permissions to use this system.", ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void anEmptyAnswerCountsAsADenial() {
        // No permissions are granted in this test, so the launcher has to request them.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(launcher.isFinishing());
        Intent next;
        // Intents without a component are skipped, and no screen may be queued after them.
        do {
            next = shadowOf(launcher).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertNull(next);
    }
}
