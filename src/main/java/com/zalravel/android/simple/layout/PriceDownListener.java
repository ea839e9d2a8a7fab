/*
 * Click handler for the entrust price minus button; each click just forwards to the owning panel's
 * priceDown.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

/** 委托价格减号: 价格减一档 */
class PriceDownListener implements View.OnClickListener {
	final TradeEntrustPanel owner;

	PriceDownListener(TradeEntrustPanel view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.priceDown();
	}
}
