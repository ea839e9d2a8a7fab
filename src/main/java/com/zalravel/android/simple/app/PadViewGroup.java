package com.zalravel.android.simple.app;

import android.app.Activity;
import android.view.View;

/** 平板的页面宿主: 左侧菜单, 右侧页面 */
public class PadViewGroup extends ViewGroupBase {
    /** 左侧的页面 */
    public View currentPage;

    public PadViewGroup(Activity activity) {
        super(activity);
    }

    public void setPageType(int pageId) {
        switchPage(pageId);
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
