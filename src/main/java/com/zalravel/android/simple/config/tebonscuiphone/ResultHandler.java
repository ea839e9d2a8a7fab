/*
 * A page base class that passes every constructor argument, including the scroll flag, straight to
 * BasePage and adds no behaviour.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.content.Context;
import android.view.View;

import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.IPageCallback;

/** 登录页的基类: 开户按钮通过它的页面组跳转 */
public class ResultHandler extends BasePage {
    public ResultHandler(Context context, View parent, IPageCallback callback, int pageId, boolean scroll) {
        super(context, parent, callback, pageId, scroll);
    }
}
