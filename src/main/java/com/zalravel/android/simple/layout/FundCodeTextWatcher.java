package com.zalravel.android.simple.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the page's stockCode equal to the code field. A new six-digit code queries it (150 or 151
 * through the type-1 dispatch); writing back the same code, as the reply does, queries nothing.
 */
class FundCodeTextWatcher implements TextWatcher {
	final FundTradeView owner;
	private final EditText editText;

	FundCodeTextWatcher(FundTradeView owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String code = editText.getText().toString();
		boolean changed = !code.equals(owner.stockCode);
		owner.stockCode = code;
		// 满6位的新代码才查询
		if (code.length() == 6 && changed) {
			owner.dispatchFieldAction(editText, 1, "");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
