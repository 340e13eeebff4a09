/*
 * Loads the URL passed as the "GameUrl" extra into a WebView with JavaScript and zoom enabled.
 */
package com.elderen.android.ar.Activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class WebViewGameActivity extends AppCompatActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_web_view_game);

        // An intent with no extras at all makes getExtras() return null.
        String gameUrlToLoad = getIntent().getExtras().getString("GameUrl");
        System.out.println("Game Url To Load : "+gameUrlToLoad);

        webView = this.findViewById(ViewIds.activity_game_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // With wide viewport on, the page is laid out at its own viewport width, and overview mode
        // zooms it out to fit at first.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl(gameUrlToLoad);
    }
}
