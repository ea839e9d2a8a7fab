/*
 * Listener for the repayment-mode selector. Every selection is passed with all its arguments to
 * the panel's onModeSelected; clearing the selection does nothing.
 */
package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

/** 还款方式: 0 系统自动顺序还款, 1 指定合约还款 (shows the contract row). */
class RepaymentModeListener implements AdapterView.OnItemSelectedListener {
	final RepaymentPanel owner;

	RepaymentModeListener(RepaymentPanel panel) {
		this.owner = panel;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		owner.onModeSelected(parent, view, pos, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
