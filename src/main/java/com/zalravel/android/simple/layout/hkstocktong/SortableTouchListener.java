package com.zalravel.android.simple.layout.hkstocktong;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stores the touch x in lastTouchX for SortableGroupClickListener. Returns false so the list
 * still handles the touch.
 */
class SortableTouchListener implements View.OnTouchListener{

	final HkStockPanel owner;
	
	SortableTouchListener(HkStockPanel stock)
	{
		owner = stock;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        owner.lastTouchX = (int) event.getX();
        return false;
	}

}
