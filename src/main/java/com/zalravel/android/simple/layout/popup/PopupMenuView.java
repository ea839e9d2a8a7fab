/*
 * Builds a vertical column of full-width buttons, one per item, with each item's text split at its
 * first comma into label and key. A tap dismisses the attached PopupWindow, if one was set, and
 * then hands key and label to the listener. setPopupWindow and setItemListener can be called after
 * construction, because the buttons read those fields only when tapped.
 */
package com.zalravel.android.simple.layout.popup;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalravel.android.simple.app.ViewGroupBase;

import java.util.List;

/**
 * 弹出菜单: 每项 "名称,键" 一个按钮, 点击后关掉弹出窗口, 把键交给监听器.
 */
public class PopupMenuView extends LinearLayout {
    /** 菜单项的监听器 */
    public interface OnItemListener {
        void onItemSelected(String key, String label);
    }

    /** 菜单所在的页面组 */
    public final ViewGroupBase pageGroup;
    private PopupWindow popupWindow;
    private OnItemListener itemListener;

    public PopupMenuView(Context context, ViewGroupBase pageGroup, List items, int bottomOffset, int bgColor) {
        super(context);
        this.pageGroup = pageGroup;
        setOrientation(VERTICAL);
        setBackgroundColor(bgColor);
        for (Object item : items) {
            // Items are read as strings, so any object works; for "Buy,2103" the label is Buy and
            // the key is 2103.
            String text = String.valueOf(item);
            int comma = text.indexOf(',');
            final String label = comma < 0 ? text : text.substring(0, comma);
            // Without a comma, label and key are both the whole text; only the first comma splits,
            // so "a,b,c" gives label a and key b,c.
            final String key = comma < 0 ? text : text.substring(comma + 1);
            Button button = new Button(context);
            button.setText(label);
            button.setTag(key);
            button.setOnClickListener(v -> select(key, label));
            addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** 选中一项: 关掉窗口, 交给监听器 */
    public void select(String key, String label) {
        // Dismissing comes before the callback, so the window is already closed when the listener
        // runs.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (itemListener != null) {
            itemListener.onItemSelected(key, label);
        }
    }

    public void setPopupWindow(PopupWindow window) {
        popupWindow = window;
    }

    public void setItemListener(OnItemListener listener) {
        itemListener = listener;
    }
}
