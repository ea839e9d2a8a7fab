/*
 * Click handler that delegates to the panel's countDown.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

/** 委托数量减号: 数量减一手 */
class CountDownListener implements View.OnClickListener {
	final TradeEntrustPanel owner;

	CountDownListener(TradeEntrustPanel view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.countDown();
	}
}
