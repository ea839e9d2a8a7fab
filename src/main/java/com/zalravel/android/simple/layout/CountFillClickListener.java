/*
 * On a click, copies the panel's maximum count text into both its volume field and the quantity
 * input.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

import com.zalravel.android.simple.app.AppResources;

/** 点击可买/可卖数量, 填入委托数量 */
class CountFillClickListener implements View.OnClickListener {
	final TradeEntrustPanel owner;

	CountFillClickListener(TradeEntrustPanel view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		String count = owner.maxCountText;
		// Does nothing when no maximum is known, or when the quantity input is missing or
		// disabled.
		if (AppResources.isEmpty(count) || owner.countInput == null || !owner.countInput.isEnabled()) {
			return;
		}
		owner.volume = count;
		owner.countInput.setText(count);
	}
}
