/*
 * Holds one market-menu row as six final strings assigned once in the constructor. Five of them
 * are read through getters, and menuId is reachable only through its field inside this package.
 */
package com.zalravel.android.simple.layout.hkstocktong;

/** 行情菜单的一行(场外基金、期货、黄金等): 列 0 菜单号, 1 分组, 2 名称, 3 功能号, 4 排序, 5 代码串. */
public class FundItem {
    /**
     * Final, so an item never changes; a new menu grid needs new items.
     */
    final String menuId, key, title, menuAction, sortValue, infoString;

    public FundItem(BaseStockPanel owner, String menuId, String key, String title, String menuAction, String sortValue,
            String infoString) {
        this.menuId = menuId;
        this.key = key;
        this.title = title;
        this.menuAction = menuAction;
        this.sortValue = sortValue;
        this.infoString = infoString;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getMenuAction() {
        return menuAction;
    }

    public String getSortValue() {
        return sortValue;
    }

    public String getInfoString() {
        return infoString;
    }
}
