package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;

/**
 * Selects entry 2 of indexStocks, after recording the clicked view.
 */
class ThirdIndexClickListener implements View.OnClickListener {

	final HkIndexPanelList owner;

	ThirdIndexClickListener(HkIndexPanelList panel)
	{
		owner = panel;
	}

	@Override
	public void onClick(View v) {
		owner.clickedView = v;
		owner.selectItem(owner.indexStocks, 2);
	}
}
