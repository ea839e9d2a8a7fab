/*
 * Forwards clicks to the FundTradeView2's triggerQuery with 1 and an empty string, but drops any
 * click while the view reports busy.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

class ActionClickListener implements View.OnClickListener{
	
	final FundTradeView2 owner;
	
	ActionClickListener(FundTradeView2 view)
	{
		this.owner = view;
	}
	
	@Override
	public void onClick(View v) {
		
		if (v != null && !owner.isBusy()) {
			
			owner.triggerQuery(v, 1, "");
		}
	}
}
