/*
 * Hosts another page inside this one: rebuildView builds a page with this page's own id, first
 * through the configured view factory, else through PageFactory, and adds it filling the whole
 * area. When neither yields a view, a label naming the unsupported id is shown instead. refresh
 * and onDetach are passed on to the hosted page only when it is a BasePage.
 */
package com.zalravel.android.simple.layout.page;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.PageFactory;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;

/**
 * 平板面板里的交易页面: 建立页面号为本页面号的页面(配置不按面板建立时的页面, 否则框架的页面),
 * 放在本页面里显示.
 */
public class TradeHostView extends BasePage {
    private final Activity activity;
    private final PageCallback pageCallback;
    /** 放在里面的页面 */
    public View content;

    public TradeHostView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, callback, pageId, true);
        this.activity = activity;
        this.pageCallback = callback;
    }

    @Override
    public void rebuildView() {
        // Clearing first keeps a rebuild from stacking a second hosted page.
        removeAllViews();
        int pageId = pageInfo.pageId;
        // The child is parented to hostView when that is set, otherwise to this page.
        View root = hostView != null ? hostView : this;
        // A missing factory and a null result from it both fall through to PageFactory.
        content = AppContext.viewFactory == null ? null
                : AppContext.viewFactory.createView(activity, root, pageId, pageCallback, false, false);
        if (content == null) {
            content = PageFactory.create(activity, root, pageId, pageCallback);
        }
        if (content == null) {
            addView(createLabel("暂不支持该功能(" + pageId + ")", -1, app.textSize, LayoutParams.MATCH_PARENT, VISIBLE));
            return;
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The hosted page is told it is shown right after it is added; a plain View gets no call.
        if (content instanceof BasePage) {
            ((BasePage) content).onShow();
        }
    }

    @Override
    public void refresh() {
        if (content instanceof BasePage) {
            ((BasePage) content).refresh();
        }
    }

    @Override
    public void onDetach() {
        if (content instanceof BasePage) {
            ((BasePage) content).onDetach();
        }
    }
}
