/*
 * Shows the camera preview on the on-screen surface holder and keeps it turned with the display.
 * open() posts startCamera to the UI thread and applies the current display rotation.
 * setDisplayRotation restarts the preview with parameters built from the display rotation and
 * passes a matching angle to platformCamera. onMeasure picks a preview size from the measured
 * frame and pushes size, landscape and mirroring flags to platformCamera. isCoreRendering reports
 * false, and close() hides the view and releases the camera.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.CameraPreviewBase;
import com.evvivo.architect.StartupConfiguration;

import app.session.Session;

import java.io.IOException;

public class OrientationCameraPreview extends CameraPreviewBase {
    /**
     * Last Surface.ROTATION_* value given to setDisplayRotation or read in open().
     */
    private int rotation;

    public OrientationCameraPreview(ArchitectView architectView, Context context) {
        super(architectView, context);
        setupSurfaceView(context);
    }

    @Override
    public void startPreview() {
        // Needs previewSize, which onMeasure sets, so nothing happens before the first measure.
        if (this.previewCamera != null && getContext() != null && this.previewSize != null) {
            // A running preview is stopped and its callback cleared before the parameters change,
            // so this method also serves as a restart.
            if (this.previewActive) {
                this.previewCamera.stopPreview();
                this.previewCamera.setPreviewCallbackWithBuffer(null);
            }
            Camera.Parameters parameters = createOrientedParameters();
            ApiCompat.setCameraDisplayOrientation((Activity) getContext(), 0, this.previewCamera);
            this.supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // The ideal size is the measured width and height as they are, unlike onMeasure, which
            // passes the longer side first; this replaces the size chosen there.
            this.previewSize = CameraPreviewBase.findBestPreviewSize(this.supportedPreviewSizes, getIdealWidth(), getIdealHeight());
            parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
            ApiCompat.setContinuousFocus(parameters);
            // One frame-sized buffer of width * height * 3 / 2 bytes: 1280 by 720 gives 1382400.
            this.previewCamera.addCallbackBuffer(new byte[((this.previewSize.width * this.previewSize.height) * 3) / 2]);
            this.previewCamera.setPreviewCallbackWithBuffer(this);
            this.previewCamera.setParameters(parameters);
            try {
                // A failure to attach the holder is only printed; the preview is still started.
                this.previewCamera.setPreviewDisplay(this.surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.previewCamera.startPreview();
            this.previewActive = true;
        }
    }

    @Override
    public void setDisplayRotation(int rotation) {
        this.rotation = rotation;
        // startPreview builds its parameters from the current display rotation, not from this
        // argument.
        startPreview();
        int degrees = 0;
        // Angles passed to platformCamera: 0 gives 90, 90 gives 0, 180 gives -90, 270 gives 180;
        // any other value keeps 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 90;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = -90;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }
        if (this.platformCamera != null) {
            this.platformCamera.updateMatrixValues(degrees, 1.0f);
        }
    }

    @Override
    public boolean open() {
        // runOnUiThread runs the action at once when already on the UI thread and otherwise posts
        // it, so startCamera may come before or after the setDisplayRotation call below.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OrientationCameraPreview.this.surfaceView.setVisibility(View.VISIBLE);
                    OrientationCameraPreview.this.previewState = Session.State.STARTED;
                    OrientationCameraPreview.this.startCamera();
                    OrientationCameraPreview.this.surfaceSizeChanged = false;
                }
            });
        }
        // Stores and applies the current display rotation on the calling thread, whether or not
        // the context is an Activity.
        setDisplayRotation(this.rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
        return true;
    }

    @Override
    public void close() {
        // previewActive is cleared first. The callback is then removed after stopPreview and before release.
        this.previewState = Session.State.STOPPED;
        this.previewActive = false;
        // Hiding the view goes through runOnUiThread, while the release below runs directly on the
        // calling thread.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OrientationCameraPreview.this.surfaceView.setVisibility(View.INVISIBLE);
                }
            });
        }
        if (this.previewCamera != null) {
            this.previewCamera.stopPreview();
            this.previewCamera.setPreviewCallbackWithBuffer(null);
            this.previewCamera.release();
            this.previewCamera = null;
        }
    }

    @Override
    public boolean isCoreRendering() {
        return false;
    }

    @Override
    public int getIdealHeight() {
        // The measured size is 0 before the first measure pass.
        return getMeasuredHeight();
    }

    @Override
    public int getIdealWidth() {
        return getMeasuredWidth();
    }

    /**
     * Sets the "orientation" and "rotation" parameters from the screen rotation. The 270 here
     * equals -90 in setDisplayRotation(int), modulo 360. An unknown rotation leaves "rotation" unset.
     */
    public Camera.Parameters createOrientedParameters() {
        int degrees = -1;
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        // previewCamera must be open; startPreview checks this before calling.
        Camera.Parameters parameters = this.previewCamera.getParameters();
        switch (rotation) {
            case Surface.ROTATION_0:
                parameters.set("orientation", "portrait");
                degrees = 90;
                break;
            case Surface.ROTATION_90:
                parameters.set("orientation", "landscape");
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                parameters.set("orientation", "portrait");
                degrees = 270;
                break;
            case Surface.ROTATION_270:
                parameters.set("orientation", "landscape");
                degrees = 180;
                break;
        }
        if (degrees != -1) {
            parameters.set("rotation", degrees);
        }
        return parameters;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int frameWidth = getMeasuredWidth();
        int frameHeight = getMeasuredHeight();
        // Runs only once supportedPreviewSizes and platformCamera are set. The preview size is picked with the longer side passed
        // first.
        if (this.supportedPreviewSizes != null && this.platformCamera != null) {
            // Example: a 1080 by 1920 portrait frame asks for 1920 by 1080.
            if (frameWidth > frameHeight) {
                this.previewSize = CameraPreviewBase.findBestPreviewSize(this.supportedPreviewSizes, frameWidth, frameHeight);
            } else {
                this.previewSize = CameraPreviewBase.findBestPreviewSize(this.supportedPreviewSizes, frameHeight, frameWidth);
            }
            this.platformCamera.UpdatePreviewSize(this.previewSize.width, this.previewSize.height);
            this.platformCamera.SetCoreRendering(false);
            // Landscape here is the display's natural orientation as isLandscapeDisplay computes
            // it; mirroring is on only for the front camera.
            this.platformCamera.SetCameraLandscape(ArchitectUtils.isLandscapeDisplay(getContext()));
            this.platformCamera.SetCameraMirrored(this.architectView.getCurrentCamera() == StartupConfiguration.CameraPosition.FRONT);
        }
    }

    /**
     * The preview is stopped only when the Activity is finishing, and previewCamera is not released here.
     */
    @Override
    public void onPause() {
        if ((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing() && this.previewCamera != null && this.previewState == Session.State.STARTED) {
            this.previewCamera.stopPreview();
        }
    }
}
