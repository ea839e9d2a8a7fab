package com.zalravel.android.simple.config.tebonscuiphone;

import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.tool.TaskCallback;

class QueryRequestCallback implements TaskCallback {
	final ConfigView owner;
	QueryRequestCallback(ConfigView o) { owner = o; }

	@Override
	public final void onAction() {
		// A locked page sends nothing. Otherwise a 5173 request goes to the page itself, without
		// a progress indicator.
		if (owner.isLocked()) {
			return;
		}
		RequestPacket packet = new RequestPacket(5173, 1,
				owner);
		packet.showProgress = false;
		packet.send();
	}

	@Override
	public final void onCancel() {
	}
}
