package com.zalravel.android.simple.base;

import android.content.Context;
import android.view.View;

/** 标签页的内容页面 */
public class TabContentView extends BasePage {
    public TabContentView(Context context, View parent, IPageCallback callback, int pageId) {
        super(context, parent, callback, pageId, false);
    }
}
