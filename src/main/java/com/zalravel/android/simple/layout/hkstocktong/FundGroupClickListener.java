package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * A tap on a group header toggles the group. The click is always consumed.
 */
class FundGroupClickListener implements ExpandableListView.OnGroupClickListener {

	final FundFuturesView owner;

	FundGroupClickListener(FundFuturesView view)
	{
		owner = view;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (parent.isGroupExpanded(groupPosition))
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
