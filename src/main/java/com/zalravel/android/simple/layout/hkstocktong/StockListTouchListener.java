package com.zalravel.android.simple.layout.hkstocktong;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records each touch's x for StockGroupClickListener. Returns false so the list still handles the
 * touch.
 */
class StockListTouchListener implements View.OnTouchListener {

	final HkIndexPanelList owner;

	StockListTouchListener(HkIndexPanelList panel)
	{
		owner = panel;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.touchX = (int) event.getX();
		return false;
	}
}
