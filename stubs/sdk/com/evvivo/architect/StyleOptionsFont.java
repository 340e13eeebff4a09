package com.evvivo.architect;

/**
 * Stand-in for the AR SDK's font style of a text label.
 */
public class StyleOptionsFont {
    private final int fontColor;
    private final int fontStyle;
    private final int backgroundColor;

    public StyleOptionsFont(int fontColor, int fontStyle, int backgroundColor) {
        this.fontColor = fontColor;
        this.fontStyle = fontStyle;
        this.backgroundColor = backgroundColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
