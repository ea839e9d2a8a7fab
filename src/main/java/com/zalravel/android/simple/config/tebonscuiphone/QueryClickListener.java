/*
 * On a click with a non-null view, switches the owner's page group to page 10048 with an empty
 * argument.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;

class QueryClickListener implements View.OnClickListener {
	final ResultHandler owner;
	QueryClickListener(ResultHandler o) { owner = o; }

	@Override
	public void onClick(View v) {
		if (v != null) {
			owner.controller.getPageGroup(owner.pageIndex)
					.changePage(owner, 10048, "");
		}
	}
}
