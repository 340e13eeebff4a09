/*
 * CameraPreview calls these when a camera opens, an open aborts, or it is released.
 */
package unnamed;

import android.hardware.Camera;

public interface CameraStateListener {

    void onCameraOpen(Camera camera);

    void onCameraOpenAbort();

    void onCameraReleased();
}
