/*
 * When the task fires, requests the order query unless the EntrustPage is locked or its lockState
 * is nonzero. Cancelling does nothing.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import com.zalravel.android.simple.tool.TaskCallback;

class PollCallback implements TaskCallback {
	final EntrustPage owner;
	PollCallback(EntrustPage o) { owner = o; }

	@Override
	public final void onAction() {
		if (owner.isLocked()) {
			return;
		}
		if (owner.lockState != 0) {
			return;
		}
		owner.requestOrderQuery();
	}

	@Override
	public final void onCancel() {
	}
}
