/*
 * Watches a TradeEntryPanel text field and acts only when it is the code field. The text is copied
 * into the holding picker, and numeric text is stored as stockCode.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.tztEditText;

class PasswordInputWatcher implements TextWatcher {
	final TradeEntryPanel owner;
	private final tztEditText input;
	PasswordInputWatcher(TradeEntryPanel o, tztEditText v) { owner = o; input = v; }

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
			if (AppResources.isNumeric(str)) {
				owner.stockCode = str;
				// Six or more digits clear the stock name and market and start a new query. Fewer
				// digits clear the quote and the form.
				if (str.length() >= 6) {
					owner.requestPending = false;
					owner.setReady(false);
					owner.controller.resetData();
					owner.stockName = "";
					owner.marketCode = "";
					owner.queryStock();
				} else if (str.length() < 6) {
					owner.clearQuote();
					owner.resetForm();
				}
			} else if (str.length() >= 6) {
				owner.showMessage(941, owner.controller.title, "请输入正确的代码!", 1);
				return;
			} else {
				owner.resetForm();
			}
			owner.refreshState();
		}
	}
}
