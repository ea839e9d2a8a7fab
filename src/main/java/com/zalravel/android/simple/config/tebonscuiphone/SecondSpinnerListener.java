/*
 * Records the position picked in a spinner as the TradeEntryPanel's typeIndex. Clearing the
 * selection leaves that index as it was.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;
import android.widget.AdapterView;

class SecondSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TradeEntryPanel owner;
	SecondSpinnerListener(TradeEntryPanel o) { owner = o; }

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
			long id) {
		owner.typeIndex = pos;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
