package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

/**
 * Accepts spinner selection events for an OtcRedeemView but ignores them; both callbacks are empty
 * and neither reads the owner.
 */
class NoOpItemSelectListener implements AdapterView.OnItemSelectedListener{

	final OtcRedeemView owner;
	
	NoOpItemSelectListener(OtcRedeemView view){
		this.owner = view;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
