package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;

/**
 * Opens the stocks of the industry in entry 2 of hotIndustryData, after recording the clicked view.
 */
class SortButton2ClickListener implements View.OnClickListener {

	final HkStockPanel owner;
	
	SortButton2ClickListener(HkStockPanel stock)
	{
		owner = stock;
	}
	
	@Override
	public void onClick(View v) {
		owner.clickedView = v;
		owner.openIndustryStocks(owner.hotIndustryData, 2);
	}
}
