/*
 * Tab page that lays out a gray hint label above a scrolling list and fetches list data through
 * request, which subclasses implement. Showing the page loads with request(false). A refresh,
 * manual or timed, uses request(true), so errors stay silent. Both loads are skipped until
 * buildList has created listView.
 */
package com.zalravel.android.simple.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;

/** 标签页的内容页面: 提示行和下面的滚动列表; 显示时取数据, 刷新(定时或按钮)时也取, 出错不弹提示 */
public class TabContentView extends BasePage {
    public LinearLayout listView;
    public TextView hintView;

    public TabContentView(Context context, View parent, IPageCallback callback, int pageId) {
        super(context, parent, callback, pageId, false);
    }

    /** 建提示行(文字 hint, 可见性 visibility)和滚动列表 */
    protected void buildList(String hint, int visibility) {
        // Clears earlier children, so calling buildList again replaces the hint and the list
        // instead of stacking them.
        removeAllViews();
        setBackgroundColor(AppResources.backgroundColor);
        // Passing GONE still shows the hint, because createLabel turns GONE into VISIBLE.
        hintView = createLabel(hint, Color.GRAY, app.smallTextSize, LayoutParams.MATCH_PARENT, visibility);
        addView(hintView);
        listView = addScrollList();
    }

    @Override
    public void loadData(boolean showLoading) {
        // listView is null until buildList runs, so a load requested before then does nothing.
        if (listView != null) {
            request(false);
        }
    }

    @Override
    public void onRefreshChanged(boolean timer) {
        if (listView != null) {
            request(true);
        }
    }

    /** 取列表的数据; background 时出错不弹提示 */
    protected void request(boolean background) {
    }
}
