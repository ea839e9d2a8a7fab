package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

import com.zalravel.android.simple.app.AppResources;

class CopyTextClickListener implements View.OnClickListener {
	final EntrustPage owner;
	CopyTextClickListener(EntrustPage o) { owner = o; }

	@Override
	public void onClick(View arg0) {
		String str = owner.maxVolume;
		// Copies maxVolume into the volume field and amountText. An empty maximum leaves both
		// unchanged.
		if (owner.volumeInput != null) {
			if (AppResources.isEmpty(str)) {
				return;
			}
			owner.amountText = str;
			owner.volumeInput.setText(str);
		}
	}
}
