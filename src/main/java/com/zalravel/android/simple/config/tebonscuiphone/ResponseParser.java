/*
 * Converts a dp size to pixels through the layout package's dip helper.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

/** 尺寸换算 */
public class ResponseParser {
    public static int scale(int dp) {
        return com.zalravel.android.simple.layout.ResponseParser.dip(dp);
    }
}
