/*
 * Passes each click on a non-null view to the FundRegularInvestPage's confirm.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final FundRegularInvestPage owner;
	ConfirmClickListener(FundRegularInvestPage o) { owner = o; }

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		owner.confirm();
	}
}
