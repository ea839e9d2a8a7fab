/*
 * Forwards each non-null click to the owning FundTradeView as field action 3, which opens a
 * selection dialog for the clicked view's tag.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

class FundTradeClickListener implements View.OnClickListener {
	final FundTradeView owner;

	FundTradeClickListener(FundTradeView fundTradeView) {
		this.owner = fundTradeView;
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			this.owner.dispatchFieldAction(view, 3, "");
		}
	}
}
