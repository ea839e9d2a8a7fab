package com.zalravel.android.simple.config.tebonscuiphone;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.tool.TaskCallback;

class SubmitCallback implements TaskCallback {
	final TradeEntryPanel owner;
	SubmitCallback(TradeEntryPanel o) { owner = o; }

	@Override
	public final void onAction() {
		int stockOption = 0;
		int enteringT = 0;
		// modeIndex 0 sends action 117, with flag 1 only in trade mode 2. Any other modeIndex
		// sends 403 with flag 1.
		if (owner.modeIndex == 0) {
			stockOption = 117;
		} else {
			stockOption = 403;
		}
		if (owner.modeIndex == 0) {
			if (AppContext.settings.tradeMode == 2) {
				enteringT = 1;
			}
		} else {
			enteringT = 1;
		}
		owner.pickingHolding = true;
		owner.sendRequest(stockOption, enteringT);
	}

	@Override
	public final void onCancel() {
	}
}
