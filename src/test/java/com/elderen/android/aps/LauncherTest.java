package com.elderen.android.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void grantedPermissionsOpenTheMainScreen() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(com.elderen.android.ar.Activities.MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        Robolectric.buildActivity(com.elderen.android.ar.Activities.MainActivity.class, next).setup();
    }
}
