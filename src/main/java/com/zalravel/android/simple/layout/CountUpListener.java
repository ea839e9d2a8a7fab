/*
 * Click handler that delegates to the panel's countUp.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

/** 委托数量加号: 数量加一手 */
class CountUpListener implements View.OnClickListener {
	final TradeEntrustPanel owner;

	CountUpListener(TradeEntrustPanel view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.countUp();
	}
}
