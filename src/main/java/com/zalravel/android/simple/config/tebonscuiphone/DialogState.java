/*
 * Two static fields, shared by all code in the process, hold a page number starting at 0 and a
 * title starting empty.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

/** 登录页共享的当前页面号和标题 */
public class DialogState {
    public static int currentPage;
    public static String title = "";
}
