/*
 * A query menu whose two tab rows each open the result page 1501 for one query type, passing the
 * type through PARAM_ACTIONPAGETYPE_PARAM. Its own list shows the funds query (1554).
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.PageCallback;

/**
 * 委托查询(2517): 上面是各种查询, 点击以该查询类型打开查询结果页(1501); 下面是资金余额.
 */
public class QueryPageView extends QueryListLayout {
    /**
     * NAMES and TYPES are parallel: openQuery(i) opens TYPES[i], whose label is NAMES[i].
     */
    static final String[] NAMES = { "当日委托", "当日成交", "信用委托", "信用成交", "转账流水" };
    static final int[] TYPES = { TYPE_ENTRUSTS, TYPE_DEALS, TYPE_CREDIT_ENTRUSTS, TYPE_CREDIT_DEALS, TYPE_TRANSFERS };

    public QueryPageView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback);
        // describe sets the title to 资金查询, so the page title has to be set after it.
        describe(1554);
        pageInfo.title = "委托查询";
    }

    @Override
    protected void addTopViews(LinearLayout top) {
        addTabs(top, new String[] { NAMES[0], NAMES[1], NAMES[2] }, this::openQuery);
        // The second row's indexes start at 0, so 3 is added; its first tab opens TYPES[3], credit
        // deals.
        addTabs(top, new String[] { NAMES[3], NAMES[4] }, i -> openQuery(i + 3));
    }

    /** 打开第 index 种查询的结果页 */
    public void openQuery(int index) {
        // The result page's constructor reads this parameter to choose its query type.
        AppResources.setParam("PARAM_ACTIONPAGETYPE_PARAM", String.valueOf(TYPES[index]));
        openPage(1501, true);
    }
}
