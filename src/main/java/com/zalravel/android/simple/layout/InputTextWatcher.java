/*
 * Watches one input of a TradeEntrustPanel and writes what it reads into the panel's shared
 * fields, starting a stock query or clearing the old stock.
 */
package com.zalravel.android.simple.layout;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.tztEditText;

/**
 * 代码框和数量框的内容变化. 代码框: 输满一个新代码就查询, 不足位数时清掉上一只股票的数据;
 * 失去焦点后框里显示"名称 代码"(updateInputHint), 这种非数字的内容不处理. 数量框: 记下数量.
 */
class InputTextWatcher implements TextWatcher {
	final TradeEntrustPanel owner;
	private final tztEditText editor;

	InputTextWatcher(TradeEntrustPanel view, tztEditText editText) {
		this.owner = view;
		this.editor = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString().trim();
		// The count box only copies its trimmed text into volume; nothing is queried.
		if (editor == owner.countInput) {
			owner.volume = text;
			return;
		}
		// Other editors and non-numeric text, such as the "name code" hint, are ignored; empty
		// text still goes on, so emptying the box clears the stock.
		if (editor != owner.stockCodeInput || (text.length() > 0 && !AppResources.isNumeric(text))) {
			return;
		}
		// With maxCodeLength 6, typing the sixth digit of a new code resets the account choice and
		// fields and queries; at five digits the old stock is only cleared.
		if (text.length() >= owner.maxCodeLength) {
			// 同一只股票已有行情时不重复查询
			if (text.equals(owner.stockCode) && !AppResources.isEmpty(owner.quoteRaw)) {
				return;
			}
			owner.stockCode = text;
			owner.selectedAccount = 0;
			owner.skipQuery = false;
			owner.resetFields();
			owner.queryAfterRefresh(false);
		} else if (!AppResources.isEmpty(owner.stockCode) || !AppResources.isEmpty(owner.quoteRaw)) {
			// 代码改短了: 清掉上一只股票的名称、行情和可买卖数量, 输入框不动
			owner.stockCode = "";
			owner.resetFields();
			owner.showEmptyState();
			// The reset runs directly on the calling thread instead of being posted.
			new ResetRunnable(owner, false).run();
		}
	}
}
