/*
 * Shows global index quotes as an expandable list of titled groups and keeps them current by
 * sending quote requests. On its first run, refreshData builds the group table and the list view
 * from locally loaded lists; on every run it sends one request for each of two keys. buildRequest
 * fills each request's parameters according to its dataKey, handleResponse routes each reply by
 * request code, and storeListForKey files a list under the field matching its key. onDataLoaded
 * rebuilds groupData from two of the lists and redraws. IndexTouchListener records the touch x,
 * which IndexGroupClickListener uses to choose between opening a page and toggling a group.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.tool.Logger;

import java.util.List;

public class GlobalIndexView extends BaseStockPanel
{
	/**
	 * Values of groupInfo column 1 and of packet dataKey; openPageByKey, buildRequest and
	 * storeListForKey compare against them with equals.
	 */
	public final String vipIndexKey = "VIPIndex";
	public final String indexKey = "Index";
	public final String productKey = "Product";
	/**
	 * Serves as a group title and also as the StockCode sent for vipIndexKey requests.
	 */
	public final String globalIndexTitle = "全球重要指数";
	/**
	 * Comma-separated codes sent as StockCode for indexKey requests and as PARAM_INFOSTRING when
	 * that group's page opens.
	 */
	public String indexCodes = "5110,5181";
	public final String productTitle = "国际商品";
	
	public List vipIndexList = null;
	public List indexList = null;
	public List productList = null;
	
	/**
	 * The last x of a touch on the list, written by IndexTouchListener and read by
	 * IndexGroupClickListener. It starts at 0, so a group click before any touch toggles the
	 * group.
	 */
	int lastTouchX = 0;

	public GlobalIndexView(Context context, View parentView, int pageId, PageCallback callback)
	{
		super(context, parentView, callback, pageId);
		setBackgroundColor (AppResources.backgroundColor);
	}
	
	/**
	 * Builds one quote row. convertView is reused only when it carries a holder in its tag;
	 * otherwise a fresh row is inflated and its holder is filled from the layout's view ids. All
	 * values come from the StockItem at childPosition in groupData[groupPosition].
	 */
	@Override
	public View bindChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{		
		boolean bNew = false;
		IndexItemHolder holder;
		
		// A recycled view without a tag is not reused, because its child views were never looked
		// up.
		if (convertView == null || convertView.getTag() == null)
		{
			holder = new IndexItemHolder(this);
			bNew = true;
		}
		else
		{
			holder = (IndexItemHolder) convertView.getTag();
		}
		
		if (bNew)
		{
			convertView = LayoutInflater.from(this.getContext()).inflate(AppResources.getLayoutId(getContext(), "tzt_htscstyle_listitem"), null);
			// Row height is listItemHeight + 6 dp.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AppGlobals.dp(AppGlobals.listItemHeight + 6)));
            
	        holder.icon = (ImageView) convertView.findViewById(AppResources.getViewId(getContext(), "tztStockCodeNameImage"));
	        holder.nameView = (TextView) convertView.findViewById(AppResources.getViewId(getContext(), "tztStockCodeName"));
	        holder.codeView = (TextView) convertView.findViewById(AppResources.getViewId(getContext(), "tztSotckCode"));
	        holder.priceView = (TextView) convertView.findViewById(AppResources.getViewId(getContext(), "tztCodePrice"));
	        holder.changeView = (TextView) convertView.findViewById(AppResources.getViewId(getContext(), "tztCodeUpPrice"));
	        holder.willChangeView = (TextView) convertView.findViewById(AppResources.getViewId(getContext(), "tztTextWillchange"));			
			
			convertView.setTag(holder);
		}

		// One colour, derived from the price-change text, is shared by the change view, the
		// will-change view and, when colorMode is not 0, the price view.
		int textColor = getColor(((StockItem) groupData[groupPosition].get(childPosition)).getPriceChange());

		int res = getIconResId((StockItem) groupData[groupPosition].get(childPosition));
		
		// The icon is left untouched when no resource id above 0 is found or the layout has no
		// icon view, so a recycled row can keep its earlier icon.
		if ((res > 0) && (holder.icon != null))
		{
			holder.icon.setBackgroundResource(res);				
		}	
		
        holder.nameView.setText(((StockItem) groupData[groupPosition].get(childPosition)).getName());
        holder.codeView.setText(((StockItem) groupData[groupPosition].get(childPosition)).getCode());
        holder.priceView.setText(((StockItem) groupData[groupPosition].get(childPosition)).getPrice());
        holder.changeView.setText(((StockItem) groupData[groupPosition].get(childPosition)).getPriceChange());

        if (colorMode != 0)
        {
        	holder.priceView.setTextColor(textColor);
        }  

        holder.changeView.setTextColor(textColor);
        
		// The will-change view is optional in the row layout, so it is filled only when found.
		if (holder.willChangeView != null)
		{
			holder.willChangeView.setText(((StockItem) groupData[groupPosition].get(childPosition)).getWillChange());
			holder.willChangeView.setTextColor(textColor);			
		}		
		
		// onItemBound receives the row only after every field has been set.
		onItemBound (convertView, childPosition);
		
		return convertView;
	}
	
	/**
	 * Binds a group title row. A view is inflated when convertView is null or has no tag, and both
	 * of those paths build the same holder; any other view is reused.
	 */
	@Override
	public View bindGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
        TitleItemHolder titleHolder;
        
		if (convertView != null)
		{
			// 当前列表项无标题项，则新建标题项
			if (convertView.getTag() == null)
			{
				titleHolder = new TitleItemHolder(this);
				
	            // 载入标题项列表布局
	            convertView = LayoutInflater.from(this.getContext()).inflate(AppResources.getLayoutId(getContext(), "tzt_htscstyle_listitem_title"), null);
	            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, this.titleHeight));
				
				titleHolder.closeImage = (ImageView) convertView.findViewById(AppResources.getViewId(getContext(), "tztCloseImage"));
				titleHolder.titleView = (TextView) convertView.findViewById(AppResources.getViewId(getContext(), "tztTitle"));
				titleHolder.moreImage = (ImageView) convertView.findViewById(AppResources.getViewId(getContext(), "tztMoreImage"));
				
				convertView.setTag(titleHolder);
			}
			else
			{
				titleHolder = (TitleItemHolder)convertView.getTag();
			}
		}
		else
		{
			titleHolder = new TitleItemHolder(this);
			
            // 载入标题项列表布局
            convertView = LayoutInflater.from(this.getContext()).inflate(AppResources.getLayoutId(getContext(), "tzt_htscstyle_listitem_title"), null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, this.titleHeight));
			
			titleHolder.closeImage = (ImageView) convertView.findViewById(AppResources.getViewId(getContext(), "tztCloseImage"));
			titleHolder.titleView = (TextView) convertView.findViewById(AppResources.getViewId(getContext(), "tztTitle"));
			titleHolder.moreImage = (ImageView) convertView.findViewById(AppResources.getViewId(getContext(), "tztMoreImage"));
			
			convertView.setTag(titleHolder);
		}

		// The arrow image follows isExpanded, and the title text comes from column 0 of groupInfo
		// for this group.
		titleHolder.closeImage.setImageResource(AppResources.getDrawableId(getContext(), isExpanded ? "tzt_gjsc_closestocklist" : "tzt_gjsc_openstocklist"));
		titleHolder.titleView.setText(groupInfo[groupPosition][0]);
		
		return convertView;
	}
	
	/**
	 * Does nothing unless the clicked view has a tag and key is non-empty. For each of the three
	 * known keys it sets the action code, sort flag, info string and title, then opens page 1505;
	 * an unknown key sets nothing. The vip and product keys both use action 20192 and differ only
	 * in info string and title. For indexKey the action is 20191 and the info string is
	 * indexCodes, "5110,5181".
	 */
	@Override
	public void openPageByKey(View view, String key)
	{
		if ((view.getTag() != null) && (!AppResources.isEmpty(key)))
		{
			if (key.equals(vipIndexKey))
			{
                AppResources.setParam("PARAM_HQMENUACTION", "20192");
                AppResources.setParam("PARAM_SORT", "1");
                AppResources.setParam("PARAM_INFOSTRING", globalIndexTitle);
                AppResources.setParam("PARAM_TITLE", globalIndexTitle);
                openPage (1505, true);				
			}
			else if (key.equals(indexKey))
			{
                AppResources.setParam("PARAM_HQMENUACTION", "20191");
                AppResources.setParam("PARAM_SORT", "1");
                AppResources.setParam("PARAM_INFOSTRING", indexCodes);
                AppResources.setParam("PARAM_TITLE", "全球指数");
                openPage (1505, true);					
			}
			else if (key.equals(productKey))
			{
                AppResources.setParam("PARAM_HQMENUACTION", "20192");
                AppResources.setParam("PARAM_SORT", "1");
                AppResources.setParam("PARAM_INFOSTRING", productTitle);
                AppResources.setParam("PARAM_TITLE", "商品");
                openPage (1505, true);					
			}
		}
	}
	
	/**
	 * Stores list in the field that matches packet.dataKey. Any other key leaves all three fields
	 * untouched.
	 */
	@Override
	public void storeListForKey (RequestPacket packet, List list)
	{
		if (packet.dataKey.equals(vipIndexKey))
		{
			vipIndexList = list;
		}
		else if (packet.dataKey.equals(indexKey))
		{
			indexList = list;
		}	
		else if (packet.dataKey.equals(productKey))
		{
			productList = list;
		}	
	}
	
	/**
	 * Resets paging to the first page, then sets stockCode, direction 1 and accountIndex 0
	 * according to the packet's dataKey. An unmatched key keeps the stockCode from the previous
	 * request. The parameters are written into the packet after resetParams, and the method
	 * returns null. It holds this object's lock, as handleResponse does, so the two never run at
	 * the same time on one view.
	 */
	@Override
	public synchronized byte[] buildRequest(RequestPacket requestPacket)
	{
		dialogState.currentPage = 0;
		dialogState.startPos = 0;
		
		if (requestPacket.dataKey.equals(vipIndexKey))
		{
			dialogState.stockCode = globalIndexTitle;
			dialogState.direction = 1;
			dialogState.accountIndex = 0;			
		}
		else if (requestPacket.dataKey.equals(indexKey))
		{
			dialogState.stockCode = indexCodes;
			dialogState.direction = 1;
			dialogState.accountIndex = 0;			
		}
		else if (requestPacket.dataKey.equals(productKey))
		{
			dialogState.stockCode = productTitle;
			dialogState.direction = 1;
			dialogState.accountIndex = 0;			
		} 
		
		requestPacket.resetParams();
		
		requestPacket.putParam("StartPos", dialogState.startPos + "");
		// Asks for at most 10 rows, starting at StartPos 0.
		requestPacket.putParam("MaxCount", 10 + "");
		requestPacket.putParam("AccountIndex", dialogState.accountIndex + "");
		requestPacket.putParam("Direction", dialogState.direction + "");
		requestPacket.putParam("StockCode", dialogState.stockCode);
		requestPacket.putParam("DeviceType", "");		
		
		// Every request code except 20197 carries Lead=1.
		if (requestPacket.requestCode != 20197)
		{
			requestPacket.putParam("Lead", "1");	
		}
		
		requestPacket.putParam("NewMarketNo", "1");
		
		Logger.log("m_nSortStartPos", dialogState.startPos + "");
		Logger.log("TableSort", "d.m_nSortType=" + dialogState.accountIndex);
		Logger.log("TableSort", "d.m_nUpDown=" + dialogState.direction);	
		
		return null;
	}
	
	/**
	 * Codes 20191 to 20199 fall through to a single handleIndexResponse call, and so does any code
	 * from 20600 to 20699. Code 60 and every other code go to handleDefault, and finishResponse
	 * runs afterwards in every case. For example, 20650 is handled as index data, while 20700 goes
	 * to handleDefault.
	 */
	@Override
	public synchronized void handleResponse(RequestPacket requestPacket)
	{
		switch (requestPacket.requestCode)
		{
			case 60:
				handleDefault(requestPacket);
				break;
			case 20191:
				
			case 20192:
				
			case 20193:
				
			case 20194:
				
			case 20195:
				
			case 20196:
			
			case 20197:
				
			case 20198:
				
			case 20199:
				handleIndexResponse (requestPacket);
				break;
			default:
				if ((requestPacket.requestCode  >= 20600) && (requestPacket.requestCode <= 20699))
				{
					handleIndexResponse (requestPacket);
				}
				else
				{
					handleDefault(requestPacket);
				}
				break;			
		}
		
		this.finishResponse(requestPacket);
	}
	
	/**
	 * Refreshes after the base class has handled the change, passing active as the force flag.
	 */
	@Override
	public void onActiveChanged (boolean active)
	{
		super.onActiveChanged(active);
		refreshData (active);
	}
	@Override
	public void onDetach() {		

	}
	/**
	 * Rebuilds groupData from the current vip and index lists before notifying the adapter, so
	 * rows bound afterwards read the lists that storeListForKey stored.
	 */
	@Override
	public void onDataLoaded(RequestPacket pack) {
		
		groupData = new List[]{vipIndexList, indexList};
		
		((BaseExpandableListAdapter)adapter).notifyDataSetChanged();
		this.updateViews();		
	}
	/**
	 * On the first call, while groupInfo is null or empty, it builds the two groups, fills them
	 * from loadStockList and creates the list view; later calls skip this step. Every call then
	 * sends fresh requests for both groups with needLoading off.
	 */
	@Override
	public void refreshData(boolean force) {
		loaded = true;
		
		if ((this.groupInfo == null) || (groupInfo.length <= 0))
		{
			this.groupInfo = new String[][] {
				new String[] {globalIndexTitle, vipIndexKey},
				new String[] {"全球指数", indexKey}
				};
			
			vipIndexList = this.loadStockList(6);
			indexList = this.loadStockList(10);				
			groupData = new List[] {vipIndexList, indexList};
			
			// Runs after groupData is set, so the list is created with the group lists already in
			// place.
			this.createListView();
		}

		// 20192 fetches the vip group and 20191 fetches the index group. The dataKey tells
		// buildRequest and storeListForKey which group each packet belongs to.
		RequestPacket packet = new RequestPacket(20192, 0, this);
		packet.dataKey = vipIndexKey;
		
		if (packet != null)
		{
			packet.needLoading = false;
			packet.send();
		}	
		
		packet = new RequestPacket(20191, 0, this);
		packet.dataKey = indexKey;
		
		if (packet != null)
		{
			packet.needLoading = false;
			packet.send();
		}		
	}
	
	@Override
	public void onAttach() {
		
	}
	
	/**
	 * Creates the group list with no dividers and no group indicator. It then wires the click and
	 * touch listeners that share lastTouchX, expands every group and adds the list to this panel.
	 */
	@Override
	public void createListView()
	{
        groupListView = new ExpandableListView(this.getContext());
		
        // The list is shorter than the panel by listItemHeight dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.getPanelWidth(),this.getPanelHeight() - AppGlobals.dp(AppGlobals.listItemHeight));
        groupListView.setLayoutParams(params);
        groupListView.setAdapter(adapter);
        groupListView.setDividerHeight(0);
        groupListView.setGroupIndicator(null);
        groupListView.setVerticalFadingEdgeEnabled(false);
        groupListView.setHorizontalFadingEdgeEnabled(false);
        groupListView.setVerticalScrollBarEnabled(true);
        groupListView.setHorizontalScrollBarEnabled(true);			
        
    	groupListView.setOnChildClickListener(new IndexChildClickListener(this));
    	groupListView.setOnGroupClickListener(new IndexGroupClickListener(this));
    	groupListView.setOnTouchListener(new IndexTouchListener(this));
		
    	for(int i = 0; i < adapter.getGroupCount(); i++)
    	{
    		groupListView.expandGroup(i);
    	}
    	
    	this.addView(groupListView);
	}
}
