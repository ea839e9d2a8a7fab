/*
 * Shows fund and futures quotes as an expandable list with four fixed groups, each filled from
 * rows of the current response. initTabData builds the group table and loads one list per group
 * through loadFundList, which parses section 13 of the response and keeps the rows matching a type
 * code. The constructor then creates the list view and expands its groups. openSubItem turns a
 * clicked item into page parameters and opens page 1505, refreshData delegates to refreshTabs, and
 * onDataLoaded redraws the adapter and the views.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.content.Context;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;

import java.util.ArrayList;
import java.util.List;

public class FundFuturesView extends BaseStockPanel {
	
	/**
	 * Group keys, stored in column 1 of each groupInfo row.
	 */
	public final String outFundKey = "OutFund";
	public final String chinaFutureKey = "ChinaFuture";
	public final String outFutureKey = "OutFuture";
	public final String goldKey = "Gold";
		
	public List outFundList = null;
	public List chinaFutureList = null;
	public List outFutureList = null;
	public List goldList = null;
	
	/**
	 * Built by the instance initialisers, which run after the superclass constructor returns and
	 * before initTabData runs.
	 */
	public ExpandableListAdapter fundAdapter = new FundListAdapter(this);

	public FundFuturesView(Context context, View parentView, int pageId, PageCallback callback) {
		super(context, parentView, callback, pageId);
		setBackgroundColor (AppResources.backgroundColor);
		// initTabData must run before createListView, because createListView expands each group
		// the adapter reports.
		initTabData();
		
		createListView();
	}
	
	/**
	 * Sets the title and info-selected parameters from the item at index. When getMenuButtons
	 * finds buttons for the item's key, the action, sort and info values come from the first row
	 * that loadFundList returns for that key. Otherwise they come from the item itself.
	 */
	public void openSubItem(List subList, int index)
	{
		AppResources.setParam("PARAM_TITLE", ((FundItem)subList.get(index)).getTitle());
        AppResources.setParam("PARAM_INFO_SELEETED", "0");
        
        String menuButtons = getMenuButtons(((FundItem) subList.get(index)).getKey());
        
        if (!AppResources.isEmpty(menuButtons))
        {
        	List items = loadFundList(((FundItem) subList.get(index)).getKey());
        	
        	AppResources.setParam("PARAM_HQMENUACTION", ((FundItem) items.get(0)).getMenuAction() + "");
                AppResources.setParam("PARAM_SORT", ((FundItem) items.get(0)).getSortValue() + "");
                AppResources.setParam("PARAM_INFOSTRING", ((FundItem) items.get(0)).getInfoString());
        }
        else
        {
        	AppResources.setParam("PARAM_HQMENUACTION", ((FundItem) subList.get(index)).getMenuAction() + "");
                AppResources.setParam("PARAM_SORT", ((FundItem) subList.get(index)).getSortValue() + "");
                AppResources.setParam("PARAM_INFOSTRING", ((FundItem) subList.get(index)).getInfoString());        	
        }

        // The menu buttons string is passed on even when it is empty.
        AppResources.setParam("PARAM_HQMENUBUTTONS", menuButtons);
        
        openPage (1505, true);			
	}
	
	@Override
	public void onActiveChanged (boolean active)
	{
		super.onActiveChanged(active);
		refreshData (active);
	}
	@Override
	public void onDetach() {		

	}
	@Override
	public void onDataLoaded(RequestPacket pack) {
		
		((BaseExpandableListAdapter)fundAdapter).notifyDataSetChanged();
		this.updateViews();	
	}
	@Override
	public void refreshData(boolean force) {

		this.refreshTabs();
	}
	
	/**
	 * Returns null when section 13 is not found at a position above 0. Otherwise it returns
	 * FundItems built from columns 0 to 5 of each row whose column 1 equals key and whose column 8
	 * is not "F".
	 */
	public List loadFundList(String key)
	{
		List list = null;
		
		String content = AppGlobals.currentResponse();
		
		int pos = RequestPacket.findSection(content, 13);
        
		if (pos > 0)
		{
			try
			{
				dialogState.rows = RequestPacket.parseTable(content, pos);
				
			}
			catch(Exception e)
			{
				// A failed parse is retried once from the next position. If that retry also fails,
				// the exception propagates to the caller.
				dialogState.rows = RequestPacket.parseTable(content, ++pos);
			}
			
			list = new ArrayList();
			
			try
			{		
				// A failure on any row, such as a row with fewer than nine columns, ends the scan
				// and keeps the items added so far.
				for (int i = 0; i < dialogState.rows.length; i++) 
				{
					if (dialogState.rows[i][1].equals(key) && !dialogState.rows[i][8].equals("F"))
					{
						FundItem item = new FundItem(this, dialogState.rows[i][0], 
								dialogState.rows[i][1], dialogState.rows[i][2], 
								 dialogState.rows[i][3],  dialogState.rows[i][4], 
								 dialogState.rows[i][5]);
						
						list.add(item);	
					}
				}
			}
			catch(Exception e)
			{}
			

		}

		return list;
	}
	
	@Override
	public void initTabData() {

		groupInfo = new String[][] {
				new String[] {"场外基金", outFundKey},
				new String[] { "国内期货", chinaFutureKey}, 
				new String[] {"国际期货", outFutureKey},
				new String[] {"黄金白银", goldKey}
				};

		
		// Type codes 10, 7, 9 and 11 fill the four groups in the same order as groupInfo.
		outFundList = loadFundList("10");	
		chinaFutureList = loadFundList("7");		
		outFutureList = loadFundList("9");				
		goldList = loadFundList("11");		

		groupData = new List[] {outFundList, chinaFutureList, outFutureList, goldList};
	}

	@Override
	public void onAttach() {
		
	}
	
	@Override
	public void createListView()
	{
		groupListView = new ExpandableListView(this.getContext());

        groupListView.setAdapter(fundAdapter);
        groupListView.setGroupIndicator(null);
        groupListView.setVerticalFadingEdgeEnabled(false);
        groupListView.setVerticalScrollBarEnabled(true);
        groupListView.setHorizontalScrollBarEnabled(true);

        groupListView.setOnChildClickListener(new FundChildClickListener(this));
        groupListView.setOnGroupClickListener(new FundGroupClickListener(this));

    	for(int i = 0; i < fundAdapter.getGroupCount(); i++)
    	{
    		groupListView.expandGroup(i);
    	}

    	this.addView(groupListView);
	}

}
