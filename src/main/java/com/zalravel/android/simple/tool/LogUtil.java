package com.zalravel.android.simple.tool;

/** 日志工具(融资融券页面使用) */
public class LogUtil {
    public static void log(String tag, String text) {
        Logger.log(tag, text);
    }

    public static String stackTraceOf(Exception e) {
        return Logger.getStackTrace(e);
    }
}
