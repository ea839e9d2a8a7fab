/*
 * Watches a code field and, each time its text becomes exactly six characters long, asks
 * FundRegularInvestPage to run action 1 on that field through dispatchFieldAction; other lengths
 * and a null field do nothing.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalravel.android.simple.base.tztEditText;

class CodeLengthWatcher implements TextWatcher {
	private final tztEditText editText;
	final FundRegularInvestPage host;

	CodeLengthWatcher(FundRegularInvestPage page, tztEditText edittext) {
		host = page;
		editText = edittext;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (editText == null)
			return;
		// Reads the field's full text rather than the changed span, so the length test sees the
		// whole code.
		String code = editText.getText().toString();
		if (code == null || code.length() != 6)
			return;
		host.dispatchFieldAction(editText, 1, "");
	}

}
