/*
 * Stock ranking list built on QueryListLayout. It swaps the inherited trade query for the
 * market-list action on the quote server, and a tab row picks the ranking. Each pick rewrites the
 * sort parameters and title and reloads; older replies are dropped through pending.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravel.android.simple.base.PageCallback;

/** 排名列表(1021): 股票的涨幅榜、跌幅榜和成交额榜, 点击打开该股票 */
public class RankListView extends QueryListLayout {
    static final String[] RANKS = { "涨幅榜", "跌幅榜", "成交额榜" };

    public RankListView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback);
        queryParams.clear();
        queryKind = 0;
        queryChannel = 0;
        action = ACTION_MARKET_LIST;
        selectRank(0);
    }

    /** 选排名(0 涨幅, 1 跌幅, 2 成交额) */
    public void selectRank(int index) {
        // Sort is "3" for index 2 and "1" otherwise; Direction is "0" only for index 1. Index 1
        // therefore sends Sort 1 with Direction 0, and index 2 sends Sort 3 with Direction 1.
        // MaxCount 20 is put after buildRequest's own 200.
        queryParams.put("SecurityKind", "STOCK");
        queryParams.put("Sort", index == 2 ? "3" : "1");
        queryParams.put("Direction", index == 1 ? "0" : "1");
        queryParams.put("MaxCount", "20");
        pageInfo.title = RANKS[index];
        setTitle(pageInfo.title, "", "");
    }

    @Override
    protected void addTopViews(LinearLayout top) {
        // Tab clicks set the ranking and then reload at once.
        addTabs(top, RANKS, i -> {
            selectRank(i);
            loadData(false);
        });
    }
}
