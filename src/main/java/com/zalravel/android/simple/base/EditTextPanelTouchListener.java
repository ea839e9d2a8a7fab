/*
 * Touch handler for a field with a bound panel: lifting a finger over the right-hand compound
 * padding runs the panel's action and consumes the event.
 */
package com.zalravel.android.simple.base;

import android.view.MotionEvent;
import android.view.View;

/** 绑定了面板的输入框: 点到右侧图标时执行面板动作 */
public class EditTextPanelTouchListener implements View.OnTouchListener {
    final tztEditText owner;

    public EditTextPanelTouchListener(tztEditText owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getWidth() minus getTotalPaddingRight() is where the right padding area begins. With
        // width 400 and right padding 60, only a lift at x of 340 or more triggers the panel.
        if (event.getAction() == MotionEvent.ACTION_UP && owner.panel != null
                && event.getX() >= owner.getWidth() - owner.getTotalPaddingRight()) {
            owner.panel.onAction();
            return true;
        }
        return false;
    }
}
