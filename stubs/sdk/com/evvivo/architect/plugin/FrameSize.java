package com.evvivo.architect.plugin;

/**
 * Stand-in for the AR SDK's size of a camera frame.
 */
public class FrameSize {
    private final int width;
    private final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
