/*
 * Handles a tap on a menu row of FundFuturesView. It records the tapped view, passes that group's
 * row list and the row index to openSubItem, and consumes the click.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Opens the list page of the tapped menu row.
 */
class FundChildClickListener implements ExpandableListView.OnChildClickListener {

	final FundFuturesView owner;

	FundChildClickListener(FundFuturesView view)
	{
		owner = view;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		owner.clickedView = v;
		owner.openSubItem(owner.groupData[groupPosition], childPosition);
		return true;
	}
}
