/*
 * When run, gives the EntrustPage a fresh empty item list and null data rows, and blanks its
 * contact-id and account-selector text. Either view is skipped when it is null.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import java.util.ArrayList;

class ClearStateRunnable implements Runnable {
	final EntrustPage owner;
	ClearStateRunnable(EntrustPage o) { owner = o; }

	@Override
	public void run() {
		owner.itemList = new ArrayList();
		owner.dataRows = null;
		if (owner.contactIdView != null) {
			owner.contactIdView.setText("");
		}
		if (owner.accountSelector != null) {
			owner.accountSelector.setText("");
		}
	}
}
