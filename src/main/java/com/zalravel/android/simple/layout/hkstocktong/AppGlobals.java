/*
 * Shared state for the market panels: a dp-to-pixel helper that delegates to DensityUtil, the row
 * height in dp, and the raw menu grid that BaseStockPanel.handleResponse stores.
 */
package com.zalravel.android.simple.layout.hkstocktong;

/** 行情面板共用: dp 换算、列表行高(dp)、行情菜单. */
public class AppGlobals {
    /** 向服务器要行情菜单(场外基金、期货、黄金等分组)的功能号 */
    public static final int MENU_ACTION = 20190;
    /**
     * Copied from DensityUtil.listItemHeight when the class initializes, so later changes to that
     * field are not seen here.
     */
    public static int listItemHeight = DensityUtil.listItemHeight;
    private static String menu;

    public static int dp(int dp) {
        return DensityUtil.dip2px(dp);
    }

    /** 最近取到的行情菜单表格(第0行为表头); 还没取到时为 null */
    public static String currentResponse() {
        return menu;
    }

    /**
     * Package-private, so only classes in this package can replace the menu grid.
     */
    static void setResponse(String grid) {
        menu = grid;
    }
}
