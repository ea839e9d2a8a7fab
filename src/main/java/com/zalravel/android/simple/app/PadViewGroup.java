/*
 * Page group that records the left-hand page and the current page type. showPage pushes a new page
 * onto the back stack, while switchPage replaces the top page.
 */
package com.zalravel.android.simple.app;

import android.app.Activity;
import android.view.View;

/** 页面组: 平板上左侧菜单、右侧页面; 手机的宿主也是页面组 */
public class PadViewGroup extends ViewGroupBase {
    /** 左侧的页面 */
    public View currentPage;
    /** 当前页面类型 */
    public int pageType;

    public PadViewGroup(Activity activity) {
        super(activity);
    }

    public void setPageType(int type) {
        pageType = type;
    }

    public void selectMode(int mode) {
    }

    public void showPage(int pageId) {
        openPage(pageId, true);
    }

    public void switchPage(int pageId) {
        openPage(pageId, false);
    }
}
