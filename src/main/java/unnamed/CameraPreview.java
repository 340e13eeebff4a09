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

/**
 * Runs the camera preview into an off-screen SurfaceTexture, at 640x480, or 320x240 when
 * ApiCompat.isGlass() is true.
 */
public class CameraPreview extends CameraPreviewBase {
    private static int defaultWidth = 640;
    private static int reducedWidth = 320;
    private static int defaultHeight = 480;
    private static int reducedHeight = 240;
    private boolean abortPending = false;
    private CameraStateListener listener = null;
    private Object surfaceTexture;
    private boolean stoppedByPause = false;

    public CameraPreview(ArchitectView architectView, Context context) {
        super(architectView, context);
        a(context);
        // The ArchitectView receives the camera events.
        this.listener = architectView;
    }

    /**
     * When j is already attached, it is re-added directly after a GLSurfaceView child so the child
     * order puts it above that view.
     */
    private void attachPreviewView() {
        if (this.j.getParent() == null) {
            addView(this.j, new FrameLayout.LayoutParams(-1, -1));
        } else {
            removeView(this.j);
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof GLSurfaceView) {
                    addView(this.j, i + 1, new FrameLayout.LayoutParams(-1, -1));
                }
            }
        }
        this.j.setVisibility(0);
    }

    @Override
    public void a(int orientation) {
    }

    @Override
    public void a() throws IOException {
        // Runs only while a_4 is set and d is false. Setting d to true below blocks a second
        // setup.
        if (this.a_4 != null && !this.d) {
            Camera.Parameters cameraParameters = this.a_4.getParameters();
            this.l = cameraParameters.getSupportedPreviewSizes();
            this.i = CameraPreviewBase.a(this.l, getIdealWidth(), getIdealHeight());
            cameraParameters.setPreviewSize(this.i.width, this.i.height);
            if (Build.MODEL.equalsIgnoreCase("Nexus 4")) {
                cameraParameters.setRecordingHint(true);
            } else if (ApiCompat.isGlass()) {
                cameraParameters.setPreviewFpsRange(30000, 30000);
            }
            ApiCompat.setContinuousFocus(cameraParameters);
            // After a camera error a_4 is released and set to null, so later calls skip it.
            this.a_4.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    if (CameraPreview.this.a_4 != null) {
                        CameraPreview.this.a_4.release();
                        CameraPreview.this.a_4 = null;
                    }
                }
            });
            // Each buffer is width*height*3/2 bytes, which is 460800 for 640x480. Two buffers let
            // one fill while the other is processed.
            this.a_4.addCallbackBuffer(new byte[((this.i.width * this.i.height) * 3) / 2]);
            this.a_4.addCallbackBuffer(new byte[((this.i.width * this.i.height) * 3) / 2]);
            this.a_4.setPreviewCallbackWithBuffer(this);
            this.a_4.setParameters(cameraParameters);
            this.surfaceTexture = new SurfaceTexture(10);
            this.a_4.setPreviewTexture((SurfaceTexture) this.surfaceTexture);
            this.a_4.startPreview();
            this.d = true;
            this.j.setVisibility(4);
            if (this.listener != null) {
                this.listener.onCameraOpen(this.a_4);
            }
        }
    }

    /**
     * Despite its name, this stops and releases a_4. The callback is cleared before stopPreview,
     * and d is reset so a() can set up again.
     */
    public void updateSensorPositioning() {
        this.a_4.setPreviewCallbackWithBuffer(null);
        this.a_4.stopPreview();
        this.d = false;
        this.a_4.release();
        this.a_4 = null;
        this.c = null;
        if (this.listener != null) {
            this.listener.onCameraReleased();
        }
    }

    /**
     * Returns false if a_4 is already open. The open runs on the UI thread, and only when the
     * context is an Activity.
     */
    @Override
    public boolean c() {
        this.h = Session.State.STARTED;
        if (this.a_4 != null) {
            return false;
        }
        this.stoppedByPause = false;
        Context ctx = getContext();
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CameraPreview.this.attachPreviewView();
                    // A stop that arrived before the camera opened turns this open into an abort
                    // notice.
                    if (!CameraPreview.this.abortPending) {
                        CameraPreview.this.i();
                    } else if (CameraPreview.this.listener != null) {
                        CameraPreview.this.listener.onCameraOpenAbort();
                    }
                }
            });
        }
        return true;
    }

    /**
     * A stop with no open camera, not caused by pause, marks the next open as aborted.
     */
    @Override
    public void d() {
        this.h = Session.State.STOPPED;
        if (this.a_4 != null) {
            Log.i(CameraPreviewBase.m, "Stopping preview");
            updateSensorPositioning();
        } else if (!this.stoppedByPause) {
            this.abortPending = true;
        }
    }

    @Override
    protected boolean e() {
        return true;
    }

    @Override
    protected int getIdealHeight() {
        if (ApiCompat.isGlass()) {
            return reducedHeight;
        }
        return defaultHeight;
    }

    @Override
    protected int getIdealWidth() {
        if (ApiCompat.isGlass()) {
            return reducedWidth;
        }
        return defaultWidth;
    }

    /**
     * Works with the longer side as width. The preview is scaled by the side that falls shorter,
     * so it covers the view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int previewWidth;
        int previewHeight;
        if (changed && getChildCount() > 0) {
            int actualHeight;
            int actualWidth = r - l;
            if (b - t > actualWidth) {
                actualHeight = actualWidth;
                actualWidth = b - t;
            } else {
                actualHeight = b - t;
            }
            int imageHeight = actualWidth;
            int imageWidth = actualHeight;
            if (this.i != null) {
                imageHeight = this.i.width;
                imageWidth = this.i.height;
            }
            int deltaHeight = imageWidth - actualHeight;
            int deltaWidth = imageHeight - actualWidth;
            int previewHeight2 = imageWidth;
            int previewWidth2 = imageHeight;
            // For example, a 1080x1920 view and a 640x480 preview give 1920 x 1440, which is
            // swapped to 1440 x 1920 for portrait.
            if (deltaWidth < 0 || deltaHeight < 0) {
                if (deltaWidth < deltaHeight) {
                    previewWidth2 = actualWidth;
                    previewHeight2 = (int) (((float) imageWidth) * (((float) actualWidth) / ((float) imageHeight)));
                } else {
                    previewHeight2 = actualHeight;
                    previewWidth2 = (int) (((float) imageHeight) * (((float) actualHeight) / ((float) imageWidth)));
                }
            }
            for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
                View cameraPreviewChild = getChildAt(childIndex);
                if (getMeasuredHeight() > getMeasuredWidth()) {
                    previewWidth = previewHeight2;
                    previewHeight = previewWidth2;
                } else {
                    previewWidth = previewWidth2;
                    previewHeight = previewHeight2;
                }
                cameraPreviewChild.layout(l, t, previewWidth, previewHeight);
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Releases only a started, open camera. The flag stops d() from marking an abort afterwards.
     */
    @Override
    public void onPause() {
        if ((getContext() instanceof Activity) && this.h == Session.State.STARTED && this.a_4 != null) {
            updateSensorPositioning();
            this.stoppedByPause = true;
        }
    }
}
