package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

import com.zalravel.android.simple.app.AppContext;

class SubmitOrderClickListener implements View.OnClickListener {
	final EntrustPage owner;
	SubmitOrderClickListener(EntrustPage o) { owner = o; }

	/**
	 * Picks the request action and a channel from the page's function id and settings, then sends
	 * once. The channel stays 1 unless the function is 4026.
	 */
	@Override
	public void onClick(View v) {
		int flag = 0;
		int action = 0;
		int channel = 1;
		switch (owner.pageData.funcId) {
		case 4003:
			action = 415;
			break;
		case 4004:
			action = 416;
			break;
		case 4025:
			owner.pickingHolding = true;
			action = 403;
			// In trade mode 2, action stays 403 except for brokers 3500 and 3400, which use 9418. Any
			// other trade mode uses 408.
			if (AppContext.settings.tradeMode == 2) {
				if (AppContext.settings.brokerId != 3500
						&& AppContext.settings.brokerId != 3400) {
					break;
				}
				action = 9418;
				break;
			} else {
				action = 408;
			}
			break;
		case 4026:
			action = 403;
			if (owner.modeIndex == 0) {
				action = 117;
			}
			// The channel is 1 when modeIndex is nonzero. With modeIndex 0, broker 3400 needs tradeMode
			// >= 1 and other brokers need tradeMode exactly 1. Otherwise the channel is 0.
			if (AppContext.settings.brokerId == 3400) {
				if (owner.modeIndex == 0) {
					if (AppContext.settings.tradeMode >= 1) {
						flag = 1;
					}
				} else {
					flag = 1;
				}
			} else if (owner.modeIndex != 0) {
				flag = 1;
			} else if (AppContext.settings.tradeMode == 1) {
				flag = 1;
			}
			owner.pickingHolding = true;
			channel = flag;
			break;
		default:
			action = 403;
			break;
		}
		owner.sendRequest(action, channel);
	}
}
