/*
 * Turns the shared query list into the news list by overriding its setup.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.base.PageCallback;

/** 资讯列表(1099): 行情服务器按市场算出的资讯标题, 点击打开标题里的证券 */
public class InfoListView extends QueryListLayout {
    public InfoListView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback);
        // The superclass constructor has already set these from the page id; clearing the
        // parameters and zeroing kind and channel replaces that setup.
        queryParams.clear();
        queryKind = 0;
        queryChannel = 0;
        pageInfo.title = "资讯列表";
        action = ACTION_NEWS;
    }
}
