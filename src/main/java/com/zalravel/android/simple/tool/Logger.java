/*
 * Thin static wrappers over android.util.Log; all four stack-trace methods return
 * Log.getStackTraceString of the exception.
 */
package com.zalravel.android.simple.tool;

import android.util.Log;

/** 日志工具 */
public class Logger {
    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static String getStackTrace(Exception e) {
        return Log.getStackTraceString(e);
    }

    public static String getStackTraceString(Exception e) {
        return getStackTrace(e);
    }

    public static String stackTrace(Exception e) {
        return getStackTrace(e);
    }

    public static String stackTraceOf(Exception e) {
        return getStackTrace(e);
    }
}
