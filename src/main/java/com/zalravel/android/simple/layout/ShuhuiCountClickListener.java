/*
 * On any click, queries the count field rather than the clicked view, passing 2 and the text
 * FundHelper.readField returns for another tagged field.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

class ShuhuiCountClickListener implements View.OnClickListener{

	final OtcRedeemView owner;
	
	ShuhuiCountClickListener(OtcRedeemView view){
		this.owner = view;
	}
	
	@Override
    public void onClick(View v) {
		
		if (v != null){
			
			View count = owner.findViewWithTag("tzttradefund_otc_shuhui_count");
			
			owner.triggerQuery(count, 2, FundHelper.readField(owner, "tzttradefund_otc_shuhui_kequjine"));
		}
	}
}
