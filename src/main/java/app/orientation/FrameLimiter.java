package app.orientation;

public enum FrameLimiter {
    INSTANCE;
    /**
     * Wait the approximated time necessary for the next frame to be displayed.
     *
     * @return False if interrupted.
     */
    public boolean waitForFrame() {
        long time = System.currentTimeMillis();
        long elapsedTime = time - startTime;
        // Targets the next 30 fps boundary counted from startTime. At 50 ms elapsed it targets 66
        // ms and sleeps 16 ms. The delay stays between 0 and about 33 ms.
        time = (elapsedTime * MAX_FRAME_RATE / 1000L + 1L) * 1000L / MAX_FRAME_RATE;
        long delay = time - elapsedTime;
        try {
            Thread.sleep(delay);
        } catch (InterruptedException ex) {
            return false;
        }
        return true;
    }

    /**
     * The fixed frame rate of the application, in frames per seconds.
     */
    private static final long MAX_FRAME_RATE = 30;

    /**
     * The time the limiter was created, in milliseconds.
     */
    private final long startTime;
    /**
     * The frame grid is anchored when the enum is first used, and it is shared by every caller.
     */
    private FrameLimiter() {
        this.startTime = System.currentTimeMillis();
    }

}
