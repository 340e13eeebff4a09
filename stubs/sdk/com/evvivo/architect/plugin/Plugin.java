package com.evvivo.architect.plugin;

/**
 * Stand-in for the AR SDK's plugin, which receives each camera frame.
 */
public interface Plugin {
    void cameraFrameAvailable(Frame frame);
}
