package com.evvivo.architect.plugin;

/**
 * Stand-in for the AR SDK's camera frame handed to plugins.
 */
public class Frame {
    private final byte[] data;
    private final FrameSize size;

    public Frame(byte[] data, FrameSize size) {
        this.data = data;
        this.size = size;
    }
}
