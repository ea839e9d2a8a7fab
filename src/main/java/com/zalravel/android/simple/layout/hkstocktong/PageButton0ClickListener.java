/*
 * On click, records the clicked view, then selects entry 0 of indexData on HkStockPanel.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;

class PageButton0ClickListener implements View.OnClickListener {

	final HkStockPanel owner;
	
	PageButton0ClickListener(HkStockPanel stock)
	{
		owner = stock;
	}
	
	@Override
	public void onClick(View v) {
		owner.clickedView = v;
		owner.selectItem(owner.indexData, 0);
	}
}
