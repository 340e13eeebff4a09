/*
 * Shows the legacy Android camera preview inside a FrameLayout and forwards each preview frame to
 * a PlatformCamera and to the plugins registered on the ArchitectView. setupSurfaceView creates
 * the SurfaceView and registers this class as its holder callback. surfaceCreated then marks the
 * surface available and calls startCamera. startCamera obtains a camera through getCamera, which
 * uses an injected camera or else openCamera, attaches the display unless core rendering is on,
 * and calls the subclass's startPreview. Subclasses supply open, close, startPreview, the ideal
 * preview size and the core-rendering switch. The shared state is previewCamera, the one-shot
 * injected camera, previewSize and the mirrorPending flag that the next frame consumes.
 */
package com.evvivo.architect;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvivo.architect.plugin.Frame;
import com.evvivo.architect.plugin.FrameSize;
import com.evvivo.architect.plugin.Plugin;

import app.session.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ArchitectUtils;
import unnamed.CameraController;

/**
 * CameraPreview is used to display the image of the camera.
 */
@SuppressWarnings( "deprecation" )
public abstract class CameraPreviewBase extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback, CameraController {

    /** logTag used in logging */
    public final static String logTag= CameraPreviewBase.class.getSimpleName();

    /** reference of the {@link com.evvivo.architect.ArchitectView} this preview belongs to */
    public final ArchitectView architectView;
    /**
     * Created in setupSurfaceView, which also takes its holder into surfaceHolder.
     */
    public SurfaceView surfaceView;
    /**
     * The camera currently in use; startCamera does nothing while this is non-null, and
     * onPreviewFrame hands buffers back to it.
     */
    public Camera previewCamera= null;
    public PlatformCamera platformCamera;
    /**
     * Cleared by refreshCamera and stop.
     */
    public boolean previewActive;
    /** current state of the camera */
    public Session.State previewState= Session.State.STOPPED;
    /**
     * Set by surfaceChanged and reset by stop.
     */
    public boolean surfaceSizeChanged;
    /** the Surface Holder on which the camera image is shown */
    public SurfaceHolder surfaceHolder;
    /**
     * Chosen by setCameraParams through findBestPreviewSize; while it is null, accepts returns
     * false and refreshCamera skips the platform update.
     */
    public Camera.Size previewSize;
    public List<Camera.Size> supportedPreviewSizes;
    /**
     * Camera injected through setCamera; getCamera prefers it to opening a device, and startCamera
     * and refreshCamera clear it, so an injected camera is taken at most once.
     */
    public Camera camera;
    /** indicates if a {@link SurfaceView} has already been created and a camera can be started */
    protected boolean surfaceAvailable;
    /**
     * Set by refreshCamera so that the next onPreviewFrame reapplies mirroring for the current
     * facing, then cleared there.
     */
    private boolean mirrorPending;
    /**
     * Starts as BACK and changes only through setCameraPosition, which then refreshes the camera.
     */
    private StartupConfiguration.CameraPosition cameraPosition= StartupConfiguration.CameraPosition.BACK;

    /**
     * Called after previewCamera is assigned; startCamera and refreshCamera catch its exceptions,
     * release the camera and set previewCamera to null.
     */
    public abstract void startPreview() throws IOException;

    @Override
    public abstract void setDisplayRotation( int rotation );

    /**
     * Used with getIdealWidth by setCameraParams as the target for choosing the preview size.
     */
    public abstract int getIdealHeight();

    public abstract int getIdealWidth();

    /**
     * When true, the SurfaceView is not added to this layout and startCamera does not attach it as
     * the preview display.
     */
    public abstract boolean isCoreRendering();

    public CameraPreviewBase( final ArchitectView architectView, final Context context ) {
        super( context );
        this.architectView = architectView;
    }


    /**
     * creation of the surfaceView
     */
    public void setupSurfaceView( final Context context ) {

        // create surface view
        this.surfaceView = new SurfaceView(context);

        // The holder and callback below are still set up even when the view is not added.
        if (!isCoreRendering()){
            addView( this.surfaceView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));
        }

        // add callback
        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.addCallback( this );
        // This type is ignored on newer Android versions but was needed for camera preview
        // surfaces on older ones.
        this.surfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
    }

    @Override
    public void setCamera(Camera camera){
        this.camera = camera;
    }

    @Override
    public boolean accepts( final Object capabilities ) {
        // Nothing is pushed to platformCamera unless all three are present; capabilities must be a
        // Camera.Parameters, because it is cast below.
        if (previewSize == null || platformCamera == null || capabilities==null ) {
            return false;
        }

        this.platformCamera.UpdatePreviewSize( this.previewSize.width, this.previewSize.height );
        this.platformCamera.UpdateHorizontalFieldOfView( ((Camera.Parameters)capabilities).getHorizontalViewAngle() );
        this.platformCamera.SetCoreRendering(this.isCoreRendering());
        this.platformCamera.SetCameraLandscape( ArchitectUtils.isLandscapeDisplay(this.getContext()) );
        // Mirroring is enabled only for the front camera.
        this.platformCamera.SetCameraMirrored( architectView.getCurrentCamera()==StartupConfiguration.CameraPosition.FRONT );

        // platformCamera is non-null here thanks to the check above, which updateSensorPositioning
        // relies on.
        updateSensorPositioning();

        return true;
    }

    @Override
    public void addViewToLayout( View child ) {
        addView(child);
    }

    @Override
    public abstract boolean open();

    @Override
    public abstract void close();

    @Override
    public void refreshCamera() {
        // A device is reopened only when one is already open; otherwise only the platform values
        // below are refreshed.
        if ( this.previewCamera != null ) {
            // The frame callback is removed and the preview stopped before release, so no frame is
            // delivered for the released device.
            this.previewCamera.setPreviewCallbackWithBuffer( null );
            this.previewCamera.stopPreview();
            this.previewActive= false;
            // Clearing the injected camera makes getCamera open a fresh device through openCamera
            // instead of returning the released one.
            this.camera= null;
            this.previewCamera.release();
            try {
                this.previewCamera= getCamera();
                startPreview();
            } catch ( Exception ex ) {
                // On failure the new device is released and previewCamera is left null, so a later
                // startCamera is not blocked by its early return.
                if ( this.previewCamera != null ) {
                    this.previewCamera.release();
                }
                this.previewCamera= null;
                Log.e( logTag, "Exception on setting up Camera", ex );
            }
        }

        if (previewSize != null && platformCamera != null ) {
            this.platformCamera.UpdatePreviewSize( this.previewSize.width, this.previewSize.height );
            this.platformCamera.SetCoreRendering(this.isCoreRendering());
            this.platformCamera.SetCameraLandscape( ArchitectUtils.isLandscapeDisplay(this.getContext()) );

            // Mirroring is not set here; the next onPreviewFrame applies it once the new camera is
            // delivering frames.
            mirrorPending= true;
        }
    }

    @Override
    public void stop() {
        // close is called only when previewState is STARTED.
        if ( isRunning() ) {
            close();
        }

        this.previewActive= false;
        this.surfaceSizeChanged= false;

        // Leaves the surface flag true, so a following startCamera is not blocked by it.
        this.surfaceAvailable = true;
    }

    @Override
    public String[] getAvailableCameraFocusModes() {
        final ArrayList<String> result= new ArrayList<String>( 2 );

        if ( this.previewCamera != null ) {
            final Camera.Parameters parameters= this.previewCamera.getParameters();

            // FOCUS_MODE_AUTO is reported as ONCE and continuous-video as CONTINUOUS; with no open
            // camera the array is empty.
            if ( parameters.getSupportedFocusModes().contains( Camera.Parameters.FOCUS_MODE_AUTO ) )
                result.add( ArchitectView.CameraFocusMode.ONCE.name() );

            if ( parameters.getSupportedFocusModes().contains( Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO ) )
                result.add( ArchitectView.CameraFocusMode.CONTINUOUS.name() );
        }
        return result.toArray( new String[ result.size() ] );
    }

    @Override
    public String[] getAvailableCameraPositions() {
        final ArrayList<String> result= new ArrayList<String>( 2 );
        final int nCameras = Camera.getNumberOfCameras();
        final Camera.CameraInfo camInfo= new Camera.CameraInfo();

        for ( int i = 0; i < nCameras; i++ ) {
            Camera.getCameraInfo( i, camInfo );
            // One entry is added per camera, so a device with two back cameras and one front
            // camera yields BACK, BACK, FRONT.
            if ( camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) result.add( StartupConfiguration.CameraPosition.BACK.name() );
            if ( camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) result.add( StartupConfiguration.CameraPosition.FRONT.name() );
        }

        return result.toArray( new String[ result.size() ] );
    }

    /**
     * opens the currently specified camera, if camera is not open, otherwise takes camera reference
     * @return    reference to the currently opened camera
     */
    protected Camera getCamera() {
        // An injected camera is returned before any device is opened.
        return ( this.camera != null ? this.camera : openCamera() );
    }

    @Override
    public Camera.Parameters getCameraParameter() {
        // Requires previewCamera to be open.
        return this.previewCamera.getParameters();
    }

    public StartupConfiguration.CameraPosition getCameraPosition() {
        return this.cameraPosition;
    }

    @Override
    public ArchitectView.CameraFocusMode getFocusMode() {
        if ( this.previewCamera == null )
            return ArchitectView.CameraFocusMode.ONCE;

        // Any focus mode other than auto, not only continuous-video, is reported as CONTINUOUS.
        return ( Camera.Parameters.FOCUS_MODE_AUTO.equals( this.previewCamera.getParameters().getFocusMode() ) ? ArchitectView.CameraFocusMode.ONCE : ArchitectView.CameraFocusMode.CONTINUOUS );
    }

    @Override
    public float getMaxZoomLevel() {
        float maxZoom = 1.0f;
        if ( this.previewCamera != null ) {

            // Zoom ratios are in hundredths, so ratios 100, 150 and 400 give 4.0; the 1.0 start
            // keeps the result at 1.0 or above.
            for( Integer zoom : this.previewCamera.getParameters().getZoomRatios() )
                if ( (zoom.floatValue() / 100f) > maxZoom )
                    maxZoom = (zoom.floatValue() / 100f);
        }

        return maxZoom;
    }

    @Override
    public String getName() {
        return "camera";
    }

    @Override
    public float getZoomLevel() {
        if ( this.previewCamera != null ) {

            final Camera.Parameters parameters= this.previewCamera.getParameters();
            // getZoom is an index into the ratio list, so index 1 of 100, 150 and 400 gives 1.5.
            return ( parameters.getZoomRatios().get( parameters.getZoom() ).floatValue() / 100f );
        }

        return 1f;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isRunning() {
        return ( this.previewState == Session.State.STARTED );
    }

    @Override
    public abstract void onPause();

    @Override
    public void onPreviewFrame( final byte[] data, final Camera camera ) {

        // Frames are processed only while a platformCamera is set; the buffer is handed back
        // either way.
        if ( this.platformCamera!=null ) {
            if ( this.mirrorPending ) {
                this.platformCamera.SetCameraMirrored( architectView.getCurrentCamera()==StartupConfiguration.CameraPosition.FRONT );
                architectView.setCameraMirroring( architectView.getCurrentCamera()==StartupConfiguration.CameraPosition.FRONT );
                this.mirrorPending= false;
            }

            // Pending mirroring is applied first, so the frame passed here already uses the new
            // setting.
            this.platformCamera.Update(data, data.length);
            for ( final Plugin plugin : architectView.getRegisteredPlugins() ) {
                // Every plugin gets its own Frame object, but all of them wrap the same data
                // array, which is handed back to the camera right after the loop.
                plugin.cameraFrameAvailable( new Frame( data, new FrameSize( previewSize.width, previewSize.height ) ) );
            }
        }


        // Hands the buffer back to the camera for reuse, using previewCamera rather than the
        // callback's camera argument.
        previewCamera.addCallbackBuffer( data );
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setCameraParams( final Camera.Parameters params) {
        if ( params != null ) {
            final int stageWidth= getIdealWidth();
            final int stageHeight= getIdealHeight();

            // previewSize becomes null if the parameters list no supported sizes, since
            // findBestPreviewSize returns null for a null list.
            this.supportedPreviewSizes = params.getSupportedPreviewSizes();
            this.previewSize = findBestPreviewSize( this.supportedPreviewSizes, stageWidth, stageHeight );
        }
    }

    public void setCameraPosition( final StartupConfiguration.CameraPosition cameraPosition ) {
        // Choosing the current position again does not restart the camera.
        if ( this.cameraPosition==cameraPosition ) {
            return;
        }

        this.cameraPosition = cameraPosition;
        refreshCamera();
    }

    @Override
    public void setFlashEnabled( final boolean enabled ) {
        if ( this.previewCamera != null ) {
            final Camera.Parameters parameters= this.previewCamera.getParameters();
            // Torch is switched only when the camera reports a flash mode and supports torch;
            // otherwise the call does nothing.
            if ( parameters.getFlashMode() != null && parameters.getSupportedFlashModes().contains( Camera.Parameters.FLASH_MODE_TORCH ) ) {
                parameters.setFlashMode( enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF );
                this.previewCamera.setParameters( parameters );
            }
        }
    }

    @Override
    public void setFocusMode( final ArchitectView.CameraFocusMode focusMode ) {
        if ( this.previewCamera == null )
            return;

        final Camera.Parameters parameters= this.previewCamera.getParameters();

        // CONTINUOUS maps to continuous-video and any other value maps to auto; if the device does
        // not support the mode, nothing changes.
        final String newFocusMode= ( focusMode == ArchitectView.CameraFocusMode.CONTINUOUS ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO );
        if ( parameters.getSupportedFocusModes().contains( newFocusMode ) )
            try {
                parameters.setFocusMode( newFocusMode );

                if ( focusMode == ArchitectView.CameraFocusMode.ONCE ) {
                    // Clearing the focus areas leaves the one-shot autofocus to the driver's
                    // default area.
                    if ( parameters.getMaxNumFocusAreas() > 0 )
                        parameters.setFocusAreas( null );

                    this.previewCamera.setParameters( parameters );

                    // Starts a single autofocus pass; the callback only logs and ignores the
                    // success flag.
                    this.previewCamera.autoFocus( new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            Log.i(logTag, "Autofocus Ok");
                        }
                    });
                }
                else {
                    this.previewCamera.setParameters( parameters );

                    // Cancels any one-shot autofocus still running so that continuous focus takes
                    // over.
                    this.previewCamera.cancelAutoFocus();
                }
            } catch ( Exception ex ) { Log.w( logTag, "Could not set focus mode", ex ); }
    }

    @Override
    public void setPlatformCamera( final PlatformCamera platformCamera ) {
        this.platformCamera= platformCamera;
    }

    @Override
    public void setZoomLevel( final float zoomLevel ) {
        if ( this.previewCamera == null )
            return;

        final Camera.Parameters parameters= this.previewCamera.getParameters();
        if ( parameters.isZoomSupported()==false )
            return;

        // select the zoom ratio closest to the requested level
        int newZoomLevel= 0;
        // The score used is the larger of ratio/request and request/ratio, which is at least 1.
        // For a request of 2.0 with ratios 100, 150 and 250, the scores are 2.0, 1.33 and 1.25, so
        // index 2 wins. A request of 1.0 or less never beats the start value, so index 0 is kept.
        float lowestZoomDiff= zoomLevel;
        final List<Integer> availableZoomLevels= parameters.getZoomRatios();
        for ( int i= 0; i<availableZoomLevels.size(); i++ ) {
            final float zoomDifference= Math.max( ( availableZoomLevels.get(i) / zoomLevel ) / 100.0f, ( 100.0f*zoomLevel / availableZoomLevels.get(i)  ) );
            if ( zoomDifference < lowestZoomDiff ) {
                lowestZoomDiff= zoomDifference;
                newZoomLevel= i;
            }
        }

        // setZoom takes the index into the ratio list, not the ratio itself.
        parameters.setZoom( newZoomLevel );
        this.previewCamera.setParameters( parameters );
    }

    @Override
    public void surfaceChanged( final SurfaceHolder surfaceHolder, final int format, final int width, final int height ) {
        // Only records the change; the size values are not used.
        this.surfaceSizeChanged= true;
    }

    @Override
    public void surfaceCreated( final SurfaceHolder holder ) {
        this.surfaceHolder = holder;
        try {
            if (this.previewCamera != null) {
                // If a camera is already open, only the display is attached, because startCamera
                // below returns early.
                previewCamera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            Log.e(logTag, "can't start preview display", e);
            e.printStackTrace();
        }

        this.surfaceAvailable = true;
        startCamera();

    }

    @Override
    public void surfaceDestroyed( final SurfaceHolder holder ) {
        // startCamera refuses to run until the surface is created again; the running camera is not
        // stopped here.
        this.surfaceAvailable = false;
    }

    public void startCamera() {

        // Guards against opening a second device while one is held.
        if (!this.surfaceAvailable || previewCamera != null) return;
        try {
            this.previewCamera= getCamera();
            // The injected camera is taken once.
            camera = null;

            if (!isCoreRendering()){
                // Under core rendering no preview display is attached.
                this.previewCamera.setPreviewDisplay( surfaceHolder );
            }

            startPreview();
        }
        catch (Exception ex) {
            if (this.previewCamera != null) {
                previewCamera.release();
            }
            this.previewCamera = null;
            Log.e(logTag, "Exception on setting up Camera", ex);
        }
    }

    Camera openCamera() {
        // choose/instantiate camera
        final StartupConfiguration.CameraPosition cameraPosition= this.architectView.getCurrentCamera();
        final int numberOfCameras= Camera.getNumberOfCameras();
        int cameraId= 0;
        // With DEFAULT or a single camera, id 0 is used; id 0 is also kept when no camera has the
        // requested facing.
        if ( cameraPosition != StartupConfiguration.CameraPosition.DEFAULT && numberOfCameras>1 ) {
            final Camera.CameraInfo cameraInfo= new Camera.CameraInfo();
            final int targetFacing= ( cameraPosition == StartupConfiguration.CameraPosition.BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT );
            for ( int index= 0; index<numberOfCameras; index++ ) {
                Camera.getCameraInfo( index, cameraInfo );
                if ( cameraInfo.facing==targetFacing ) {
                    cameraId= index;
                    break;
                }
            }
        }

        final Camera.CameraInfo openedCameraInfo= new Camera.CameraInfo();
        Camera.getCameraInfo( cameraId, openedCameraInfo );
        // Reports the facing actually opened, so a FRONT request on a device that has only back
        // cameras is reported as BACK.
        architectView.setCameraPositionSimple( openedCameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT ? StartupConfiguration.CameraPosition.FRONT : StartupConfiguration.CameraPosition.BACK );
        // Camera.open throws a RuntimeException when the device cannot be opened; startCamera and
        // refreshCamera catch it.
        return Camera.open( cameraId );
    }

    /**
     * find the best choice for preview size.
     * The picture size which is closest to the ideal size gets chosen
     * @param sizes             List with the supported Size objects
     * @param idealWidth      the ideal width which should be taken into account while choosing the size
     * @param idealHeight     the ideal preview height which should be taken into account while choosing the size
     * @return                  returns the size which comes closest to ideal size
     */
    public static Camera.Size findBestPreviewSize( final List<Camera.Size> sizes, final int idealWidth, final int idealHeight ) {

        // A null list gives null; an empty list also gives null, because the loop never assigns.
        if ( sizes == null ) {
            return null;
        }

        Camera.Size retval= null;
        // Sizes are ranked by the sum of their width and height differences from the ideal. For
        // 1280x720, 1920x1080 scores 1000 and 960x720 scores 320, so 960x720 is chosen. On a tie
        // the earlier size is kept.
        for ( final Camera.Size s : sizes ) {

            // if we have an exact fit return it
            if ( s.width == idealWidth && s.height == idealHeight ) {
                return s;
            }

            if ( retval == null ) {
                // first element choose as default entry
                retval= s;
            }
            else if ( Math.abs ( s.width - idealWidth ) + Math.abs ( s.height - idealHeight ) < Math.abs ( retval.width - idealWidth ) + Math.abs ( retval.height - idealHeight ) ) {
                retval= s;
            }
        }

        return retval;
    }

    private void updateSensorPositioning(){
        final int nCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo camInfo= new Camera.CameraInfo();
        boolean hasBackCamera= false;
        boolean hasFrontCamera= false;

        // find cameras mounted by factory rotation
        for ( int i = 0; i < nCameras; i++ ) {
            Camera.getCameraInfo( i, camInfo );

            // A flag is set if any back camera reports orientation 270 or any front camera reports
            // 90.
            if ( camInfo.facing== Camera.CameraInfo.CAMERA_FACING_BACK && camInfo.orientation==270 ) hasBackCamera= true;
            if ( camInfo.facing== Camera.CameraInfo.CAMERA_FACING_FRONT && camInfo.orientation==90 ) hasFrontCamera= true;
        }

        // Requires platformCamera to be non-null; accepts checks this before calling.
        platformCamera.setSensorPositioning( hasBackCamera, hasFrontCamera );

    }
}
