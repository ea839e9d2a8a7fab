/*
 * Phone page host; when a web page asks to open a native page, the type is mapped through the
 * provider and the page is pushed onto the back stack.
 */
package com.zalravel.android.simple.app;

import android.app.Activity;

import com.zalravel.android.simple.base.BasePage;

/** 手机的页面宿主 */
public class PhoneViewGroup extends PadViewGroup {
    public PhoneViewGroup(Activity activity) {
        super(activity);
    }

    /** 网页要求打开本地页面 */
    public void handlePageAction(BasePage page, int type, String url) {
        openPage(AppResources.mapPageType(type), true);
    }
}
