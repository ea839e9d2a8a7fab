/*
 * Handles a row tap in HkStockPanel's expandable list by storing the tapped view in clickedView
 * and then selecting the child at childPosition from that group's groupData list. Returns false,
 * so the click is not consumed.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;
import android.widget.ExpandableListView;

import com.zalravel.android.simple.tool.Logger;

class SortableChildClickListener implements ExpandableListView.OnChildClickListener{

	final HkStockPanel owner;
	
	SortableChildClickListener(HkStockPanel stock)
	{
		owner = stock;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
	{
		Logger.log("OnChildClick", "childPosition=" + childPosition);
		
		owner.clickedView = v;
		owner.selectItem(owner.groupData[groupPosition], childPosition);
		return false;
	}
}
