package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

class ItemIndexSelectListener implements AdapterView.OnItemSelectedListener{
	
	final FundTradeView2 owner;
	
	ItemIndexSelectListener(FundTradeView2 view){
		this.owner = view;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (parent != null) {
			
			// If the position is outside accountRows, or the list is null, selectedIndex resets to
			// 0; the query runs either way.
			if (position >= 0 && owner.accountRows != null && position < owner.accountRows.size()){
			
				owner.selectedIndex = position;
			}
			else {
				
				owner.selectedIndex = 0;
			}
			
			owner.triggerQuery(parent, 1, "");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
