package com.dalsavo.pomodorotechnique.theme;

/**
 * A theme's colour resources: status bar, title bar and five level colours (index 0 to 4).
 */
public class Theme {

    private int backgroundColor;
    private int titleColor;
    private int[] levelColors;

    public Theme(int backgroundColor, int titleColor, int... levelColors) {
        this.backgroundColor = backgroundColor;
        this.titleColor = titleColor;
        this.levelColors = levelColors;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getLevelColor(int level) {
        return levelColors[level];
    }
}
