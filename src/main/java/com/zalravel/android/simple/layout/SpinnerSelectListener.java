/*
 * Records spinner selections for a FundInTradeView and then queries. Page code 4123 stores the
 * position as typeIndex and 4128 stores it as dividendIndex; other pages store nothing.
 */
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
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (parent != null) {
			
			switch (owner.pageConfig.code)
			{
			case 4123:
				// An out-of-range position or a null list leaves the previous index in place, yet
				// the query at the end still runs.
				if (position >= 0 && owner.typeList != null && position < owner.typeList.size()){
				
					owner.typeIndex = position;
				}
				break;

			case 4128:
				if (position >= 0 && owner.dividendModes != null && position < owner.dividendModes.size()){
				
					owner.dividendIndex = position;
				}			
				break;
			}			
			
			owner.triggerQuery(parent, 1, "");
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
