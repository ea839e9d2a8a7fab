/*
 * Market quote list built on QueryListLayout. It replaces the inherited trade query with the
 * market-list action on the quote server. A row of market tabs rewrites the request parameters and
 * title, then reloads; rows open the stock through the inherited row click. Replies to an earlier
 * tab are dropped because pending tracks only the last request.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravel.android.simple.base.PageCallback;

/** 行情列表(1017, 以 1019 建立): 一个市场的证券按代码排列, 点击打开该证券 */
public class QuoteListView extends QueryListLayout {
    static final String[] MARKETS = { "上海", "深圳", "香港", "全球" };

    public QuoteListView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback);
        // Undoes what the super constructor described: kind 0 is the quote server and the trade
        // parameters are cleared.
        queryParams.clear();
        queryKind = 0;
        queryChannel = 0;
        action = ACTION_MARKET_LIST;
        selectMarket(0);
    }

    /** 选市场(0 上海, 1 深圳, 2 香港, 3 全球) */
    public void selectMarket(int index) {
        // The market number is the tab index plus one, so 香港 at index 2 sends Market 3.
        queryParams.put("Market", String.valueOf(index + 1));
        queryParams.put("SecurityKind", "");
        queryParams.put("Sort", "0");
        queryParams.put("Direction", "0");
        pageInfo.title = MARKETS[index] + "行情";
        setTitle(pageInfo.title, "", "");
    }

    @Override
    protected void addTopViews(LinearLayout top) {
        // Tab clicks set the market parameters and then reload at once.
        addTabs(top, MARKETS, i -> {
            selectMarket(i);
            loadData(false);
        });
    }
}
