package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;

/**
 * Opens the stocks of the industry in entry 1 of hotIndustryData, after recording the clicked view.
 */
class SortButton1ClickListener implements View.OnClickListener {

	final HkStockPanel owner;
	
	SortButton1ClickListener(HkStockPanel stock)
	{
		owner = stock;
	}
	
	@Override
	public void onClick(View v) {
		owner.clickedView = v;
		owner.openIndustryStocks(owner.hotIndustryData, 1);
	}
}
