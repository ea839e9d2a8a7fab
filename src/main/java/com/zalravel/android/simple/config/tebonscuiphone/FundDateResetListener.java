package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;
import android.widget.AdapterView;

class FundDateResetListener implements AdapterView.OnItemSelectedListener {
	final FundRegularInvestPage owner;
	FundDateResetListener(FundRegularInvestPage o) { owner = o; }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Any selection re-initialises the end-date, success-amount and success-count fields on the
		// open, modify and cancel forms (rows shown for the type, default end date). Each field gets
		// -1 and an empty string, and a tag missing from the layout passes null.
		if (parent == null) {
			return;
		}
		View field = owner.findViewWithTag("funddtkh_jiezhidate");
		owner.setFieldState(field, -1, "");
		field = owner.findViewWithTag("funddtkh_succmoney");
		owner.setFieldState(field, -1, "");
		field = owner.findViewWithTag("funddtkh_succcount");
		owner.setFieldState(field, -1, "");
		field = owner.findViewWithTag("funddtmodify_jiezhidate");
		owner.setFieldState(field, -1, "");
		field = owner.findViewWithTag("funddtmodify_succmoney");
		owner.setFieldState(field, -1, "");
		field = owner.findViewWithTag("funddtmodify_succcount");
		owner.setFieldState(field, -1, "");
		field = owner.findViewWithTag("funddtcancel_jiezhidate");
		owner.setFieldState(field, -1, "");
		field = owner.findViewWithTag("funddtcancel_succmoney");
		owner.setFieldState(field, -1, "");
		field = owner.findViewWithTag("funddtcancel_succcount");
		owner.setFieldState(field, -1, "");
		// A locked type spinner shows a loaded plan: fill in its own end date, amount or count again.
		if (!parent.isEnabled()) owner.refillPlan(parent);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
