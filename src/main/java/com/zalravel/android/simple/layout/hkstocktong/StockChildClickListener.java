/*
 * Records the tapped row's view, then selects that row in its group's stock list, and reports the
 * click as not handled.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;
import android.widget.ExpandableListView;

class StockChildClickListener implements ExpandableListView.OnChildClickListener {

	final HkIndexPanelList owner;

	StockChildClickListener(HkIndexPanelList panel)
	{
		owner = panel;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		owner.clickedView = v;
		// groupPosition indexes stockLists directly, so each group of the list needs an entry
		// there.
		owner.selectItem(owner.stockLists[groupPosition], childPosition);
		return false;
	}
}
