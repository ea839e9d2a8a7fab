package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;

/**
 * Selects entry 1 of indexStocks, after recording the clicked view.
 */
class SecondIndexClickListener implements View.OnClickListener {

	final HkIndexPanelList owner;

	SecondIndexClickListener(HkIndexPanelList panel)
	{
		owner = panel;
	}

	@Override
	public void onClick(View v) {
		owner.clickedView = v;
		owner.selectItem(owner.indexStocks, 1);
	}
}
