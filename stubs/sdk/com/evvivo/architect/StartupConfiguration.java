package com.evvivo.architect;

/**
 * Stand-in for the AR SDK's startup configuration: it keeps what the app hands the engine.
 */
public class StartupConfiguration {

    public enum CameraPosition { DEFAULT, BACK, FRONT }

    private final String licenseKey;
    private final int features;
    private final CameraPosition cameraPosition;

    public StartupConfiguration(String licenseKey, int features, CameraPosition cameraPosition) {
        this.licenseKey = licenseKey;
        this.features = features;
        this.cameraPosition = cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
