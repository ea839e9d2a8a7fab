/*
 * On each spinner selection in FundSplitMergeView, runs action 1 on both the split and the merge
 * available-count fields, so the count is queried again for the newly chosen account; a field
 * missing from the layout is skipped by dispatchFieldAction.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;
import android.widget.AdapterView;

class CountSelectListener implements AdapterView.OnItemSelectedListener {
	final FundSplitMergeView host;

	CountSelectListener(FundSplitMergeView page) {
		host = page;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (parent == null)
			return;
		View cancount_fenchai = host.findViewWithTag("fundpanhou_fenchai_cancount");
		host.dispatchFieldAction(cancount_fenchai, 1, "");
		View cancount_hebing = host.findViewWithTag("fundpanhou_hebing_cancount");
		host.dispatchFieldAction(cancount_hebing, 1, "");
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
