/*
 * Controls a camera preview as a Session: it takes the Camera, its parameters and the display
 * rotation. It exposes the preview View, the supported focus modes and camera positions, and sets
 * focus mode, zoom and flash.
 */
package unnamed;

import android.hardware.Camera;
import android.view.View;

import app.session.Session;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.PlatformCamera;

public interface CameraController extends Session {
   void setDisplayRotation(int rotation);

   void setCamera(Camera camera);

   void addViewToLayout(View view);

   void refreshCamera();

   String[] getAvailableCameraFocusModes();

   String[] getAvailableCameraPositions();

   Camera.Parameters getCameraParameter();

   ArchitectView.CameraFocusMode getFocusMode();

   float getMaxZoomLevel();

   View getView();

   float getZoomLevel();

   void setCameraParams(Camera.Parameters parameters);

   void setFlashEnabled(boolean enabled);

   void setFocusMode(ArchitectView.CameraFocusMode focusMode);

   void setPlatformCamera(PlatformCamera platformCamera);

   void setZoomLevel(float zoomLevel);
}
