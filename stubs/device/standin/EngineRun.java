package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.PlatformCamera;
import com.evvivo.architect.StartupConfiguration;
import com.evvivo.architect.StyleOptionsFont;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import app.orientation.OrientationListener;
import app.orientation.OrientationProvider;
import support.Device;
import unnamed.AndroidVideoGraphics;
import unnamed.ArchitectUtils;
import unnamed.CameraPreview;
import unnamed.LogoOverlay;
import unnamed.Md5Utils;
import unnamed.SoundListener;
import unnamed.SoundManager;
import unnamed.VideoEventListener;
import unnamed.VideoPlayerManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the AR engine and its device: it makes the bundled AR SDK parts on an Activity and
 * calls them as the engine does, while Robolectric plays the camera, the media player and the
 * sensors. It prints what comes back, asserts nothing and is no test; README names its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineRun {
    private static final File SOUND = new File(ContentServer.ROOT, "sounds/chime.wav");

    public static void main(String[] args) throws Exception {
        DeviceRun.run(EngineRun.class);
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder heard = new StringBuilder();

    private synchronized void hear(String event) {
        heard.append(event).append('\n');
        System.out.println("  " + event);
    }

    private synchronized boolean heard(String event) {
        return heard.indexOf(event) >= 0;
    }

    @Test
    public void run() throws Exception {
        camera();
        sounds();
        videos();
        orientation();
        FrameLayout container = new FrameLayout(activity);
        container.addView(new View(activity));
        container.setVisibility(View.GONE);
        LogoOverlay.show(activity, container, true, true);
        System.out.println("Logo overlay: " + container.getChildCount() + " overlays, container "
                + (container.getVisibility() == View.VISIBLE ? "shown" : "hidden") + " (its failsafe state)");
        int size = ArchitectUtils.renderTextToBuffer("Dragon", new StyleOptionsFont(Color.WHITE, 1, Color.BLACK), ByteBuffer.allocate(256 * 256 * 4));
        System.out.println("Text \"Dragon\" rendered: " + (size & 0xffff) + " x " + (size >> 16));
        try (FileInputStream in = new FileInputStream(SOUND)) {
            System.out.println("MD5 of " + SOUND + ": " + Md5Utils.computeMd5Hex(in));
        }
    }

    private void camera() {
        Device.addBackCamera("60");
        ArchitectView view = new ArchitectView(activity, null);
        view.onCreate(new StartupConfiguration("", 2, StartupConfiguration.CameraPosition.BACK));
        view.onResume();
        CameraPreview session = (CameraPreview) view.getChildAt(0);
        session.surfaceCreated(session.surfaceHolder);
        // A real camera delivers frames on its own. Here one zero-filled frame is pushed through
        // the preview callback, sized at 12 bits a pixel as in the default NV21 preview format, so
        // 640 x 480 gives 640 * 480 * 3 / 2 = 460800 bytes.
        shadowOf(session.previewCamera).invokePreviewCallback(new byte[session.previewSize.width * session.previewSize.height * 3 / 2]);
        PlatformCamera platformCamera = session.platformCamera;
        System.out.println("Camera session: preview " + platformCamera.previewWidth + " x " + platformCamera.previewHeight
                + ", " + platformCamera.frameCount + " frame(s) of " + platformCamera.frameLength + " bytes");
        view.onDestroy();
    }

    private void sounds() throws Exception {
        // the device's decoder: each play lasts as long as the file's samples
        AudioFileFormat file = AudioSystem.getAudioFileFormat(SOUND);
        int millis = (int) (file.getFrameLength() * 1000 / file.getFormat().getFrameRate());
        // A device's MediaPlayer reads the length from the file, but Robolectric's shadow player
        // must be given it. Every source gets the length taken from the WAV header (22050 frames
        // at 44100 frames a second give 500 ms) and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        String path = ContentServer.api() + "/sounds/chime.wav";
        System.out.println("Sounds: " + path + " (" + millis + " ms), played looped 2 times");
        SoundManager sounds = new SoundManager(activity, new SoundListener() {
            public void onSoundLooped(String uri, int actionId, int loopsRemaining) { hear("looped: sound " + actionId + ", " + loopsRemaining + " loop(s) left"); }
            public void onSoundError(String uri, int actionId, String errorDescription) { hear("error: " + errorDescription); }
            public void onSoundFinishedLoading(String uri) { hear("loaded: " + uri); }
            public void onSoundFinishedPlaying(String uri, int actionId, int soundObjectId) { hear("finished: sound " + actionId); }
        });
        sounds.load(path);
        Device.waitUntil(() -> heard("loaded") || heard("error"));
        sounds.playLooped(path, 2);
        // each pass ends when the device's clock has run the sound's length
        for (String pass : new String[] {"1 loop(s) left", "0 loop(s) left"}) {
            Device.waitUntil(() -> heard(pass) || heard("error"));
            // On a device the playback clock runs by itself. Here each pass advances the shadowed
            // main looper by one sound length, so the shadow player reaches its end and the next
            // loop can begin.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        Device.waitUntil(() -> heard("finished") || heard("error"));
        sounds.release();
    }

    private void videos() {
        VideoPlayerManager videos = new VideoPlayerManager(activity, new AndroidVideoGraphics(), new VideoEventListener() {
            public void onPrepared(long id) { hear("prepared: video " + id); }
            public void onVideoFrame(long id, int textureId, float aspectRatio, float[] matrix) { hear("frame: video " + id + " on texture " + textureId); }
            public void onVideoStopped(long id) { hear("stopped: video " + id); }
            public void onVideoLooped(long id, int loopsRemaining) { hear("looped: video " + id + ", " + loopsRemaining + " loop(s) left"); }
            public void onError(long id, String message) { hear("error: video " + id + ": " + message); }
        });
        System.out.println("Videos: no external OES textures here");
        videos.loadVideo(3, "file:///sdcard/clip.mp4");
        videos.onDrawFrame();
        videos.playVideo(3, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("  full-screen player: " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
    }

    private void orientation() throws Exception {
        SensorManager manager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        final float[] azimuth = new float[1];
        OrientationProvider provider = new OrientationProvider(activity, SensorManager.SENSOR_DELAY_GAME);
        provider.addListener(new OrientationListener() {
            public void onAbsoluteDeviceOrientationChanged(int pitch) { }
            public void onCompassAccuracyChanged(int newAccuracy) { hear("compass accuracy " + newAccuracy); }
            public void onDeviceAlignmentChanged(float[] matrix, float newAzimuth) { azimuth[0] = newAzimuth; }
            public void onRelativeDeviceOrientationChanged(int newOrientation) { hear("relative orientation " + newOrientation); }
        });
        System.out.println("Orientation: 10 readings held upright, then 10 turned on its side");
        for (float[] gravity : new float[][] {{0f, 9.81f, 0f}, {9.81f, 0f, 0f}}) {
            for (int i = 0; i < 10; i++) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build(), accelerometer);
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[] {0f, 30f, -40f}).build(), magnetic);
            }
            // the provider's own thread publishes at 30 frames a second
            Thread.sleep(300);
            System.out.println("  azimuth " + azimuth[0] + " rad");
        }
        provider.stopSensors(null);
    }
}
