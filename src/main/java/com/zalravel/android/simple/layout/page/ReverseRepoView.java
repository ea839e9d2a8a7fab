/*
 * Turns the inherited query list into a market list of the reverse-repo board with Sort set to 0;
 * tapping a row passes that row's code to the reverse-repo order page.
 */
package com.zalravel.android.simple.layout.page;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.layout.QueryListLayout;

/** 国债逆回购(50524): 各逆回购品种和年化利率, 点击以该代码打开逆回购委托(12319) */
public class ReverseRepoView extends QueryListLayout {
    /** 逆回购委托页 */
    public static final int REPO_ORDER_PAGE = 12319;

    public ReverseRepoView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback);
        // Clearing first drops any parameters already set, so only Board and Sort are sent.
        queryParams.clear();
        queryParams.put("Board", "国债逆回购");
        queryParams.put("Sort", "0");
        queryKind = 0;
        queryChannel = 0;
        action = ACTION_MARKET_LIST;
        pageInfo.title = "国债逆回购";
    }

    @Override
    protected void onRowClick(String[] row) {
        AppResources.setParam("PARAM_STOCKCODE", row[codeIndex]);
        // The code goes through the shared parameter store, which the order page is left to read.
        openPage(REPO_ORDER_PAGE, true);
    }
}
