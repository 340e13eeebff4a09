package app.resources;

public final class LayoutIds2
{
    /**
     * Constant value is inlined into callers; changing it requires recompiling them.
     */
    public static final int main = 2131492864;
}
