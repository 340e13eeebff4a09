/*
 * Exposes one int constant used to look up the book view's width.
 */
package app.resources;

public final class DimenRes
{
    public static final int view_book_width = 2131099776;
}
