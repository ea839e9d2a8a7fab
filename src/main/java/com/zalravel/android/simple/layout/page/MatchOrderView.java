/*
 * Configures the inherited query list to fetch and show today's matched deals under its own title;
 * the list layout does the querying and row handling.
 */
package com.zalravel.android.simple.layout.page;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.layout.QueryListLayout;

/** 撮合成交(50522, 组合委托 1287 的一个标签, 要先登录): 今天撮合成交的记录, 点击打开该证券 */
public class MatchOrderView extends QueryListLayout {
    public MatchOrderView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback);
        queryType = TYPE_DEALS;
        describe(TYPE_DEALS);
        pageInfo.title = "撮合成交";
    }
}
