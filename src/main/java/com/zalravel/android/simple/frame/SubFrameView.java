/*
 * A page class that passes its arguments to BasePage with scrolling turned off and adds nothing
 * else.
 */
package com.zalravel.android.simple.frame;

import android.content.Context;
import android.view.View;

import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.IPageCallback;

/** 子框架页面 */
public class SubFrameView extends BasePage {
    public SubFrameView(Context context, View parent, IPageCallback callback, int pageId) {
        super(context, parent, callback, pageId, false);
    }
}
