/*
 * Passes a click to the EntrustPage's handleClick unless the page reports itself locked.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

class GuardedClickListener implements View.OnClickListener {
	final EntrustPage owner;
	GuardedClickListener(EntrustPage o) { owner = o; }

	@Override
	public void onClick(View v) {
		if (owner.isLocked()) {
			return;
		}
		owner.handleClick(v);
	}
}
