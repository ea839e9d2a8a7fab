/*
 * Stores the chosen spinner position as the TradeEntryPanel's modeIndex and reloads its data.
 * Trade modes 0 and 2 call requestData(1, -1, 0); any other mode calls requestList(1). Outside the
 * phone layout, the page group, cast to PadViewGroup, is told the new mode too.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;
import android.widget.AdapterView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.PadViewGroup;

class ModeSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TradeEntryPanel owner;
	ModeSpinnerListener(TradeEntryPanel o) { owner = o; }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		owner.modeIndex = position;
		if ((AppContext.settings.tradeMode != 0)
				&& (AppContext.settings.tradeMode != 2)) {
			owner.requestList(1);
		} else {
			owner.requestData(1, -1, 0);
		}
		if (!AppContext.settings.phoneLayout) {
			((PadViewGroup) owner.controller
					.getPageGroup(owner.pageIndex))
					.selectMode(owner.modeIndex);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
