package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * A tap right of three quarters of the panel width (touchX from StockListTouchListener) opens the
 * group's full list. Any other tap toggles the group. The click is always consumed.
 */
class StockGroupClickListener implements ExpandableListView.OnGroupClickListener {

	final HkIndexPanelList owner;

	StockGroupClickListener(HkIndexPanelList panel)
	{
		owner = panel;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (owner.touchX > owner.getPanelWidth() * 3 / 4)
		{
			owner.openStockList(v, owner.groupTitles[groupPosition][1]);
		}
		else if (parent.isGroupExpanded(groupPosition))
		{
			parent.collapseGroup(groupPosition);
		}
		else
		{
			parent.expandGroup(groupPosition, false);
		}
		return true;
	}
}
