/*
 * Passes every item selection, with all its arguments, to the EntrustPage's handleItemSelected.
 * Clearing the selection does nothing.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final EntrustPage owner;
	SpinnerSelectionListener(EntrustPage o) { owner = o; }

	@Override
	public void onItemSelected(AdapterView<?> parent, View v,
			int pos, long id) {
		owner.handleItemSelected(parent, v, pos, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
