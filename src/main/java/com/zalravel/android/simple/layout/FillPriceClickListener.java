/*
 * Copies a quoted price into the panel's price input, then runs the panel's leave-focus handling
 * as though the input had lost focus.
 */
package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;

/** 点击行情里的价格(最新、涨跌停、买卖五档), 填入委托价格 */
class FillPriceClickListener implements View.OnClickListener {
	final TradeEntrustPanel owner;
	private final TextView valueView;

	FillPriceClickListener(TradeEntrustPanel view, TextView valueView) {
		this.owner = view;
		this.valueView = valueView;
	}

	@Override
	public void onClick(View v) {
		String text = valueView.getText().toString().trim();
		// 空价格、"--" 一类的占位, 以及选了市价委托(价格框锁定)时不填
		if (AppResources.isEmpty(text) || text.indexOf('-') >= 0 || owner.priceInput == null) {
			return;
		}
		// Only fills when no price type is set or the code is "0"; any other code means a market
		// order.
		if (!AppResources.isEmpty(owner.priceTypeCode) && !owner.priceTypeCode.equals("0")) {
			return;
		}
		// Skips a disabled input and any price that parses to zero or below; "0.00" and
		// unparseable text both give 0.
		if (!owner.priceInput.isEnabled() || AppResources.parseDouble(text, 0) <= 0) {
			return;
		}
		owner.priceInput.setText(text);
		// Calling with false runs the same work the panel does when focus leaves the price input.
		owner.onFocusChanged(owner.priceInput, false);
	}
}
