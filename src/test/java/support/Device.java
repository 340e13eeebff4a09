/*
 * Static helpers shared by the tests. There is no instance, so the constructor is private.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.shadows.ShadowCamera;

import java.util.function.BooleanSupplier;

/**
 * Lets background work (the app's AsyncTasks, the sound threads) finish on the main looper, and
 * gives the device a camera.
 */
public final class Device {
    private Device() {
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Checks up to 1000 times, 10 ms apart (about ten seconds), idling the main looper between
        // checks so results posted from other threads can run. The final check after the loop lets
        // a success on the last pass still count.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A back camera, id 0, whose driver reports the given horizontal field of view. */
    public static void addBackCamera(String viewAngle) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera device = Camera.open(0);
        // The angle is written through an opened device, and the device is released again, so the
        // Camera.open(0) in the code under test finds the camera free and reads the value back.
        device.getParameters().set("horizontal-view-angle", viewAngle);
        device.release();
    }
}
