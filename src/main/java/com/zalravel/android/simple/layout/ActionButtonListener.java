/*
 * Forwards each click on a non-null view to the owning OtcRedeemView's triggerQuery, passing 1 and
 * an empty string.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

class ActionButtonListener implements View.OnClickListener{

	final OtcRedeemView owner;
	
	ActionButtonListener(OtcRedeemView view){
		this.owner = view;
	}
	
	@Override
	public void onClick(View v) {
		
		if (v != null){
			
			owner.triggerQuery(v, 1, "");
		}
	}

}
