/*
 * Default touch handler for a tztEditText. It records the owner's touch down and touch up times
 * from the event. It then passes the event to the panel listener when a panel is bound and
 * drawableFlag is set, and otherwise to the user's listener.
 */
package com.zalravel.android.simple.base;

import android.view.MotionEvent;
import android.view.View;

/** 输入框默认的触摸处理: 记录按下/抬起时间, 再交给使用者设置的监听 */
public class EditTextTouchListener implements View.OnTouchListener {
    final tztEditText owner;

    public EditTextTouchListener(tztEditText owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.touchDownTime = event.getEventTime();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.touchUpTime = event.getEventTime();
        }
        // In this case the user's listener is not called at all.
        if (owner.panel != null && owner.drawableFlag) {
            return owner.panelTouchListener.onTouch(v, event);
        }
        // With no user listener, this returns false and leaves default handling in place.
        return owner.userTouchListener != null && owner.userTouchListener.onTouch(v, event);
    }
}
