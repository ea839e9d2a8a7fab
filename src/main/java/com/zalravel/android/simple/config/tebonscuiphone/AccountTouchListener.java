/*
 * Touch handler for the account field wired up by SetTouchRunnable. Lifting a finger shows notice
 * dialog 941 through the FundSplitMergeView owner, reached as parent.owner.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.MotionEvent;
import android.view.View;

class AccountTouchListener implements View.OnTouchListener {
    final SetTouchRunnable parent;

    AccountTouchListener(SetTouchRunnable parent) {
        this.parent = parent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 处理触摸事件
            parent.owner.showMessageDialog(941, "提示信息", "无股东号", 1);
        }
        return true; // 返回true表示已处理事件，不再传递
    }
}
