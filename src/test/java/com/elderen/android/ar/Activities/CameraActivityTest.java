/*
 * Drives CameraActivity under Robolectric with the intent that BookLauncher produces for a book
 * already unpacked on external storage. The @Before method rebuilds that intent for every test,
 * and each test starts its own activity from it. The first test follows the page load, the app's
 * own URL scheme and the hand-off to WebViewGameActivity. The second follows the camera session
 * through the activity lifecycle, and the last checks that accepting the safety warning closes it.
 */
package com.elderen.android.ar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.PlatformCamera;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.book.download.BookLauncher;
import app.model.BookInfo;
import app.resources.ViewIds;
import support.Device;
import unnamed.CameraPreview;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private File bookDir;
    private Intent start;

    @Before
    public void openADownloadedBook() {
        Activity books = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder matches book id 1, and the expected page and game URLs below are built from
        // this same path, so they change together.
        bookDir = new File(books.getExternalFilesDir(null) + "/Android/data/" + books.getPackageName() + "/files/1");
        // mkdirs returns false when the folder already exists, so the test also fails if the
        // folder was not created fresh.
        assertTrue(bookDir.mkdirs());
        // The BookInfo id 1 is what ties this launch to the "/files/1" folder made above.
        new BookLauncher(books, new BookInfo(1, "The Little Dragon", "cover", "file")).open();
        // The first intent started here is dropped; only the second is kept as the intent for
        // CameraActivity.
        shadowOf(books).getNextStartedActivity();
        start = shadowOf(books).getNextStartedActivity();
    }

    @Test
    public void theBooksPageLoadsAndItsContentUrlsReachTheApp() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        assertEquals("The Little Dragon", activity.getTitle().toString());

        ArchitectView architectView = activity.findViewById(ViewIds.activity_camera_architectView);
        // Child 1 of the ArchitectView is the page WebView, while child 0 is the CameraPreview, as
        // the second test casts it.
        WebView page = (WebView) architectView.getChildAt(1);
        assertEquals("file:" + bookDir.getPath() + "/index.html", shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Returning false lets an ordinary file URL load inside the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(page, "file:" + bookDir.getPath() + "/page2.html"));
        View loading = activity.findViewById(ViewIds.activity_camera_textView_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(page, "architect://onLoadFinished"));
        assertEquals(View.GONE, loading.getVisibility());

        assertTrue(client.shouldOverrideUrlLoading(page, "architect://popwebview?linkKG=game1"));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("file://" + bookDir.getPath() + "/games/game1/index.html", game.getStringExtra("GameUrl"));

        // Starting the game activity from the captured intent checks that the extra is loaded
        // unchanged and with JavaScript enabled.
        WebViewGameActivity gameActivity = Robolectric.buildActivity(WebViewGameActivity.class, game).setup().get();
        WebView gameView = gameActivity.findViewById(ViewIds.activity_game_webView);
        assertEquals(game.getStringExtra("GameUrl"), shadowOf(gameView).getLastLoadedUrl());
        assertTrue(gameView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void theCameraSessionOpensTheDeviceCameraAndFeedsThePlatformCamera() {
        // Registers camera id 0 as a back camera reporting 62.5; that value must come back as the
        // platform camera's horizontalFieldOfView.
        Device.addBackCamera("62.5");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, start).setup();
        ArchitectView architectView = controller.get().findViewById(ViewIds.activity_camera_architectView);
        CameraPreview session = (CameraPreview) architectView.getChildAt(0);
        assertTrue(session.isRunning());

        // the display creates the preview surface
        for (SurfaceHolder.Callback callback : shadowOf(session.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            // The fake surface holder never fires its callbacks on its own, so every registered
            // callback gets surfaceCreated here, and previewing is only checked after that.
            callback.surfaceCreated(session.surfaceHolder);
        }
        Camera camera = session.previewCamera;
        assertTrue(shadowOf(camera).isPreviewing());
        PlatformCamera platformCamera = session.platformCamera;
        // The size chosen for the preview is passed on unchanged to the platform camera.
        assertEquals(session.previewSize.width, platformCamera.previewWidth);
        assertEquals(session.previewSize.height, platformCamera.previewHeight);
        assertEquals(62.5f, platformCamera.horizontalFieldOfView, 0f);

        // One 4:2:0 YUV frame takes 1.5 bytes per pixel, so a 640x480 preview needs 640*480*3/2 =
        // 460800 bytes.
        byte[] frame = new byte[session.previewSize.width * session.previewSize.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(1, platformCamera.frameCount);
        // After the frame is delivered, the same array is handed back to the camera as a callback
        // buffer, so it is reused for the next frame.
        assertTrue(shadowOf(camera).getAddedCallbackBuffers().contains(frame));

        // Pause releases the camera and resume opens a new one, which is why previewing is then
        // checked on session.previewCamera rather than on the old camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertTrue(shadowOf(session.previewCamera).isPreviewing());
        // Only the full teardown through destroy is expected to leave the session no longer
        // running.
        controller.pause().stop().destroy();
        assertFalse(session.isRunning());
    }

    @Test
    public void theAcceptButtonClosesTheSafetyWarning() {
        SafetyWarningActivity warning = Robolectric.buildActivity(SafetyWarningActivity.class).setup().get();
        // A click on accept finishes the activity.
        warning.findViewById(ViewIds.btnAccept).performClick();
        assertTrue(warning.isFinishing());
    }
}
