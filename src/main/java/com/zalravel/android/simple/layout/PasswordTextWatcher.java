/*
 * Watches the password input of a TradePasswordPage. After each change it either reports an
 * incomplete entry or records a new password of six or more characters, and then has the page
 * refresh.
 */
package com.zalravel.android.simple.layout;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalravel.android.simple.base.tztEditText;

class PasswordTextWatcher implements TextWatcher {
    final TradePasswordPage host;
    private final tztEditText editText;

    PasswordTextWatcher(TradePasswordPage host,
            tztEditText input) {
        this.host = host;
        editText = input;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        String s = editText.getText().toString();
        // Only the page's own password field is handled; for any other input the watcher does
        // nothing.
        if (editText == host.passwordEdit) {
            // only a new password of at least 6 characters is taken over
            if (s.length() < 6 || s.equals(host.lastPassword)
                    || editText.hashCode() != host.passwordEdit.hashCode()) {
                host.onPasswordIncomplete();
            } else {
                host.lastPassword = s;
                host.passwordChecked = false;
                host.setPasswordReady(true);
                host.uiHelper.hideKeyboard();
            }
            // This refresh runs in both branches.
            host.refreshState();
        }
    }
}
