/*
 * Routes each click on a non-null view to the owning FundInTradeView's triggerQuery, passing the
 * clicked view, 1 and an empty string.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

class ButtonClickListener implements View.OnClickListener{
	
	final FundInTradeView owner;
	
	ButtonClickListener(FundInTradeView view)
	{
		this.owner = view;
	}
	
	@Override
	public void onClick(View v) {
	
		if (v != null) {
			
			owner.triggerQuery(v, 1, "");
		}		
	}
}
