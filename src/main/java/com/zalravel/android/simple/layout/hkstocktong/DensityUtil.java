/*
 * Converts dp to pixels through ResponseParser.dip and holds the list row height of 44 dp, which
 * rowHeight copies once at class initialization.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import com.zalravel.android.simple.layout.ResponseParser;

/** 尺寸: dp 换算成像素, 列表行高(dp). */
public class DensityUtil {
    public static int listItemHeight = 44, rowHeight = listItemHeight;

    public static int dip2px(int dp) {
        return ResponseParser.dip(dp);
    }

    public static int dp(int dp) {
        return dip2px(dp);
    }
}
