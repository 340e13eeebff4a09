package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.CameraPreviewBase;
import com.evvivo.architect.StartupConfiguration;

import app.session.Session;

import java.io.IOException;

/**
 * Runs the preview on a display surface, sized to the measured view and rotated with the screen.
 */
public class OrientationCameraPreview extends CameraPreviewBase {
    private int rotation;

    public OrientationCameraPreview(ArchitectView architectView, Context context) {
        super(architectView, context);
        a(context);
    }

    @Override
    public void a() {
        // Needs i, which onMeasure sets, so nothing happens before the first measure.
        if (this.a_4 != null && getContext() != null && this.i != null) {
            // A running preview is stopped and its callback cleared before the parameters are
            // changed.
            if (this.d) {
                this.a_4.stopPreview();
                this.a_4.setPreviewCallbackWithBuffer(null);
            }
            Camera.Parameters parameters = createOrientedParameters();
            ApiCompat.setCameraDisplayOrientation((Activity) getContext(), 0, this.a_4);
            this.l = parameters.getSupportedPreviewSizes();
            this.i = CameraPreviewBase.a(this.l, getIdealWidth(), getIdealHeight());
            parameters.setPreviewSize(this.i.width, this.i.height);
            ApiCompat.setContinuousFocus(parameters);
            this.a_4.addCallbackBuffer(new byte[((this.i.width * this.i.height) * 3) / 2]);
            this.a_4.setPreviewCallbackWithBuffer(this);
            this.a_4.setParameters(parameters);
            // If attaching the display fails, the error is printed and the preview still starts.
            try {
                this.a_4.setPreviewDisplay(this.k);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.a_4.startPreview();
            this.d = true;
        }
    }

    /**
     * Maps the Surface rotation to a matrix angle: 0 to 90, 1 to 0, 2 to -90, 3 to 180. Other
     * values give 0.
     */
    @Override
    public void a(int orientation) {
        this.rotation = orientation;
        a();
        int degrees = 0;
        switch (orientation) {
            case 0:
                degrees = 90;
                break;
            case 1:
                degrees = 0;
                break;
            case 2:
                degrees = -90;
                break;
            case 3:
                degrees = 180;
                break;
        }
        if (this.b != null) {
            this.b.updateMatrixValues(degrees, 1.0f);
        }
    }

    @Override
    public boolean c() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OrientationCameraPreview.this.j.setVisibility(0);
                    OrientationCameraPreview.this.h = Session.State.STARTED;
                    OrientationCameraPreview.this.i();
                    OrientationCameraPreview.this.e_2 = false;
                }
            });
        }
        a(this.rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
        return true;
    }

    @Override
    public void d() {
        // d is cleared first. The callback is then removed after stopPreview and before release.
        this.h = Session.State.STOPPED;
        this.d = false;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OrientationCameraPreview.this.j.setVisibility(4);
                }
            });
        }
        if (this.a_4 != null) {
            this.a_4.stopPreview();
            this.a_4.setPreviewCallbackWithBuffer(null);
            this.a_4.release();
            this.a_4 = null;
        }
    }

    @Override
    protected boolean e() {
        return false;
    }

    /**
     * Zero until the view has been measured.
     */
    @Override
    protected int getIdealHeight() {
        return getMeasuredHeight();
    }

    @Override
    protected int getIdealWidth() {
        return getMeasuredWidth();
    }

    /**
     * Sets the "orientation" and "rotation" parameters from the screen rotation. The 270 here
     * equals -90 in a(int), modulo 360. An unknown rotation leaves "rotation" unset.
     */
    public Camera.Parameters createOrientedParameters() {
        int degrees = -1;
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        Camera.Parameters parameters = this.a_4.getParameters();
        switch (rotation) {
            case Surface.ROTATION_0 /*0*/:
                parameters.set("orientation", "portrait");
                degrees = 90;
                break;
            case Surface.ROTATION_90 /*1*/:
                parameters.set("orientation", "landscape");
                degrees = 0;
                break;
            case Surface.ROTATION_180 /*2*/:
                parameters.set("orientation", "portrait");
                degrees = 270;
                break;
            case Surface.ROTATION_270 /*3*/:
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
        // Runs only once l and b are set. The preview size is picked with the longer side passed
        // first.
        if (this.l != null && this.b != null) {
            if (frameWidth > frameHeight) {
                this.i = CameraPreviewBase.a(this.l, frameWidth, frameHeight);
            } else {
                this.i = CameraPreviewBase.a(this.l, frameHeight, frameWidth);
            }
            this.b.UpdatePreviewSize(this.i.width, this.i.height);
            this.b.SetCoreRendering(false);
            this.b.SetCameraLandscape(ArchitectUtils.isLandscapeDisplay(getContext()));
            this.b.SetCameraMirrored(this.g.getCurrentCamera() == StartupConfiguration.CameraPosition.FRONT);
        }
    }

    /**
     * The preview is stopped only when the Activity is finishing, and a_4 is not released here.
     */
    @Override
    public void onPause() {
        if ((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing() && this.a_4 != null && this.h == Session.State.STARTED) {
            this.a_4.stopPreview();
        }
    }
}
