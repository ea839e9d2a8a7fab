/*
 * When the task fires, calls requestQuery unless the EntrustPage is locked. A nonzero lockState
 * also blocks the call, except on function 4006.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import com.zalravel.android.simple.tool.TaskCallback;

class RefreshCallback implements TaskCallback {
	final EntrustPage owner;
	RefreshCallback(EntrustPage o) { owner = o; }

	@Override
	public final void onAction() {
		if (owner.isLocked()) {
			return;
		}
		if (owner.lockState != 0 && owner.pageData.funcId != 4006) {
			return;
		}
		owner.requestQuery();
	}

	@Override
	public final void onCancel() {
	}
}
