/*
 * Drives SoundManager with a listener that writes each callback into a thread-safe list, because
 * sounds report from their own threads. Every shadow media source lasts 1000 ms, so elapse(1000)
 * on the main looper ends one pass of a sound. Each test waits for a number of events with
 * Device.waitUntil before moving the clock. It then checks the player map and the pool of 15 slot
 * indices, numbered 0 to 14.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.ContentServer;
import support.Device;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    private static final String SOUND = "http://sounds.test/roar.mp3";
    /**
     * CopyOnWriteArrayList lets sound threads append while the test thread reads and compares the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final SoundManager sounds = new SoundManager(Robolectric.buildActivity(Activity.class).setup().get(), new SoundListener() {
        public void onSoundLooped(String uri, int actionId, int loopsRemaining) {
            events.add("looped " + actionId + " " + loopsRemaining);
        }

        public void onSoundError(String uri, int actionId, String errorDescription) {
            events.add("error " + actionId + " " + errorDescription);
        }

        public void onSoundFinishedLoading(String uri) {
            events.add("loaded " + uri);
        }

        public void onSoundFinishedPlaying(String uri, int actionId, int soundObjectId) {
            events.add("finished " + actionId);
        }
    });

    @Before
    public void everySoundLastsOneSecond() {
        // Every data source reports a length of 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The empty synchronized block waits until the sound thread has left the players lock, so its
     * listeners are in place before the clock moves.
     */
    private void waitForEvents(int count) throws InterruptedException {
        Device.waitUntil(() -> events.size() >= count);
        // a sound reports its start while it holds the players, and sets its listeners after that
        synchronized (sounds.players) {
        }
    }

    private static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aLoopedSoundCountsDownThenFinishesAndFreesItsSlots() throws Exception {
        // Each pass sends a looped event when it starts, before any time passes, and each
        // elapse(1000) ends one pass. The two numbers are the passed actionId and loopsRemaining,
        // counting 1, 2, 3 and 2, 1, 0, followed by finished.
        sounds.playLooped(SOUND, 3);
        waitForEvents(1);
        elapse(1000);
        waitForEvents(2);
        elapse(1000);
        waitForEvents(3);
        elapse(1000);
        waitForEvents(4);
        assertEquals(Arrays.asList("looped 1 2", "looped 2 1", "looped 3 0", "finished 3"), events);
        // Once the sound has finished, all 15 slots are free again.
        assertEquals(15, sounds.freeIndices.size());
    }

    @Test
    public void sixteenSoundsAtOnceExhaustThePool() throws Exception {
        for (int i = 0; i < 16; i++) {
            // Sixteen plays against the 15 slots, so exactly one play is refused.
            sounds.play(SOUND);
        }
        waitForEvents(16);
        assertEquals(1, events.stream().filter(e -> e.endsWith("Too many mediaplayers in use")).count());
        sounds.release();
        sounds.play(SOUND);
        waitForEvents(17);
        assertTrue(events.get(16).endsWith("Too many mediaplayers in use"));
    }

    @Test
    public void finishedStoppedAndFailedSoundsGiveTheirSlotBackOnce() throws Exception {
        // setDataSource throws for this URL, and the exception's message "missing" ends up in the
        // error text.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://sounds.test/missing.mp3"), new IOException("missing"));
        int finished = sounds.play(SOUND);
        waitForEvents(1);
        elapse(1000);
        waitForEvents(2);
        // its slot is free again, and the old id reaches no player
        sounds.stop(finished);
        int stopped = sounds.play(SOUND);
        waitForEvents(3);
        sounds.stop(stopped);
        sounds.play(SOUND);
        waitForEvents(4);
        // stopSound stops every player for that URL, not a single id.
        sounds.stopSound(SOUND);
        sounds.play("http://sounds.test/missing.mp3");
        waitForEvents(5);
        assertEquals("error 4 missing", events.get(4));
        List<Integer> free = new ArrayList<Integer>(sounds.freeIndices);
        Collections.sort(free);
        // Equality with 0 to 14 proves each slot came back exactly once; a second return of a slot
        // from stopping an old id would add a duplicate and fail.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), free);
    }

    @Test
    public void pauseResumeAndStop() throws Exception {
        int first = sounds.play(SOUND);
        int second = sounds.play("http://sounds.test/splash.mp3");
        waitForEvents(2);
        // play returns the key under which its MediaPlayer sits in players.
        MediaPlayer one = sounds.players.get(first);
        MediaPlayer two = sounds.players.get(second);
        sounds.pauseAll();
        assertFalse(one.isPlaying() || two.isPlaying());
        sounds.resume(first);
        assertTrue(one.isPlaying());
        sounds.resumeAll();
        assertTrue(two.isPlaying());
        sounds.pause(second);
        assertFalse(two.isPlaying());

        sounds.stopSound(SOUND);
        assertFalse(one.isPlaying());
        // stopSound also removes the entry from the players map.
        assertFalse(sounds.players.containsKey(first));
        sounds.stop(second);
        assertFalse(sounds.players.containsKey(second));
    }

    @Test
    public void loadCachesTheSoundAndReportsFailures() throws Exception {
        // Before the server starts the download fails and is reported with action id -1.
        String path = ContentServer.api() + "/covers/dragon.png";
        sounds.load(path);
        waitForEvents(1);
        assertTrue(events.get(0).startsWith("error -1"));

        HttpServer server = ContentServer.start();
        try {
            sounds.load(path);
            waitForEvents(2);
        } finally {
            server.stop(0);
        }
        assertEquals("loaded " + path, events.get(1));
        // A loaded sound is kept as a file ending in .tmp, keyed by its URL.
        assertTrue(sounds.cachedFiles.get(path).endsWith(".tmp"));
        sounds.play(path);
        waitForEvents(3);
        // Playing the loaded URL runs a single pass, reported as looped with loopsRemaining 0.
        assertEquals("looped 1 0", events.get(2));
    }
}
