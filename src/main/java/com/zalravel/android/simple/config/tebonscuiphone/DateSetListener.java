/*
 * Stores the picked date on the FundRegularInvestPage, both as its parts and as one integer, and
 * writes it into three tagged fields.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final FundRegularInvestPage owner;
	DateSetListener(FundRegularInvestPage o) { owner = o; }

	@Override
	public void onDateSet(DatePicker view, int year, int month,
			int day) {
		owner.pickYear = year;
		owner.pickMonth = month;
		owner.pickDay = day;
		// The picker's month counts from 0, so it is raised by 1. The result packs the date into
		// the digits yyyymmdd.
		owner.endDate = (year * 10000 + (month + 1) * 100 + day);
		View field = owner.findViewWithTag("funddtkh_jiezhidate");
		owner.setDateText(field, year, month, day);
		field = owner.findViewWithTag("funddtmodify_jiezhidate");
		owner.setDateText(field, year, month, day);
		field = owner.findViewWithTag("funddtcancel_jiezhidate");
		owner.setDateText(field, year, month, day);
	}
}
