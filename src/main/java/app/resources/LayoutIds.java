/*
 * Gathers int constants, one for each screen, fragment or row layout, which callers hand over
 * wherever a layout is expected.
 */
package app.resources;

public final class LayoutIds
{
    /**
     * Constant value is inlined into callers; changing it requires recompiling them.
     */
    public static final int main = 2131492864;
    /**
     * Like main, each of these is a compile-time constant, so its value is copied into every class
     * that uses it.
     */
    public static final int activity_camera = 2131427356;
    public static final int activity_main = 2131427357;
    public static final int activity_web_view_game = 2131427358;
    public static final int fragment_books = 2131427376;
    public static final int fragment_guide = 2131427377;
    public static final int fragment_targets = 2131427378;
    public static final int safety_message = 2131427408;
    public static final int view_book = 2131427424;
    public static final int view_target = 2131427425;
}
