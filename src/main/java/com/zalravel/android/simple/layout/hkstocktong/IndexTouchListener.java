/*
 * Records the x position of each touch in GlobalIndexView.lastTouchX and returns false, so the
 * list still processes the touch.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.view.MotionEvent;
import android.view.View;

class IndexTouchListener implements View.OnTouchListener{

	final GlobalIndexView owner;
	
	IndexTouchListener(GlobalIndexView global)
	{
		owner = global;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        owner.lastTouchX = (int) event.getX();
        
        return false;
	}

}
