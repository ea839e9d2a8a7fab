/*
 * Plain holder of page style settings. Its fields start at Java defaults, false and 0.
 */
package com.zalravel.android.simple.base;

/** 页面风格 */
public class PageStyle {
    public boolean visible;
    public int mode;
    public int offset;
    public int margin;
    public int level;
    public boolean scrollable;
}
