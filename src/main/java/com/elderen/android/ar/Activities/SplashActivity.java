/*
 * Acts as a launch gate: it moves on to this package's MainActivity only when the internet,
 * external-storage write and camera permissions are all granted, and otherwise requests them and
 * waits. onCreate calls checkPermissions. A result granting every entry makes
 * onRequestPermissionsResult run the same check again, and any denial closes the activity.
 */
package com.elderen.android.ar.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SplashActivity extends AppCompatActivity {
    /**
     * This is the order of the request; grantResults comes back in the same order, though the
     * handler only checks that every entry is granted.
     */
    private final String [] permissions={ Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
    private void checkPermissions() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) ==  PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==  PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==  PackageManager.PERMISSION_GRANTED) {

            Intent mainActivity = new Intent(this, MainActivity.class);
            startActivity(mainActivity);

            // Finishing removes the splash from the back stack, so pressing back in MainActivity
            // does not return here.
            finish();

        } else {
            ActivityCompat.requestPermissions(this, permissions, 0);
            // the user's answer arrives in onRequestPermissionsResult
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 0: {
                // An empty result array, as delivered when the request is interrupted, counts as a
                // denial because allGranted starts false.
                boolean allGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    checkPermissions();
                } else {
                    Toast.makeText(this, "You must accept all permissions to use this system.", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
        }
    }
}
