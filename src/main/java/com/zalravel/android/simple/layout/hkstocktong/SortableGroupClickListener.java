package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * lastTouchX holds the last touch x from SortableTouchListener. A tap right of three quarters
 * of the panel width opens the group's page. Any other tap toggles the group.
 */
class SortableGroupClickListener implements ExpandableListView.OnGroupClickListener{

	final HkStockPanel owner;
	
	SortableGroupClickListener(HkStockPanel stock)
	{
		owner = stock;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		if (owner.lastTouchX > owner.getPanelWidth() * 3 / 4)
		{
			owner.openPageByKey(v, owner.groupTitles[groupPosition][1]);				
		}
		else
		{
		    if(parent.isGroupExpanded(groupPosition))
		    {
		    	parent.collapseGroup(groupPosition);
		    } 
		    else 
		    {
		    	parent.expandGroup(groupPosition, false);
		    }	
		}
		
		return true;
	}

}
