/*
 * Watches an EntrustPage text field and acts on every change. Text in the code field is copied
 * into the holding picker; once it is numeric, six or more characters long and a new code, page
 * state is reset and that stock is queried. Text in the volume field becomes amountText.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.tztEditText;

class CodeInputWatcher implements TextWatcher {
	final EntrustPage owner;
	private final tztEditText input;
	CodeInputWatcher(EntrustPage o, tztEditText v) { owner = o; input = v; }

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		String str = this.input.getText().toString();
		if (this.input == owner.codeInput) {
			if (owner.holdingPicker != null) {
				owner.holdingPicker.setText(str);
			}
			// Non-numeric text skips this block and goes straight to refreshState.
			if (AppResources.isNumeric(str)) {
				if (str.length() >= 6 && !str.equals(owner.stockCode)) {
					if (owner.pageData.funcId == 4005) {
						owner.resetForm();
					}
					owner.stockCode = str;
					owner.accountIndex = 0;
					owner.requestPending = false;
					owner.setReady(false);
					owner.controller.resetData();
					owner.queryStock();
				} else if (str.length() >= 6) {
					owner.clearQuote();
					return;
				} else {
					owner.clearQuote();
					owner.resetForm();
				}
			}
			owner.refreshState();
		} else if (this.input == owner.volumeInput) {
			owner.amountText = str;
		}
	}
}
