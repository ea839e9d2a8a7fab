package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

import com.zalravel.android.simple.app.AppContext;

class SubmitOrderClickListener implements View.OnClickListener {
	final EntrustPage owner;
	SubmitOrderClickListener(EntrustPage o) { owner = o; }

	/**
	 * Picks the request action k and a mode from the page's function id and settings, then sends
	 * once. Mode stays 1 unless the function is 4026.
	 */
	@Override
	public void onClick(View v) {
		int flag = 0;
		int k = 0;
		int mode = 1;
		switch (owner.pageData.funcId) {
		case 4003:
			k = 415;
			break;
		case 4004:
			k = 416;
			break;
		case 4025:
			owner.pickingHolding = true;
			k = 403;
			// In trade mode 2, k stays 403 except for brokers 3500 and 3400, which use 9418. Any
			// other trade mode uses 408.
			if (AppContext.settings.tradeMode == 2) {
				if (AppContext.settings.brokerId != 3500
						&& AppContext.settings.brokerId != 3400) {
					break;
				}
				k = 9418;
				break;
			} else {
				k = 408;
			}
			break;
		case 4026:
			k = 403;
			if (owner.modeIndex == 0) {
				k = 117;
			}
			// Mode is 1 when modeIndex is nonzero. With modeIndex 0, broker 3400 needs tradeMode
			// >= 1 and other brokers need tradeMode exactly 1. Otherwise mode is 0.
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
			mode = flag;
			break;
		default:
			k = 403;
			break;
		}
		owner.sendRequest(k, mode);
	}
}
