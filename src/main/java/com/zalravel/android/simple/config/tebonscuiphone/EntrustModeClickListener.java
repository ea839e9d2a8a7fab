/*
 * On click, opens a selection dialog listing the first entry of each EntrustPage entrust mode.
 * When there are no modes it shows message 941 instead. A read-only page ignores the click.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.base.SelectionDialog;

class EntrustModeClickListener implements View.OnClickListener {
	final EntrustPage owner;
	EntrustModeClickListener(EntrustPage o) { owner = o; }

	@Override
	public void onClick(View arg0) {
		if (owner.readOnly) {
			return;
		}
		owner.hideSoftInput();
		// The soft keyboard is hidden and this flag is set even when no modes exist.
		owner.modeDialogShown = true;
		if (owner.entrustModes != null) {
			String[] labels = new String[owner.entrustModes.length];
			int i = 0;
			for (;;) {
				if (i >= owner.entrustModes.length) {
					new SelectionDialog(AppContext.activity, owner.handler, 936, "选择委托方式", labels);
					owner.onDialogShown();
					return;
				}
				labels[i] = owner.entrustModes[i][0];
				i += 1;
			}
		}
		owner.showMessage(941, "",
				"没有可选的委托方式", 3);
	}
}
