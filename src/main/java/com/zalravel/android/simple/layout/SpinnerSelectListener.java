package com.zalravel.android.simple.layout;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectListener implements AdapterView.OnItemSelectedListener{

	final FundInTradeView owner;
	
	SpinnerSelectListener(FundInTradeView view)
	{
		this.owner = view;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		if (arg0 != null) {
			
			// Only pages 4123 and 4128 track a selection. An invalid position keeps the old index
			// rather than resetting it, and the query still runs.
			switch (owner.pageConfig.code)
			{
			case 4123:
				if (arg2 >= 0 && owner.typeList != null && arg2 < owner.typeList.size()){
				
					owner.typeIndex = arg2;
				}
				break;

			case 4128:
				if (arg2 >= 0 && owner.otherList != null && arg2 < owner.otherList.size()){
				
					owner.otherIndex = arg2;
				}			
				break;
			}			
			
			owner.triggerQuery(arg0, 1, "");
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
