/*
 * Builds the view for a page number; ViewGroupBase treats a null result as not handled and falls
 * back to PageFactory.
 */
package com.zalravel.android.simple.app;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.base.PageCallback;

/** 按页面号建立页面 */
public interface ViewFactory {
    View createView(Activity activity, View root, int pageId, PageCallback callback, boolean dos, boolean dal);
}
