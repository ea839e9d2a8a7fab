/*
 * Default click handler for a tztEditText: a click only asks the owning field for focus.
 */
package com.zalravel.android.simple.base;

import android.view.View;

/** 输入框默认的点击处理: 取得焦点 */
public class EditTextClickListener implements View.OnClickListener {
    final tztEditText owner;

    public EditTextClickListener(tztEditText owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.requestFocus();
    }
}
