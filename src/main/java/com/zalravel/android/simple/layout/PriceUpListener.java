/*
 * Click handler for the entrust price plus button; each click just forwards to the owning panel's
 * priceUp.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

/** 委托价格加号: 价格加一档 */
class PriceUpListener implements View.OnClickListener {
	final TradeEntrustPanel owner;

	PriceUpListener(TradeEntrustPanel view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.priceUp();
	}
}
