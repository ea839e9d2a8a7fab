/*
 * Checks the number of minutes typed into a SelectionDialog's input field after every edit. When
 * the value falls outside 1 to 10, it builds another SelectionDialog with a warning, and it does
 * so on each out-of-range edit.
 */
package com.zalravel.android.simple.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zalravel.android.simple.app.AppResources;

class IntervalTextWatcher implements TextWatcher{

    final SelectionDialog dialog;
    private final Context context;
    private final View view;

    IntervalTextWatcher(SelectionDialog dialog, Context context, View view) {
        this.dialog = dialog;
        this.context = context;
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the dialog's field rather than the Editable passed in. Empty text skips the
        // lower-bound check, but the upper bound is still tested on whatever parseInt returns. For
        // example, "0" warns, "5" passes and "11" warns.
        String text = dialog.inputField.getText().toString();
        int minutes = AppResources.parseInt(text);
        if(!AppResources.isEmpty(text) && minutes < 1) {
            new SelectionDialog(context, view, 0, "", "推送间隔必须大于1分钟", -1);
        } else if(minutes > 10) {
            new SelectionDialog(context, view, 0, "", "推送间隔必须小于10分钟", -1);
        }

    }
}
