/*
 * Shows a market home page: a row of tab buttons above a Gjviewpager holding one panel per PANELS
 * entry. Each panel is created by AppContext.viewFactory, and a text label replaces it when
 * creation fails or returns null. onPageSelected, called directly for page 0 and as the pager's
 * listener, colours the tabs and calls onShow on a BasePage panel the first time it is selected.
 * refresh reaches only the panel on the current page.
 */
package com.zalravel.android.simple.layout.GjscStyleHq;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.layout.hkstocktong.Gjviewpager;
import com.zalravel.android.simple.tool.Logger;

/**
 * 行情首页(2001): 上面一排标签(沪深、港股、全球、基金), 下面是翻页容器 Gjviewpager, 每页是一个行情面板
 * (1191、1196、1207、1514, 由配置建立). 点标签或左右拖动翻页; 翻到的面板第一次显示时才取数据.
 */
public class HqHomeView extends BasePage implements Gjviewpager.PageListener {
    static final String[] NAMES = { "沪深", "港股", "全球", "基金" };
    /**
     * Parallel to NAMES, tabs, panels and shown: index i is tab i and panel i.
     */
    static final int[] PANELS = { 1191, 1196, 1207, 1514 };

    private final Activity activity;
    private final PageCallback pageCallback;
    public Gjviewpager pager;
    public final View[] panels = new View[PANELS.length];
    /**
     * Flips to true once per panel, so onShow runs at most once for each.
     */
    private final boolean[] shown = new boolean[PANELS.length];
    private final Button[] tabs = new Button[PANELS.length];
    /** 当前的页 */
    public int selectedPage;

    public HqHomeView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, callback, pageId, false);
        this.activity = activity;
        this.pageCallback = callback;
        pageInfo.title = "行情首页";
    }

    @Override
    public void rebuildView() {
        removeAllViews();
        LinearLayout bar = createRow(0, 0);
        for (int i = 0; i < NAMES.length; i++) {
            final int index = i;
            tabs[i] = new Button(getContext());
            tabs[i].setText(NAMES[i]);
            // The tab only moves the pager, and colouring and first load are left to
            // onPageSelected.
            tabs[i].setOnClickListener(v -> pager.setCurrentItem(index));
            bar.addView(tabs[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(bar);
        pager = new Gjviewpager(getContext());
        pager.listener = this;
        // Panels are created against hostView when there is one, and against this page otherwise.
        View root = hostView != null ? hostView : this;
        for (int i = 0; i < PANELS.length; i++) {
            View panel = null;
            try {
                // Each panel is created in its own try block, so one failing panel still leaves
                // the others working.
                panel = AppContext.viewFactory.createView(activity, root, PANELS[i], pageCallback, false, false);
            } catch (RuntimeException e) {
                Logger.error("HqHomeView", PANELS[i] + ": " + Logger.getStackTrace(e));
            }
            if (panel == null) {
                panel = createLabel("暂不支持该功能(" + PANELS[i] + ")", -1, app.textSize, LayoutParams.MATCH_PARENT, VISIBLE);
            }
            panels[i] = panel;
            pager.addView(panel);
        }
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Selects page 0 right away so its tab is red and its panel loads. The tabs must already
        // exist, because this loop colours all of them.
        onPageSelected(0);
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        setTitle(pageInfo.title, "", "");
    }

    /** 翻到第 position 页: 标签变色, 面板第一次显示时建立界面并取数据 */
    @Override
    public void onPageSelected(int position) {
        selectedPage = position;
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab is red and the others black.
            tabs[i].setTextColor(i == position ? Color.RED : Color.BLACK);
        }
        // Fallback labels are not BasePage instances and are never marked shown.
        if (!shown[position] && panels[position] instanceof BasePage) {
            shown[position] = true;
            ((BasePage) panels[position]).onShow();
        }
    }

    @Override
    public void onPageScrollEnd(boolean scrollRight, boolean scrollLeft) {
        Logger.debug("HqHomeView", "scroll right " + scrollRight + ", left " + scrollLeft);
    }

    @Override
    public void refresh() {
        // Only the visible panel refreshes, and a fallback label is skipped.
        if (panels[selectedPage] instanceof BasePage) {
            ((BasePage) panels[selectedPage]).refresh();
        }
    }
}
