package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

class ItemIndexSelectListener implements AdapterView.OnItemSelectedListener{
	
	final FundTradeView2 owner;
	
	ItemIndexSelectListener(FundTradeView2 view){
		this.owner = view;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		if (arg0 != null) {
			
			// If the position is outside selectList, or the list is null, selectedIndex resets to
			// 0; the query runs either way.
			if (arg2 >= 0 && owner.selectList != null && arg2 < owner.selectList.size()){
			
				owner.selectedIndex = arg2;
			}
			else {
				
				owner.selectedIndex = 0;
			}
			
			owner.triggerQuery(arg0, 1, "");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
