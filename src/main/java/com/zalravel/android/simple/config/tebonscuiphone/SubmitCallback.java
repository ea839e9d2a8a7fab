package com.zalravel.android.simple.config.tebonscuiphone;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.tool.TaskCallback;

class SubmitCallback implements TaskCallback {
	final TradeEntryPanel owner;
	SubmitCallback(TradeEntryPanel o) { owner = o; }

	@Override
	public final void onAction() {
		int action = 0;
		int channel = 0;
		// modeIndex 0 sends action 117, with channel 1 only in trade mode 2. Any other modeIndex
		// sends 403 with channel 1.
		if (owner.modeIndex == 0) {
			action = 117;
		} else {
			action = 403;
		}
		if (owner.modeIndex == 0) {
			if (AppContext.settings.tradeMode == 2) {
				channel = 1;
			}
		} else {
			channel = 1;
		}
		owner.pickingHolding = true;
		owner.sendRequest(action, channel);
	}

	@Override
	public final void onCancel() {
	}
}
