/*
 * Fills both the modify and the cancel forms of FundRegularInvestPage from the plan the user picks
 * in a spinner, writing each field through the page's dispatchFieldAction with action 2. The
 * plan's code, name and amount go to the matching fields of both forms, while each form's
 * qimantype and koukuandate fields get "".
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;
import android.widget.AdapterView;

class FundDtItemSelectListener implements AdapterView.OnItemSelectedListener {
	final FundRegularInvestPage host;

	FundDtItemSelectListener(FundRegularInvestPage page) {
		host = page;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// A null spinner or a position outside planList changes nothing; each plan row is read as
		// a String[] of at least three elements, with the code at index 0, the name at 1 and the
		// amount at 2.
		if (parent == null || position < 0 || position >= host.planList.size())
			return;
		View fundcode_modify = host.findViewWithTag("funddtmodify_fundcode_edit");
		host.dispatchFieldAction(fundcode_modify, 2, ((String[]) host.planList.get(position))[0]);
		View fundname_modify = host.findViewWithTag("funddtmodify_name");
		host.dispatchFieldAction(fundname_modify, 2, ((String[]) host.planList.get(position))[1]);
		View touzijine_modify = host.findViewWithTag("funddtmodify_touzijine");
		host.dispatchFieldAction(touzijine_modify, 2, ((String[]) host.planList.get(position))[2]);
		View qimantype_modify = host.findViewWithTag("funddtmodify_qimantype");
		host.dispatchFieldAction(qimantype_modify, 2, "");
		View koukandate_modify = host.findViewWithTag("funddtmodify_koukuandate");
		host.dispatchFieldAction(koukandate_modify, 2, "");
		View fundcode_cancel = host.findViewWithTag("funddtcancel_fundcode_edit");
		host.dispatchFieldAction(fundcode_cancel, 2, ((String[]) host.planList.get(position))[0]);
		View fundname_cancel = host.findViewWithTag("funddtcancel_name");
		host.dispatchFieldAction(fundname_cancel, 2, ((String[]) host.planList.get(position))[1]);
		View touzijine_cancel = host.findViewWithTag("funddtcancel_touzijine");
		host.dispatchFieldAction(touzijine_cancel, 2, ((String[]) host.planList.get(position))[2]);
		View qimantype_cancel = host.findViewWithTag("funddtcancel_qimantype");
		host.dispatchFieldAction(qimantype_cancel, 2, "");
		View koukandate_cancel = host.findViewWithTag("funddtcancel_koukuandate");
		host.dispatchFieldAction(koukandate_cancel, 2, "");
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
