/*
 * Declares two setters, for autofocus and flash, each taking one boolean.
 */
package unnamed;

public class CameraControls {

    public void setAutoFocus(boolean enabled) {
        throw null;
    }

    public void setFlashEnabled(boolean enabled) {
        throw null;
    }
}
