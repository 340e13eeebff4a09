/*
 * Sets up the main screen: a toolbar whose info item opens a dialog, and a ViewPager filled by
 * MainPagerAdapter, with tabs bound to it.
 */
package com.elderen.android.ar.Activities;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.book.adapter.MainPagerAdapter;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main);

        // On any API level above GINGERBREAD, replaces the calling thread's StrictMode policy with
        // one that permits everything. Disk or network work started on the main thread is then not
        // flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Toolbar toolbar = findViewById(ViewIds.activity_main_toolbar);
        toolbar.setTitle(getTitle());
        toolbar.inflateMenu(LayoutIds.main);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the info item is consumed. Returning false for any other item leaves it to
                // the default handling.
                if(item.getItemId() == ViewIds.menu_main_info){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(StringIds.info));
                    builder.setMessage(StringIds.info_msg);
                    // A null listener still gives an OK button, which just dismisses the dialog.
                    builder.setPositiveButton(StringIds.ok,null);

                    builder.show();
                    return true;
                }else{
                    return false;
                }

            }
        });

        ViewPager viewPager = findViewById(ViewIds.activity_main_viewpager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(ViewIds.activity_main_tabs);
        // Tabs are created from the pager's adapter, one per page, and stay in step with swipes.
        tabLayout.setupWithViewPager(viewPager);
    }
}
