/*
 * Static fields share the current entrust page's type and title app-wide.
 */
package com.zalravel.android.simple.layout;

/** 当前委托页面的类型和标题 */
public class TradeConfig {
    public static int pageType;
    public static String title = "";
}
