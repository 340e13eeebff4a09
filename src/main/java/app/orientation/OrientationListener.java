package app.orientation;

/**
 * The listener interface for receiving orientation events.
 * Implementations are registered with OrientationProvider#addListener and
 * are notified whenever the provider computes new orientation data.
 */
public interface OrientationListener {
    /**
     * Invoked when the absolute device orientation has changed.
     *
     * @param pitch The new pitch of the device.
     */
    void onAbsoluteDeviceOrientationChanged(int pitch);

    /**
     * Invoked when the accuracy of the compass has changed.
     *
     * @param newAccuracy One of the SensorManager constants.
     */
    void onCompassAccuracyChanged(int newAccuracy);

    /**
     * Invoked when the alignment of the device relative to either the horizon or the north has
     * changed.
     *
     * @param mRotationMatrix The new rotation matrix describing the device alignment.
     * @param azimuth         The absolute azimuth of the device.
     */

    void onDeviceAlignmentChanged(float[] mRotationMatrix, float azimuth);

    /**
     * Invoked when the relative device orientation has changed.
     *
     * @param newOrientation An integer describing the new device orientation. It is either
     *                       Surface#ROTATION_0, Surface#ROTATION_90, Surface#ROTATION_180,
     *                       Surface#ROTATION_270.
     */
    void onRelativeDeviceOrientationChanged(int newOrientation);
}
