/*
 * When run, refills the TradeEntryPanel's account and type spinners if their data is present. It
 * then empties the item list and rows and blanks the contact-id and due-value views.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import java.util.ArrayList;

class ResetRunnable implements Runnable {
	final TradeEntryPanel owner;
	ResetRunnable(TradeEntryPanel o) { owner = o; }

	@Override
	public void run() {
		if (owner.accountTable != null) {
			owner.fillAccountSpinner();
		}
		if ((owner.normalAccountRows != null)
				&& (owner.typeSpinner != null)) {
			owner.fillTypeSpinner();
		}
		owner.itemList = new ArrayList();
		owner.dataRows = null;
		if (owner.contactIdView != null) {
			owner.contactIdView.setText("");
		}
		if (owner.dueValue != null) {
			owner.dueValue.setText("");
		}
	}
}
