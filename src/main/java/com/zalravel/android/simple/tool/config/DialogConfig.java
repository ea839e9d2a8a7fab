/*
 * Hook for showing a tip dialog; the two methods differ only by the extra tag argument.
 */
package com.zalravel.android.simple.tool.config;

import android.content.Context;
import android.view.View;

/** 提示框配置 */
public interface DialogConfig {
    boolean showDialog(Context context, View view, int id, String title, String text, int style);

    boolean showDialogWithTag(Context context, View view, int id, String title, String text, int style, String tag);
}
