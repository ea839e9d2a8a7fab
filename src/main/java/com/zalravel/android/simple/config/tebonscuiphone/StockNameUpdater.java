package com.zalravel.android.simple.config.tebonscuiphone;

import com.zalravel.android.simple.app.AppResources;

class StockNameUpdater implements Runnable {
	final RepayPanel owner;
	StockNameUpdater(RepayPanel o) { owner = o; }

	@Override
	public void run() {
		// Checks the index against the width of row 0 before reading row 1, and skips when there
		// is no table or no data row.
		if ((owner.pageData.table == null) || (owner.pageData.table.length < 2)
				|| (owner.stockNameIndex < 0)
				|| (owner.stockNameIndex >= owner.pageData.table[0].length)) {
			return;
		}
		owner.owedValue
				.setText(AppResources.formatText(
						owner.pageData.table[1][owner.stockNameIndex]));
	}
}
