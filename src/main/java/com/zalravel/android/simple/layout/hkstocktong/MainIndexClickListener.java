package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;

/**
 * Selects entry 0 of indexStocks, after recording the clicked view.
 */
class MainIndexClickListener implements View.OnClickListener {

	final HkIndexPanelList owner;

	MainIndexClickListener(HkIndexPanelList panel)
	{
		owner = panel;
	}

	@Override
	public void onClick(View v) {
		owner.clickedView = v;
		owner.selectItem(owner.indexStocks, 0);
	}
}
