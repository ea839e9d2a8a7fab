package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.base.PageCallback;

/**
 * 交易查询列表(1551 当日委托, 1552 当日成交, 1553 持仓, 1554 资金, 1555 历史委托, 1556 历史成交):
 * 查询按页面号由 QueryListLayout 给出.
 */
public class ListPageView extends QueryListLayout {
    public ListPageView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback);
    }
}
