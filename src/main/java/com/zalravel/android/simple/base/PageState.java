/*
 * Mutable page state that one page reaches under several names. It holds id fields, a title, a
 * stock code, table data and paging or selection positions.
 */
package com.zalravel.android.simple.base;

/**
 * 页面状态. 页面各自以 pageInfo/pageData/pageConfig/pageState/dialogState/mState/businessKind
 * 指向同一个对象; 页面号在构造时写入所有的号码字段.
 */
public class PageState {
    public int pageId, actionId, kind, funcId, functionId, type, code;
    public String title = "";
    public String stockCode = "";
    /** 表格数据(各页面的叫法不同) */
    public String[][] grid, rows, table, gridData;
    public int rowCount, totalCount, pageCount, startPos, startIndex, page, currentPage;
    public int selectedIndex, selectedRow, direction, accountIndex;

    public PageState(int pageId) {
        // Every id field gets the page id. new PageState(300) gives pageId, actionId, kind,
        // funcId, functionId, type and code all equal to 300.
        this.pageId = actionId = kind = funcId = functionId = type = code = pageId;
    }
}
