/*
 * Exercises CameraPreview, the ArchitectView's child at index 0, against a shadow device with back
 * camera 0 and front camera 1. Both cameras are mounted at 270 and share the same zoom, focus and
 * flash capabilities. openSession follows the engine's order, open and then surfaceCreated, and
 * the tests read previewCamera only after both. The remaining tests cover the static
 * CameraPreviewBase.findBestPreviewSize and an OrientationCameraPreview that the test builds and
 * drives by hand.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.CameraPreviewBase;
import com.evvivo.architect.PlatformCamera;
import com.evvivo.architect.StartupConfiguration;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private ArchitectView architectView;

    /**
     * Each camera is opened once so its parameters can be written, then released so the code under
     * test can open it again.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera device = Camera.open(id);
        Camera.Parameters parameters = device.getParameters();
        parameters.set("horizontal-view-angle", "60");
        parameters.set("zoom-supported", "true");
        // The zoom ratios are percentages indexed by zoom level, so levels 0 to 3 mean 1x, 1.5x,
        // 2x and 3x, and max-zoom 3 is the last index.
        parameters.set("zoom-ratios", "100,150,200,300");
        parameters.set("max-zoom", "3");
        parameters.set("zoom", "0");
        parameters.set("flash-mode", "off");
        shadowOf(parameters).setSupportedFocusModes("auto", "continuous-video");
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        device.release();
    }

    @Before
    public void aDeviceWithABackAndAFrontCamera() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        architectView = new ArchitectView(activity, null);
        // The configuration asks for the FRONT position, which is why the first open is expected
        // to use camera id 1.
        architectView.onCreate(new StartupConfiguration("", 2, StartupConfiguration.CameraPosition.FRONT));
    }

    private CameraPreview openSession() {
        CameraPreview session = (CameraPreview) architectView.getChildAt(0);
        session.open();
        session.surfaceCreated(session.surfaceHolder);
        return session;
    }

    @Test
    public void theSessionOpensTheRequestedCameraAndReportsItsSensors() {
        CameraPreview session = openSession();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(StartupConfiguration.CameraPosition.FRONT, architectView.getCurrentCamera());
        assertEquals(640, session.previewSize.width);
        PlatformCamera platformCamera = session.platformCamera;
        assertTrue(platformCamera.mirrored);
        assertTrue(platformCamera.backSensorRotated);
        assertFalse(platformCamera.frontSensorRotated);
        assertArrayEquals(new String[] {"BACK", "FRONT"}, session.getAvailableCameraPositions());
        // A second open while the camera is running returns false and leaves the current camera in
        // place.
        assertFalse("a second open is refused", session.open());

        session.stop();
        // stop releases the camera and clears previewCamera, so later checks see null rather than
        // a released Camera.
        assertNull(session.previewCamera);
        assertFalse(session.isRunning());
    }

    @Test
    public void aStopBeforeTheCameraOpenedAbortsThatOpenOnly() throws Exception {
        CameraPreview session = openSession();
        session.stop();
        // the engine starts the session from its own thread, and stops it before the open runs
        Thread start = new Thread(session::open);
        start.start();
        start.join();
        // This stop comes after the background open has returned but before the main looper runs,
        // so whatever that open left pending must be dropped; idling afterwards proves nothing
        // reopens the camera.
        session.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(session.previewCamera);

        // A later open from the test thread still gets a camera, so the abort affected only that
        // one pending open.
        session.open();
        assertNotNull(session.previewCamera);
    }

    @Test
    public void zoomPicksTheClosestRatio() {
        CameraPreview session = openSession();
        // The maximum level is the last ratio, 300, read as 3.0.
        assertEquals(3f, session.getMaxZoomLevel(), 0f);
        // 1.8 lies between the ratios 1.5 and 2.0; 2.0 is 0.2 away and 1.5 is 0.3 away, so 2.0 is
        // chosen. 10 is clamped to 3, and 1 lands exactly on index 0.
        session.setZoomLevel(1.8f);
        assertEquals(2f, session.getZoomLevel(), 0f);
        session.setZoomLevel(10f);
        assertEquals(3f, session.getZoomLevel(), 0f);
        session.setZoomLevel(1f);
        assertEquals(1f, session.getZoomLevel(), 0f);
    }

    @Test
    public void focusModesAndFlash() {
        CameraPreview session = openSession();
        // The supported modes "auto" and "continuous-video" come back as ONCE and CONTINUOUS, in
        // that same order.
        assertArrayEquals(new String[] {"ONCE", "CONTINUOUS"}, session.getAvailableCameraFocusModes());
        session.setFocusMode(ArchitectView.CameraFocusMode.ONCE);
        assertEquals(ArchitectView.CameraFocusMode.ONCE, session.getFocusMode());
        // Choosing ONCE issues an autofocus request right away.
        assertTrue(shadowOf(session.previewCamera).hasRequestedAutoFocus());
        session.setFocusMode(ArchitectView.CameraFocusMode.CONTINUOUS);
        assertEquals(ArchitectView.CameraFocusMode.CONTINUOUS, session.getFocusMode());

        // Flash on sets the "torch" mode, and flash off sets "off".
        session.setFlashEnabled(true);
        assertEquals("torch", session.getCameraParameter().getFlashMode());
        session.setFlashEnabled(false);
        assertEquals("off", session.getCameraParameter().getFlashMode());
    }

    @Test
    public void switchingThePositionReopensTheCamera() {
        CameraPreview session = openSession();
        Camera front = session.previewCamera;
        // The ArchitectView's recorded position is switched to BACK, and the session's call then
        // releases the front camera and opens id 0 with the preview running again.
        architectView.setCameraPositionSimple(StartupConfiguration.CameraPosition.BACK);
        session.setCameraPosition(StartupConfiguration.CameraPosition.FRONT);
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(session.previewCamera).isPreviewing());
        Camera back = session.previewCamera;
        // Calling again while the view still says BACK keeps the same Camera object, so no reopen
        // happens when the position has not changed.
        session.setCameraPosition(StartupConfiguration.CameraPosition.FRONT);
        assertSame(back, session.previewCamera);
    }

    @Test
    public void findBestPreviewSizeTakesAnExactFitElseTheClosest() {
        Camera camera = Camera.open(0);
        Camera.Size small = camera.new Size(320, 240);
        Camera.Size large = camera.new Size(1280, 720);
        Camera.Size exact = camera.new Size(640, 480);
        // An exact match is returned as the very same Size object.
        assertSame(exact, CameraPreviewBase.findBestPreviewSize(Arrays.asList(small, exact, large), 640, 480));
        // Neither size fits 1000x700 exactly, and 1280x720 is nearer in both width and height (280
        // and 20 off, against 680 and 460), so it wins.
        assertSame(large, CameraPreviewBase.findBestPreviewSize(Arrays.asList(small, large), 1000, 700));
        // A null list of sizes yields null rather than an exception.
        assertNull(CameraPreviewBase.findBestPreviewSize(null, 640, 480));
    }

    @Test
    public void theOrientationPreviewRotatesWithTheScreen() {
        // Because this session is built directly, the test itself supplies the platform camera,
        // the surface, the parameters and a measured size, in that order, before open.
        OrientationCameraPreview session = new OrientationCameraPreview(architectView, activity);
        session.setPlatformCamera(new PlatformCamera());
        session.surfaceCreated(session.surfaceHolder);
        session.setCameraParams(session.previewCamera.getParameters());
        // Measuring 480 wide by 640 high gives the preview a portrait shape.
        session.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        assertTrue(session.open());
        assertTrue(session.isRunning());
        assertTrue(shadowOf(session.previewCamera).isPreviewing());
        // At display rotation 0 with the portrait size, the matrix is turned 90 degrees, and the
        // oriented parameters say portrait with rotation 90.
        assertEquals(90, session.platformCamera.matrixDegrees);
        assertEquals("portrait", session.createOrientedParameters().get("orientation"));
        assertEquals("90", session.createOrientedParameters().get("rotation"));

        // A value of 3 is Surface.ROTATION_270, and it moves matrixDegrees from 90 to 180.
        session.setDisplayRotation(3);
        assertEquals(180, session.platformCamera.matrixDegrees);

        Camera camera = session.previewCamera;
        // close both releases the camera and ends the running state.
        session.close();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(session.isRunning());
    }
}
