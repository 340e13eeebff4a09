/*
 * Hosts an ArchitectView that loads a book's index file, chosen by the JSON "book" extra, and
 * forwards each lifecycle callback to that view. onCreate decodes the BookInfo, builds the
 * BookLauncher, registers the URL listener and starts the view. onPostCreate then loads the
 * launcher's index file, so contentManager must already exist by that step. URLs invoked by the
 * page drive the rest: a load-finished signal hides the loading text, and a popwebview request
 * opens WebViewGameActivity.
 */
package com.elderen.android.ar.Activities;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.book.download.BookLauncher;
import app.model.BookInfo;
import com.google.gson.Gson;

public class CameraActivity extends AppCompatActivity {

    private BookLauncher contentManager;
    private ArchitectView architectView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_camera);

        // Precondition: the starting intent carries a "book" extra holding BookInfo as JSON.
        // bookInfo is dereferenced right away for the title.
        BookInfo bookInfo = new Gson().fromJson(getIntent().getExtras().getString("book"), BookInfo.class);
        contentManager = new BookLauncher(this, bookInfo);

        setTitle(bookInfo.getTitle());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        architectView = this.findViewById(ViewIds.activity_camera_architectView);
        architectView.registerUrlListener(new ArchitectView.ArchitectUrlListener() {
            @Override
            public boolean urlWasInvoked(String url) {
                System.out.println("Url : "+url);

                Uri uri = Uri.parse(url);
                boolean handled = false;
                if ( uri.getHost().equalsIgnoreCase("onLoadFinished") ) {

                    handled = true;
                    final View loadingView = CameraActivity.this.findViewById(ViewIds.activity_camera_textView_loading);
                    loadingView.setVisibility(View.GONE);
                }else if(url.contains("popwebview"))
                {
                    Intent intent = new Intent(CameraActivity.this, WebViewGameActivity.class);
                    String gameUrl = contentManager.getGameUrl(uri.getQueryParameter("linkKG"));
                    // This key must match the one WebViewGameActivity reads back.
                    intent.putExtra("GameUrl",gameUrl );
                    startActivity(intent);

                }
                // Only the load-finished branch returns true. The popwebview branch starts the
                // game activity yet still reports false, as do unmatched URLs.
                return handled;
            }
        });

        this.architectView.onCreate(new StartupConfiguration((getResources().getString(StringIds.evvivo_license)), 2, StartupConfiguration.CameraPosition.DEFAULT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.architectView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.architectView.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.architectView.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // call mandatory life-cycle method of architectView
        if (this.architectView != null) {
            this.architectView.onPostCreate();

            // load the book's index file into the architect view
            try {
                this.architectView.load("file:" + this.contentManager.getIndexFile().getPath());
            } catch ( Exception e ) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.architectView.onResume();
    }
}
