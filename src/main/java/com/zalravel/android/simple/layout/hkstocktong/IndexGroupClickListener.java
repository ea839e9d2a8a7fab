/*
 * Handles group-title taps in GlobalIndexView using lastTouchX: a tap beyond three quarters of the
 * panel width opens the group's page by key, and any other tap toggles the group. With a width of
 * 800, x=650 opens the page and x=300 toggles.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;
import android.widget.ExpandableListView;

class IndexGroupClickListener implements ExpandableListView.OnGroupClickListener{

	final GlobalIndexView owner;
	
	IndexGroupClickListener(GlobalIndexView global)
	{
		owner = global;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		
		if (owner.lastTouchX > owner.getPanelWidth() * 3 / 4)
		{
			owner.openPageByKey(v, owner.groupInfo[groupPosition][1]);				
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
