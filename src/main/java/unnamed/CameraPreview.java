/*
 * Drives the device camera while isCoreRendering reports true. Frames go to an off-screen
 * SurfaceTexture and arrive through the buffered preview callback on this object, while the
 * surface view stays hidden. open() posts attach and startCamera to the UI thread. close()
 * releases the camera, or flags the pending open to abort if none is open yet. onPause releases a
 * started camera. abortPending and stoppedByPause carry this coordination between calls, and the
 * ArchitectView, as CameraStateListener, hears of each open, abort and release.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.CameraPreviewBase;

import app.session.Session;

import java.io.IOException;

public class CameraPreview extends CameraPreviewBase {
    /**
     * 640 by 480 normally, 320 by 240 when ApiCompat.isGlass() is true, as returned by
     * getIdealWidth and getIdealHeight.
     */
    private static int defaultWidth = 640;
    private static int reducedWidth = 320;
    private static int defaultHeight = 480;
    private static int reducedHeight = 240;
    /**
     * Set by close() while no camera is open; the posted open runnable checks it and reports an
     * abort instead of starting the camera.
     */
    private boolean abortPending = false;
    private CameraStateListener listener = null;
    /**
     * Kept as Object and cast where used; startPreview releases the old texture before making a
     * new one.
     */
    private Object surfaceTexture;
    /**
     * Set by onPause after it releases the camera, so the close() that follows does not flag an
     * abort; open() clears it.
     */
    private boolean stoppedByPause = false;

    public CameraPreview(ArchitectView architectView, Context context) {
        super(architectView, context);
        setupSurfaceView(context);
        // The ArchitectView is stored as the listener, so opens, aborts and releases below are
        // reported to it.
        this.listener = architectView;
    }

    /**
     * When surfaceView is already attached, it is re-added directly after a GLSurfaceView child so the child
     * order puts it above that view.
     */
    private void attachPreviewView() {
        if (this.surfaceView.getParent() == null) {
            addView(this.surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            removeView(this.surfaceView);
            // Without a GLSurfaceView child, the removed view is not added back.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof GLSurfaceView) {
                    addView(this.surfaceView, i + 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }
        this.surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDisplayRotation(int rotation) {
    }

    @Override
    public void startPreview() throws IOException {
        // Runs only while previewCamera is set and previewActive is false. Setting previewActive to
        // true below blocks a second setup.
        if (this.previewCamera != null && !this.previewActive) {
            Camera.Parameters cameraParameters = this.previewCamera.getParameters();
            this.supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
            // Asks for 640 by 480, or 320 by 240 when isGlass() is true; the base class chooses
            // among the sizes the camera supports.
            this.previewSize = CameraPreviewBase.findBestPreviewSize(this.supportedPreviewSizes, getIdealWidth(), getIdealHeight());
            cameraParameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
            if (Build.MODEL.equalsIgnoreCase("Nexus 4")) {
                cameraParameters.setRecordingHint(true);
            } else if (ApiCompat.isGlass()) {
                // The range is in thousandths of a frame per second, so 30000 to 30000 fixes the
                // rate at 30 fps.
                cameraParameters.setPreviewFpsRange(30000, 30000);
            }
            ApiCompat.setContinuousFocus(cameraParameters);
            // After a camera error previewCamera is released and set to null, so later calls skip it.
            this.previewCamera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    if (CameraPreview.this.previewCamera != null) {
                        CameraPreview.this.previewCamera.release();
                        CameraPreview.this.previewCamera = null;
                    }
                }
            });
            // Each buffer holds one YUV 4:2:0 frame at 12 bits per pixel: 640 by 480 gives 460800
            // bytes. Two are queued so the camera still has one to fill while the other is held.
            this.previewCamera.addCallbackBuffer(new byte[((this.previewSize.width * this.previewSize.height) * 3) / 2]);
            this.previewCamera.addCallbackBuffer(new byte[((this.previewSize.width * this.previewSize.height) * 3) / 2]);
            this.previewCamera.setPreviewCallbackWithBuffer(this);
            this.previewCamera.setParameters(cameraParameters);
            // Only one SurfaceTexture is kept; one left from an earlier start is released first.
            if (this.surfaceTexture != null) {
                ((SurfaceTexture) this.surfaceTexture).release();
            }
            this.surfaceTexture = new SurfaceTexture(10);
            this.previewCamera.setPreviewTexture((SurfaceTexture) this.surfaceTexture);
            this.previewCamera.startPreview();
            this.previewActive = true;
            // The preview targets the off-screen texture, so the surface view is hidden while it
            // runs.
            this.surfaceView.setVisibility(View.INVISIBLE);
            if (this.listener != null) {
                this.listener.onCameraOpen(this.previewCamera);
            }
        }
    }

    /**
     * Stops and releases previewCamera. The callback is cleared before stopPreview,
     * and previewActive is reset so startPreview() can set up again.
     */
    public void releaseCamera() {
        this.previewCamera.setPreviewCallbackWithBuffer(null);
        this.previewCamera.stopPreview();
        this.previewActive = false;
        this.previewCamera.release();
        this.previewCamera = null;
        this.camera = null;
        if (this.listener != null) {
            this.listener.onCameraReleased();
        }
    }

    /**
     * Returns false if previewCamera is already open. The open runs on the UI thread, and only when the
     * context is an Activity.
     */
    @Override
    public boolean open() {
        // previewState becomes STARTED even when the camera is already open and false is returned.
        this.previewState = Session.State.STARTED;
        if (this.previewCamera != null) {
            return false;
        }
        this.stoppedByPause = false;
        // Only a stop that comes after this start aborts its open.
        this.abortPending = false;
        Context ctx = getContext();
        // With any other context nothing opens, yet true is still returned.
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CameraPreview.this.attachPreviewView();
                    // abortPending is read when the runnable runs, so a close() between open() and
                    // this point cancels the start.
                    if (!CameraPreview.this.abortPending) {
                        CameraPreview.this.startCamera();
                    } else if (CameraPreview.this.listener != null) {
                        CameraPreview.this.listener.onCameraOpenAbort();
                    }
                }
            });
        }
        return true;
    }

    /**
     * A close with no open camera, not caused by pause, marks the next open as aborted.
     */
    @Override
    public void close() {
        this.previewState = Session.State.STOPPED;
        if (this.previewCamera != null) {
            Log.i(CameraPreviewBase.logTag, "Stopping preview");
            releaseCamera();
        } else if (!this.stoppedByPause) {
            this.abortPending = true;
        }
    }

    @Override
    public boolean isCoreRendering() {
        return true;
    }

    @Override
    public int getIdealHeight() {
        if (ApiCompat.isGlass()) {
            return reducedHeight;
        }
        return defaultHeight;
    }

    @Override
    public int getIdealWidth() {
        if (ApiCompat.isGlass()) {
            return reducedWidth;
        }
        return defaultWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int previewWidth;
        int previewHeight;
        if (changed && getChildCount() > 0) {
            int actualHeight;
            // Normalises to landscape, with the longer side as width, and swaps the preview size
            // into imageHeight and imageWidth the same way.
            int actualWidth = r - l;
            if (b - t > actualWidth) {
                actualHeight = actualWidth;
                actualWidth = b - t;
            } else {
                actualHeight = b - t;
            }
            int imageHeight = actualWidth;
            int imageWidth = actualHeight;
            if (this.previewSize != null) {
                imageHeight = this.previewSize.width;
                imageWidth = this.previewSize.height;
            }
            int deltaHeight = imageWidth - actualHeight;
            int deltaWidth = imageHeight - actualWidth;
            int scaledHeight = imageWidth;
            int scaledWidth = imageHeight;
            // Example with l and t at 0 on a 1080 by 1920 view and a 640 by 480 preview: actual
            // 1920 by 1080, deltaWidth -1280 and deltaHeight -600. Width is matched, giving
            // scaledWidth 1920 and scaledHeight 480 * 1920 / 640 = 1440. The view is taller than
            // wide, so children get 1440 by 1920. When neither delta is negative, the preview size
            // is used unscaled.
            if (deltaWidth < 0 || deltaHeight < 0) {
                if (deltaWidth < deltaHeight) {
                    scaledWidth = actualWidth;
                    scaledHeight = (int) (((float) imageWidth) * (((float) actualWidth) / ((float) imageHeight)));
                } else {
                    scaledHeight = actualHeight;
                    scaledWidth = (int) (((float) imageHeight) * (((float) actualHeight) / ((float) imageWidth)));
                }
            }
            for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
                View cameraPreviewChild = getChildAt(childIndex);
                if (getMeasuredHeight() > getMeasuredWidth()) {
                    previewWidth = scaledHeight;
                    previewHeight = scaledWidth;
                } else {
                    previewWidth = scaledWidth;
                    previewHeight = scaledHeight;
                }
                cameraPreviewChild.layout(l, t, previewWidth, previewHeight);
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Releases only a started, open camera. The flag stops close() from marking an abort afterwards.
     */
    @Override
    public void onPause() {
        if ((getContext() instanceof Activity) && this.previewState == Session.State.STARTED && this.previewCamera != null) {
            releaseCamera();
            this.stoppedByPause = true;
        }
    }
}
