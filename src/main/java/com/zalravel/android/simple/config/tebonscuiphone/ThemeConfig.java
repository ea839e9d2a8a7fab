/*
 * Holds a fixed theme number; the static current instance starts at theme 0 and, being public and
 * non-final, can be swapped.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

/**
 * 界面主题. 主题 1 是深色标题栏的另一套, 标题文字用 AppResources.altTitleTextColor; 缺省为 0.
 */
public class ThemeConfig {
    /** 当前主题 */
    public static ThemeConfig current = new ThemeConfig(0);

    private final int themeType;

    public ThemeConfig(int themeType) {
        this.themeType = themeType;
    }

    public int getThemeType() {
        return themeType;
    }
}
