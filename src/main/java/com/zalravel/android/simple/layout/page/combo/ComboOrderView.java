/*
 * Shows today's entrusts through the inherited query list, with a tab row above it whose tabs open
 * buy, sell, matched deals and reverse repo.
 */
package com.zalravel.android.simple.layout.page.combo;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.layout.QueryListLayout;

/**
 * 组合委托(1287/50521, 平板): 上面是买入、卖出、撮合成交和逆回购的入口, 下面是当日委托;
 * 点击委托打开该证券.
 */
public class ComboOrderView extends QueryListLayout {
    /**
     * NAMES and PAGES are parallel: tab i opens PAGES[i], so both arrays must keep the same length
     * and order.
     */
    static final String[] NAMES = { "买入", "卖出", "撮合成交", "逆回购" };
    static final int[] PAGES = { 2103, 2104, 50522, 50524 };

    public ComboOrderView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback);
        queryType = TYPE_ENTRUSTS;
        describe(TYPE_ENTRUSTS);
        pageInfo.title = "组合委托";
    }

    @Override
    protected void addTopViews(LinearLayout top) {
        addTabs(top, NAMES, i -> openPage(PAGES[i], true));
    }
}
