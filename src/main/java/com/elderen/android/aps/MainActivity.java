/*
 * Reuses SplashActivity unchanged, so launching it runs that permission check and hand-off.
 */
package com.elderen.android.aps;

import com.elderen.android.ar.Activities.SplashActivity;

public class MainActivity extends SplashActivity {

}
