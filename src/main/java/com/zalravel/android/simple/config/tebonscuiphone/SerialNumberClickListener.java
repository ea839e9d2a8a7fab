/*
 * On click, lets the user pick from the RepayPanel's loaded serial-number rows, or requests the
 * rows when none are loaded. A locked panel ignores the click.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.SelectionDialog;

class SerialNumberClickListener implements View.OnClickListener {
	final RepayPanel owner;
	SerialNumberClickListener(RepayPanel o) { owner = o; }

	@Override
	public void onClick(View v) {
		if (owner.isLocked()) {
			return;
		}
		if ((owner.serialNoRows != null)
				&& (owner.serialNoRows.size() > 0)) {
			String[] labels = new String[owner.serialNoRows.size()];
			int i = 0;
			for (;;) {
				if (i >= owner.serialNoRows
						.size()) {
					new SelectionDialog(AppContext.activity, owner.handler, 950, "选择流水号", labels);
					owner.onDialogShown();
					return;
				}
				// Each label is the first cell of its row. The dialog gets the panel handler and
				// id 950.
				labels[i] = ((String[]) owner.serialNoRows
						.get(i))[0];
				i += 1;
			}
		}
		// With no rows loaded, a request is sent without a progress display: action 9417 when the
		// version code is 3400, and 445 otherwise.
		RequestPacket packet;
		if (AppContext.config.versionCode == 3400) { // the broker code RepayPanel tests
			packet = new RequestPacket(9417, 1, owner,
					1);
		} else {
			packet = new RequestPacket(445, 1,
					owner, 1);
		}
		if (packet != null) {
			packet.showProgress = false;
			packet.send();
		}
	}
}
