package com.evvivo.architect;

/**
 * Stand-in for the AR SDK's camera hook into its renderer. There is no renderer here, so it keeps
 * what the camera session gives it.
 */
public class PlatformCamera {
    public int previewWidth;
    public int previewHeight;
    public float horizontalFieldOfView;
    public boolean coreRendering;
    public boolean landscape;
    public boolean mirrored;
    public boolean backSensorRotated;
    public boolean frontSensorRotated;
    public int matrixDegrees;
    public float matrixScale;
    public byte[] frame;
    public int frameLength;
    public int frameCount;

    public void UpdatePreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void UpdateHorizontalFieldOfView(float fieldOfView) {
        horizontalFieldOfView = fieldOfView;
    }

    public void SetCoreRendering(boolean coreRendering) {
        this.coreRendering = coreRendering;
    }

    public void SetCameraLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void SetCameraMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setSensorPositioning(boolean backSensorRotated, boolean frontSensorRotated) {
        this.backSensorRotated = backSensorRotated;
        this.frontSensorRotated = frontSensorRotated;
    }

    public void updateMatrixValues(int degrees, float scale) {
        matrixDegrees = degrees;
        matrixScale = scale;
    }

    public void Update(byte[] frame, int length) {
        this.frame = frame;
        frameLength = length;
        frameCount++;
    }
}
