package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;
import android.widget.AdapterView;

class FundDateResetListener implements AdapterView.OnItemSelectedListener {
	final FundRegularInvestPage owner;
	FundDateResetListener(FundRegularInvestPage o) { owner = o; }

	@Override
	public void onItemSelected(AdapterView<?> adv, View paramView,
			int position, long paramLong) {
		// Any selection re-initialises the end-date, success-amount and success-count fields on the
		// open, modify and cancel forms (rows shown for the type, default end date). Each field gets
		// -1 and an empty string, and a tag missing from the layout passes null.
		if (adv == null) {
			return;
		}
		View local = null;
		local = owner.findViewWithTag("funddtkh_jiezhidate");
		owner.setFieldState(local, -1, "");
		local = owner.findViewWithTag("funddtkh_succmoney");
		owner.setFieldState(local, -1, "");
		local = owner.findViewWithTag("funddtkh_succcount");
		owner.setFieldState(local, -1, "");
		local = owner.findViewWithTag("funddtmodify_jiezhidate");
		owner.setFieldState(local, -1, "");
		local = owner.findViewWithTag("funddtmodify_succmoney");
		owner.setFieldState(local, -1, "");
		local = owner.findViewWithTag("funddtmodify_succcount");
		owner.setFieldState(local, -1, "");
		local = owner.findViewWithTag("funddtcancel_jiezhidate");
		owner.setFieldState(local, -1, "");
		local = owner.findViewWithTag("funddtcancel_succmoney");
		owner.setFieldState(local, -1, "");
		local = owner.findViewWithTag("funddtcancel_succcount");
		owner.setFieldState(local, -1, "");
		// A locked type spinner shows a loaded plan: fill in its own end date, amount or count again.
		if (!adv.isEnabled()) owner.refillPlan(adv);
	}

	@Override
	public void onNothingSelected(AdapterView<?> paramAdapterView) {
	}
}
