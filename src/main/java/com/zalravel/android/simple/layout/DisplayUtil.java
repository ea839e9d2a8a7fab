/*
 * Static helpers over layout.ResponseParser for keyboard hiding, theme checks and dp conversion.
 * The title and font size are copied once, when this class loads.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

import com.zalravel.android.simple.app.PadViewGroup;

/** 委托页面的尺寸和风格 */
public class DisplayUtil {
    public static String alertTitle = ResponseParser.alertTitle;
    public static int fontSize = ResponseParser.fontSize;

    public static void beforeConfirm() {
        ResponseParser.hideKeyboard();
    }

    public static PadViewGroup getPadGroup(View host) {
        // Returns null when the host is not a PadViewGroup.
        return host instanceof PadViewGroup ? (PadViewGroup) host : null;
    }

    public static boolean isDarkStyle() {
        return ResponseParser.isDarkTheme();
    }

    public static int scaleSize(int dp) {
        return ResponseParser.dip(dp);
    }
}
