/*
 * Tests VideoPlayerManager with a listener that logs each engine callback as text. It uses two
 * graphics back ends: plain AndroidVideoGraphics, and one that reports support for external OES
 * textures. Without that support a play hands the clip to VideoPlayerActivity by intent; with it,
 * the manager runs its own MediaPlayer, which the shadow create listener captures. loadVideo and
 * unloadVideo take effect only on the next onDrawFrame, which the tests call in place of a GL
 * frame, and the clip lasts 1000 ms.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;


import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.video.VideoPlayerActivity;
import support.Device;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
    private final ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(1000, 0);
    private final VideoEventListener callback = new VideoEventListener() {
        public void onPrepared(long id) {
            events.add("prepared " + id);
        }

        public void onVideoFrame(long id, int textureId, float aspectRatio, float[] matrix) {
            events.add("frame " + id + " " + textureId + (matrix == null ? "" : " matrix"));
        }

        public void onVideoStopped(long id) {
            events.add("stopped " + id);
        }

        public void onVideoLooped(long id, int loopsRemaining) {
            events.add("looped " + id + " " + loopsRemaining);
        }

        public void onError(long id, String message) {
            events.add("error " + id + " " + message);
        }
    };

    /** A device whose GL has external OES textures. */
    private final VideoGraphics gl = new AndroidVideoGraphics() {
        @Override
        public boolean supportsExternalOes() {
            return true;
        }
    };

    @Before
    public void aClipOnTheDevice() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/clip.mp4"), clip);
        // Every MediaPlayer created during a test is recorded, so the test can reach the one the
        // manager owns.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withoutExternalTexturesAPlayOpensTheFullScreenPlayer() {
        VideoPlayerManager videos = new VideoPlayerManager(activity, new AndroidVideoGraphics(), callback);
        videos.loadVideo(7, "file:///sdcard/clip.mp4");
        assertTrue("loads wait for the next frame", events.isEmpty());
        // The pending load is handled on this frame call, which sends prepared for id 7.
        videos.onDrawFrame();
        assertEquals(Arrays.asList("prepared 7"), events);

        // With no texture support, the play starts VideoPlayerActivity and passes the URI, the
        // media type, the play count and the id as extras.
        videos.playVideo(7, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///sdcard/clip.mp4", intent.getStringExtra("mediaUri"));
        assertEquals("video", intent.getStringExtra("mediatype"));
        assertEquals(2, intent.getIntExtra("mediaPlayTimes", 0));
        assertEquals(7L, intent.getLongExtra("mediaId", 0));

        // pauseAll reports the handed-off video as stopped.
        videos.pauseAll();
        assertEquals("stopped 7", events.get(1));
        videos.unloadVideo(7);
        // After unloading, id 7 is unknown, so playing it starts nothing.
        videos.playVideo(7, 1);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withTexturesTheVideoPreparesPlaysItsLoopsAndStops() throws Exception {
        VideoPlayerManager videos = new VideoPlayerManager(activity, gl, callback);
        videos.loadVideo(1, "file:///sdcard/clip.mp4");
        videos.onDrawFrame();
        // prepared arrives later, so the test waits for it; the first event is a frame with
        // texture id 1 and no matrix.
        Device.waitUntil(() -> events.contains("prepared 1"));
        assertEquals("frame 1 1", events.get(0));

        videos.playVideo(1, 2);
        // A play of 2 passes reports looped with 1 remaining right away, as the third event.
        assertEquals("looped 1 1", events.get(2));
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        // Once the video is playing, each frame also carries the transform matrix.
        videos.onDrawFrame();
        assertEquals("frame 1 1 matrix", events.get(3));

        videos.pauseVideo(1);
        assertFalse(player.isPlaying());
        videos.resumeVideo(1);
        assertTrue(player.isPlaying());

        // The first pass ends at 1000 ms and the second starts; the next 1000 ms ends it and
        // reports stopped.
        elapse(1000);
        assertTrue("the second play", player.isPlaying());
        elapse(1000);
        assertEquals("stopped 1", events.get(events.size() - 1));

        videos.stopVideo(1);
        videos.unloadVideo(1);
        // The unload is applied on this frame, which releases the player and puts it in the END
        // state.
        videos.onDrawFrame();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aVideoUnloadedBeforeTheNextFrameGetsNoPlayer() throws Exception {
        VideoPlayerManager videos = new VideoPlayerManager(activity, gl, callback);
        videos.loadVideo(3, "file:///sdcard/clip.mp4");
        // Unloading before the frame cancels the pending load, so no player is ever created.
        videos.unloadVideo(3);
        videos.onDrawFrame();
        // The sleep and idle give any stray background work a chance to run before the test checks
        // that nothing happened.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aPlayerErrorReachesTheEngineAsText() throws Exception {
        // An error is scheduled 100 ms into playback, and elapse(200) moves past it.
        clip.scheduleErrorAtOffset(100, 100, -1004);
        VideoPlayerManager videos = new VideoPlayerManager(activity, gl, callback);
        videos.loadVideo(1, "file:///sdcard/clip.mp4");
        videos.onDrawFrame();
        Device.waitUntil(() -> events.contains("prepared 1"));
        videos.playVideo(1, 1);
        elapse(200);
        assertEquals("error 1 Error while loading the video. (Media player died Network error. Wrong filename? )",
                events.get(events.size() - 1));

        // These methods turn media and extra error codes into text, and codes they do not know
        // give an empty string.
        assertEquals("Media player - unknown error", videos.describeMediaError(1));
        assertEquals("The video is streamed and its container is not valid for progressive playback", videos.describeMediaError(200));
        assertEquals("", videos.describeMediaError(5));
        assertEquals("Unrecognized video file", videos.describeExtraError(-1007));
        assertEquals("Videofile not supported", videos.describeExtraError(-1010));
        assertEquals("Network timed out while streaming video", videos.describeExtraError(-110));
        assertEquals("", videos.describeExtraError(0));
    }

    @Test
    public void aVideoThatCannotBePreparedReportsAnError() throws Exception {
        // When preparing fails with an IOException, the engine gets a general preparing error
        // rather than the exception's message.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.mp4"), new java.io.IOException("missing"));
        VideoPlayerManager videos = new VideoPlayerManager(activity, gl, callback);
        videos.loadVideo(2, "file:///sdcard/missing.mp4");
        videos.onDrawFrame();
        Device.waitUntil(() -> !events.isEmpty());
        assertEquals("error 2 General error while preparing video", events.get(0));
    }
}
