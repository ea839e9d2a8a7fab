/*
 * Host callback a page uses to open another page by id or to go back.
 */
package com.zalravel.android.simple.base;

/** 页面与宿主之间的回调: 打开页面和返回 */
public interface IPageCallback {
    void openPage(int pageId, boolean push);

    void goBack();
}
