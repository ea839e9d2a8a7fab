/*
 * Passes every item selection, with all its arguments, to the RepayPanel's onTypeChanged. Clearing
 * the selection does nothing.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
	final RepayPanel owner;
	SpinnerItemListener(RepayPanel o) { owner = o; }

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int pos,
			long id) {
		owner.onTypeChanged(adapter, view, pos, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
