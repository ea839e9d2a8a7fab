package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;

/**
 * Opens the stocks of the industry in entry 4 of hotIndustryData, after recording the clicked view.
 */
class SortButton4ClickListener implements View.OnClickListener {

	final HkStockPanel owner;
	
	SortButton4ClickListener(HkStockPanel stock)
	{
		owner = stock;
	}
	
	@Override
	public void onClick(View v) {
		owner.clickedView = v;
		owner.openIndustryStocks(owner.hotIndustryData, 4);
	}
}
