package com.zalravel.android.simple.base;

/** 页面之间共享的当前状态 */
public class FormBase {
    /** 当前页面类型 */
    public static int pageType;
    /** 当前选中的股票代码 */
    public static String stockCode = "";
    /** 当前股票的市场类型 */
    public static int stockType;
}
