/*
 * Builds MainActivity under Robolectric and checks its toolbar: the title, and an info action that
 * opens a dialog showing the info_msg string. It then checks the three tabs and their order, and
 * that paging to the third one shows the bundled guide HTML in the WebView of a GuideFragment.
 */
package com.elderen.android.ar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ViewIds;
import app.ui.GuideFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void toolbarInfoDialogAndTheThreeTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(ViewIds.activity_main_toolbar);
        assertEquals("AR Books", toolbar.getTitle().toString());
        // performIdentifierAction returns true only when the item was handled, and the dialog it
        // opened is then read back as the latest dialog shown.
        assertTrue(toolbar.getMenu().performIdentifierAction(ViewIds.menu_main_info, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The text is compared against the string resource rather than a literal, so changing the
        // wording of info_msg does not break the test.
        assertEquals(activity.getString(app.resources.StringIds.info_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        TabLayout tabs = activity.findViewById(ViewIds.activity_main_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Books", tabs.getTabAt(0).getText());
        assertEquals("Targets", tabs.getTabAt(1).getText());
        assertEquals("Guide", tabs.getTabAt(2).getText());
    }

    @Test
    public void theGuideTabShowsTheBundledGuidePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(ViewIds.activity_main_viewpager);
        // Index 2 is the Guide tab; idling the main looper runs the pending page work before the
        // guide WebView is looked up.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("file:///android_asset/ARGuide/ARGuide.html",
                shadowOf((android.webkit.WebView) activity.findViewById(ViewIds.fragment_guide_webview)).getLastLoadedUrl());
        // The asset is also read directly, so a missing or emptied guide file fails here and not
        // just through the URL string.
        assertTrue(new String(activity.getAssets().open("ARGuide/ARGuide.html").readAllBytes()).contains("camera"));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GuideFragment));
    }
}
