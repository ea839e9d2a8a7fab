/*
 * Relays one spinner's selections: each new position goes to every target listener in array order,
 * then to the after consumer, and a repeat of the last delivered position is dropped. select()
 * clears that memory first, so a page can force a delivery even when the position has not changed.
 */
package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

import java.util.function.IntConsumer;

/**
 * 把下拉框的选择依次交给几个监听器, 再交给页面. 同一个位置只交一次: 页面装好数据后自己选中并马上交出,
 * 框架布局之后补发的同一位置就不再交(免得清掉已经输入的密码).
 */
class SelectionRelay implements AdapterView.OnItemSelectedListener {
    private final AdapterView.OnItemSelectedListener[] targets;
    private final IntConsumer after;
    private int last = AdapterView.INVALID_POSITION;

    SelectionRelay(IntConsumer after, AdapterView.OnItemSelectedListener... targets) {
        this.after = after;
        this.targets = targets;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // last starts at INVALID_POSITION, so after select(spinner, 0) a later framework call for
        // position 0 is swallowed here and leaves the relay's listeners untouched.
        if (position == last) {
            return;
        }
        last = position;
        for (AdapterView.OnItemSelectedListener target : targets) {
            target.onItemSelected(parent, view, position, id);
        }
        if (after != null) {
            after.accept(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** 选中 position 并马上交出(数据换过之后也交) */
    void select(AdapterView<?> spinner, int position) {
        last = AdapterView.INVALID_POSITION;
        spinner.setSelection(position);
        onItemSelected(spinner, spinner.getSelectedView(), position, position);
    }
}
