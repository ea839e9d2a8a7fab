/*
 * When run, writes the EntrustPage's availableValue, formatted to 2 decimals, into its amount
 * view.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import com.zalravel.android.simple.app.AppResources;

class PriceTextUpdater implements Runnable {
	final EntrustPage owner;
	PriceTextUpdater(EntrustPage o) { owner = o; }

	@Override
	public void run() {
		owner.amountView
				.setText(AppResources.formatDecimal(
						owner.availableValue, 2));
	}
}
