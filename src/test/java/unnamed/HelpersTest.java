/*
 * Checks static helpers of ArchitectUtils, FileUtils, Md5Utils, ApiCompat and LogoOverlay, each
 * against a plain Robolectric activity. NATIVE graphics mode makes text rendering draw real
 * pixels, so the byte buffer can be read back after drawing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.evvivo.architect.StyleOptionsFont;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void renderTextToBufferDrawsTheTextAndPacksItsSize() {
        // The buffer holds 256x256 pixels at 4 bytes each.
        ByteBuffer buffer = ByteBuffer.allocate(256 * 256 * 4);
        // With a null style nothing is drawn and 0 is returned.
        assertEquals(0, ArchitectUtils.renderTextToBuffer("Hello", null, buffer));
        int size = ArchitectUtils.renderTextToBuffer("Hello", new StyleOptionsFont(Color.WHITE, 1, Color.GREEN), buffer);
        // The result packs the width into the low 16 bits and the height above them, so for
        // example 0x00200050 would mean 80 wide and 32 high.
        int width = size & 0xffff;
        assertTrue(width > 0 && width <= 256);
        assertTrue((size >> 16) > 0);
        // the background fills the corner pixel
        assertEquals(0, buffer.get(256 * 256 * 4 - 4));
        assertEquals((byte) 255, buffer.get(256 * 256 * 4 - 3));
        assertEquals(0, buffer.get(256 * 256 * 4 - 2));
        buffer.clear();
        // Even a long label at style size 2 must come back no wider than the 256-pixel buffer.
        int longText = ArchitectUtils.renderTextToBuffer("A much longer label that must shrink", new StyleOptionsFont(Color.WHITE, 2, Color.BLUE), buffer);
        assertTrue((longText & 0xffff) <= 256);
    }

    @Test
    public void assetsUrlsAndCacheFolders() throws Exception {
        assertTrue(ArchitectUtils.readAssetText("ARGuide/ARGuide.html", activity).contains("</html>\n"));
        // A missing asset gives an empty string instead of an exception.
        assertEquals("", ArchitectUtils.readAssetText("missing.txt", activity));
        // Only a file URL without a host counts as local; a file URL with a host and an http URL
        // are both rejected.
        assertTrue(ArchitectUtils.isLocalFileUrl(new URL("file:///android_asset/a.mp3")));
        assertFalse(ArchitectUtils.isLocalFileUrl(new URL("file://host/a.mp3")));
        assertFalse(ArchitectUtils.isLocalFileUrl(new URL("http://host/a.mp3")));
        // The core cache is a fixed folder under the cache directory, while the temporary cache
        // directory already exists when it is returned.
        assertEquals(new File(activity.getCacheDir(), "sdk-core-cache"), ArchitectUtils.getCoreCacheDir(activity));
        assertTrue(ArchitectUtils.getTmpCacheDir(activity).isDirectory());

        File copy = new File(activity.getCacheDir(), "guide.html");
        // download also accepts a file URL pointing into the app's assets, and the copy must hold
        // more than 100 bytes.
        FileUtils.download(new URL("file:///android_asset/ARGuide/ARGuide.html"), copy, activity);
        assertTrue(copy.length() > 100);
        File cache = activity.getCacheDir();
        // deleteRecursive removes the folder itself, not only its contents.
        FileUtils.deleteRecursive(cache);
        assertFalse(cache.exists());
    }

    @Test
    public void displayHelpers() {
        // The default test display is portrait at rotation 0.
        assertFalse(ArchitectUtils.isLandscapeDisplay(activity));
        // a portrait display turned a quarter reads as landscape
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertTrue(ArchitectUtils.isLandscapeDisplay(activity));
        RuntimeEnvironment.setQualifiers("+hdpi");
        // hdpi scales by 1.5, so 3 dp becomes 4.5 px and comes back as 4, which means the fraction
        // is dropped.
        assertEquals(4, ArchitectUtils.dpToPx(RuntimeEnvironment.getApplication(), 3));
    }

    @Test
    public void md5Hashes() throws Exception {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.computeMd5Hex(new ByteArrayInputStream("a".getBytes())));
        // The empty stream still yields a full 32-digit hex value.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.computeMd5Hex(new ByteArrayInputStream(new byte[0])));
        // FileUtils.md5 drops leading zeros
        assertEquals("cc175b9c0f1b6a831c399e269772661", FileUtils.md5("a"));
    }

    @Test
    public void apiCompatCallsWhatExistsAndSetsUpTheCamera() {
        StringBuilder text = new StringBuilder("abc");
        // invokeCompat calls the named method with the given argument, so setLength(1) cuts "abc"
        // to "a".
        ApiCompat.invokeCompat(text, "setLength", 1);
        assertEquals("a", text.toString());
        // A method that does not exist is skipped without throwing.
        ApiCompat.invokeCompat(text, "noSuchMethod", 1);
        assertFalse(ApiCompat.isGlass());

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        // The facing field defaults to back; with the camera mounted at 90 and the display at
        // rotation 0, (90 - 0 + 360) % 360 gives 90.
        ApiCompat.setCameraDisplayOrientation(activity, 0, camera);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        // a front camera's image is mirrored, so it turns the other way
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The registered CameraInfo is changed in place and the next call sees it: for a front
        // camera (90 + 0) % 360 = 90 is mirrored to (360 - 90) % 360 = 270.
        ApiCompat.setCameraDisplayOrientation(activity, 0, camera);
        assertEquals(270, shadowOf(camera).getDisplayOrientation());

        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFocusModes("auto", "continuous-video");
        // Continuous video focus is preferred when supported, and "auto" is used when only that is
        // available.
        ApiCompat.setContinuousFocus(parameters);
        assertEquals("continuous-video", parameters.getFocusMode());
        shadowOf(parameters).setSupportedFocusModes("auto");
        ApiCompat.setContinuousFocus(parameters);
        assertEquals("auto", parameters.getFocusMode());
        shadowOf(parameters).setSupportedFocusModes("fixed");
        ApiCompat.setContinuousFocus(parameters);
        // With only "fixed" supported the mode is left alone, so the "auto" seen here is the value
        // left by the previous call.
        assertEquals("auto", parameters.getFocusMode());
    }

    @Test
    public void withoutItsOriginalArtTheLogoOverlayTakesItsFailsafeState() {
        FrameLayout container = new FrameLayout(activity);
        container.addView(new View(activity));
        container.setVisibility(View.GONE);
        // With both flags true the container's existing child is removed, and the container is
        // made visible.
        LogoOverlay.show(activity, container, true, true);
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());

        container.addView(new View(activity));
        container.setVisibility(View.GONE);
        // With both flags false the existing child stays, but the container is still made visible.
        LogoOverlay.show(activity, container, false, false);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
    }
}
