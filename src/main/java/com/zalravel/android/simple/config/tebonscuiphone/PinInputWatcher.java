/*
 * Text watcher that calls FundSplitMergeView.dispatchFieldAction(editText, 1, "") whenever the
 * watched field holds exactly six characters.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalravel.android.simple.base.tztEditText;

class PinInputWatcher implements TextWatcher {
    final FundSplitMergeView owner;
    private final tztEditText editText;

    PinInputWatcher(FundSplitMergeView owner,tztEditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 不需要实现
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 当输入满6位时执行相关操作
        if (editText != null) {
            // Reads the field's current text rather than s. The action fires on every change that
            // leaves six characters, so deleting from seven back to six fires it again.
            String input = editText.getText().toString();
            if (input != null && input.length() == 6) {
                owner.dispatchFieldAction(editText, 1, "");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
