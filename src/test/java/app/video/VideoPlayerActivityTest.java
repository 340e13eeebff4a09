/*
 * Drives VideoPlayerActivity with Robolectric's fake MediaPlayer. Before each test a one-second
 * clip is registered at /sdcard/clip.mp4, and every player the activity creates is collected in
 * players in creation order. Tests launch the activity with the mediaUri, mediatype and
 * mediaPlayTimes extras, fake the surface creation that a display would trigger, and then advance
 * the main looper's clock to play the clip. They cover playing a set number of times, resuming
 * after a pause, looping for a negative count, tap-toggled controls, the error dialog and the
 * message shown when no URI is given.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    /**
     * A 1000 ms clip that prepares with no delay.
     */
    private final ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(1000, 0);

    @Before
    public void aClipOnTheDevice() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/clip.mp4"), clip);
        // Each new MediaPlayer is recorded, so players.get(1) is the one built again after a
        // pause.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void createSurface(VideoPlayerActivity activity) {
        // The content root holds a layout whose first child is the VideoView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) layout.getChildAt(0);
        // the display creates the video surface
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(video).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(video.getHolder());
        }
    }

    /** The player is built and preparing. */
    private static ActivityController<VideoPlayerActivity> open(int times) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("mediaUri", "file:///sdcard/clip.mp4").putExtra("mediatype", "video").putExtra("mediaPlayTimes", times);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        createSurface(controller.get());
        return controller;
    }

    private VideoPlayerActivity play(int times) {
        VideoPlayerActivity activity = open(times).get();
        // Idling the main looper lets preparation finish and playback start.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsTheClipTheGivenNumberOfTimesThenCloses() {
        VideoPlayerActivity activity = play(2);
        assertTrue(players.get(0).isPlaying());
        // A positive count is kept by the activity and not by the player's looping flag.
        assertFalse(players.get(0).isLooping());
        // With two plays, the first run ends at 1000 ms and the second starts; at 2000 ms the
        // activity finishes.
        elapse(1000);
        assertFalse(activity.isFinishing());
        assertTrue(players.get(0).isPlaying());
        elapse(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterAPauseTheClipGoesOnFromWhereItWasAndReplaysFromTheStart() {
        ActivityController<VideoPlayerActivity> controller = open(3);
        shadowOf(Looper.getMainLooper()).idle();
        // This is 400 ms into the first of three plays.
        elapse(400);
        // the screen goes to the background for a moment, and the player is built again
        controller.pause().resume();
        createSurface(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer again = players.get(1);
        assertTrue(again.isPlaying());
        // The rebuilt player resumes at the saved 400 ms or later.
        assertTrue(again.getCurrentPosition() >= 400);
        // the resumed play ends and the last one starts
        elapse(700);
        assertTrue(again.isPlaying());
        // Starting from 400 ms, 600 ms finish the play and the remaining 100 ms run into the next
        // one, so the position is about 100.
        assertTrue(again.getCurrentPosition() < 400);
    }

    @Test
    public void aNegativeCountLoops() {
        // -1 sets the player's own looping flag instead of counting runs.
        play(-1);
        assertTrue(players.get(0).isLooping());
    }

    @Test
    public void aTapTogglesTheControls() throws Exception {
        VideoPlayerActivity activity = play(1);
        // Reads the private mediaController field to see whether the controls are showing.
        Field field = VideoPlayerActivity.class.getDeclaredField("mediaController");
        field.setAccessible(true);
        MediaController controls = (MediaController) field.get(activity);
        // The controls are showing once playback has started.
        assertTrue(controls.isShowing());
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        // A down and an up 20 ms apart make one tap, and waiting past the double-tap timeout lets
        // it count as a single tap, which hides the controls.
        elapse(ViewConfiguration.getDoubleTapTimeout() + 20);
        assertFalse(controls.isShowing());
    }

    @Test
    public void aPlayerErrorShowsTheDialogWhoseButtonCloses() {
        // Schedules an error 500 ms into the clip, with 100 and -1004 as its codes.
        clip.scheduleErrorAtOffset(500, 100, -1004);
        VideoPlayerActivity activity = play(1);
        // 600 ms takes playback past the 500 ms error.
        elapse(600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sorry. Could not load video file or stream.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAUriItSaysTheFileIsNotAvailable() {
        // With no extras, no player is created and a text view takes the video's place.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("File is not available. Please check data!", text.getText().toString());
        assertTrue(players.isEmpty());
    }
}
