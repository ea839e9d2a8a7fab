/*
 * Shows a Hong Kong market page as an expandable list. The top holds a three-cell index panel and
 * below it come ranked stock groups. loadAllData builds the group titles and placeholder lists
 * once, rebuilds the layout, then sends seven requests. Each request comes back through
 * buildRequest to fill its fields, and each response goes through handleResponse. setStockList
 * stores each returned list in the field chosen by the packet's type string. applyStockData then
 * rebuilds the stockLists array in the same order as groupTitles and refreshes the views.
 * openStockList writes shared AppResources params before opening page 1505 for a chosen group.
 * Sort requests share the static SortState, so each sort request overwrites the values left by the
 * one before.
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

/**
 * With showIndexPanel set, group 0 is a placeholder: its group row is an empty strip and its child
 * is the inflated index panel, while every other group renders StockItem rows from stockLists.
 */
public class HkIndexPanelList extends BaseStockPanel
{
	public LinearLayout indexPanel;
	public final int itemHeight=DensityUtil.dp(80);
	/**
	 * Type keys, matched against RequestPacket.type in setStockList and buildSortRequest, and
	 * against the second column of groupTitles and the key passed to openStockList.
	 */
	public final String indexKey="DP";
	public final String gemRiseKey="ZF";
	public final String gemFallKey="DF";
	public final String mainRiseKey="ZB_ZF";
	public final String mainFallKey="ZB_DF";
	public final String redChipKey="HC";
	public final String blueChipKey="LC";
	public final String stateOwnedKey="GQ";
	public final String ahKey="AH";
	public final String hangSengKey="HZCF";
	public final String warrantKey="RZ";
	public final String hkIndexName="香港指数";
	/**
	 * Each pair of code fields holds the same value; buildSortRequest uses the Alt field for the
	 * rise lists and the plain field for the fall lists, so both send the same StockCode.
	 */
	public final String gemCode="210A";
	public final String gemCodeAlt="210A";
	public final String mainCode="2104";
	public final String mainCodeAlt="2104";
	public final String redChipName="红筹股";
	public final String blueChipName="蓝筹股";
	public final String stateOwnedName="国企股";
	public final String ahName="AH股";
	public final String hangSengCompName="恒指成份";
	public final String warrantCode="2103";
	/**
	 * Controls whether rebuildLayout adds the header and index panel and whether group 0 is
	 * treated as the panel placeholder in getGroupView and getChildView.
	 */
	public boolean showIndexPanel=true;
	
	/**
	 * These lists stay null until loadAllData fills them with placeholders or setStockList stores
	 * a response; indexStocks is first filled from the saved list in loadIndexPanel.
	 */
	public List indexStocks=null;
	public List mainIndexStocks=null;
	public List gemRiseStocks=null;
	public List gemFallStocks=null;
	public List mainRiseStocks=null;
	public List mainFallStocks=null;
	public List redChipStocks=null;
	public List blueChipStocks=null;
	public List stateOwnedStocks=null;
	public List ahStocks=null;
	public List hangSengStocks=null;
	public List warrantStocks=null;
	int panelState=0;
	

	public HkIndexPanelList(Context context,View parent,int pageId,PageCallback pageCallback)
	{
		super(context,parent,pageCallback,pageId);
		setBackgroundColor(AppResources.backgroundColor);
	}

	private byte[] buildStockListRequest(RequestPacket data)
	{
		// Grid is built as "code|market," for each saved item, trailing comma included; for
		// example, items A in market 1 and B in market 2 give "A|1,B|2,".
		String grid="";
		List gangGuToDefaultCodes=loadStockList("defaulganggustock");
		for (int i=0;i<gangGuToDefaultCodes.size();i++)
		{
			grid=grid+((StockItem)gangGuToDefaultCodes.get(i)).code()+"|"+((StockItem)gangGuToDefaultCodes.get(i)).market()+",";
		}
		
		// Any exception while filling the packet is logged and not rethrown, so the caller still
		// gets the null return.
		try
		{
			data.reset();
			data.put("StartPos","0");
			// MaxCount is the number of codes in Grid, the same list that loadIndexPanel keeps.
			data.put("MaxCount",gangGuToDefaultCodes.size()+"");
			data.put("Grid",grid);
			data.put("StockIndex","1");
			data.put("DeviceType","0");
			data.put("AccountIndex","9");
			data.put("Direction","0");
			data.put("NewMarketNo","1");
		}
		catch (Exception e)
		{
			Logger.log("error",Logger.stackTraceOf(e));
		}
		// The request content lives in the fields written into data; the returned array is always
		// null, and buildRequest passes that null on.
		return null;
	}
	
	/**
	 * Seeds indexStocks from the same saved list the function-60 request sends, so
	 * refreshIndexPanel has entries to show before any response arrives; each call inflates a
	 * fresh panel and drops the old one.
	 */
	public void loadIndexPanel()
	{
		indexStocks=loadStockList("defaulganggustock");
		indexPanel=(LinearLayout)LayoutInflater.from(this.getContext())
				.inflate(AppResources.getLayoutId(getContext(),"tzt_htscstyle_dapan"),null);
	}
		
	/**
	 * Binds one StockItem from stockLists[groupPosition] into a recycled or new row, except for
	 * group 0 with the panel shown, which returns the shared indexPanel view.
	 */
	@Override
	public View getChildView(int groupPosition,int childPosition,boolean isLastChild,View convertView,ViewGroup parent)
	{
		View result=null;
		if (showIndexPanel&&groupPosition==0)
		{
			result=indexPanel;
		}
		else
		{
			// The holder check matters because a recycled view may be one without an
			// IndexItemHolder tag, such as the index panel; such views are replaced by a freshly
			// inflated row.
			IndexItemHolder holder=convertView!=null?(IndexItemHolder)convertView.getTag():null;
			if (convertView==null||holder==null)
			{
				holder=new IndexItemHolder(this);
				convertView=LayoutInflater.from(this.getContext())
						.inflate(AppResources.getLayoutId(getContext(),"tzt_htscstyle_listitem"),null);
				// Rows are sized to the density-scaled rowHeight plus 6 dp.
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dp(DensityUtil.rowHeight+6)));
				holder.icon=(ImageView)convertView.findViewById(AppResources.getViewId(getContext(),"tztStockCodeNameImage"));
				holder.name=(TextView)convertView.findViewById(AppResources.getViewId(getContext(),"tztStockCodeName"));
				holder.code=(TextView)convertView.findViewById(AppResources.getViewId(getContext(),"tztSotckCode"));
				holder.price=(TextView)convertView.findViewById(AppResources.getViewId(getContext(),"tztCodePrice"));
				holder.upPrice=(TextView)convertView.findViewById(AppResources.getViewId(getContext(),"tztCodeUpPrice"));
				holder.willChange=(TextView)convertView.findViewById(AppResources.getViewId(getContext(),"tztTextWillchange"));
				convertView.setTag(holder);
			}
			
			// One colour is derived from the item's rangePercent and used for every coloured text
			// in the row.
			int color=colorFor(((StockItem)stockLists[groupPosition].get(childPosition)).rangePercent());
			int iconRes=iconFor((StockItem)stockLists[groupPosition].get(childPosition));
			// An icon is set only when iconFor returns a positive resource id and the layout
			// contains the image view.
			if (iconRes>0&&holder.icon!=null)
			{
				holder.icon.setBackgroundResource(iconRes);
			}
			holder.name.setText(((StockItem)stockLists[groupPosition].get(childPosition)).name());
			holder.code.setText(((StockItem)stockLists[groupPosition].get(childPosition)).code());
			holder.price.setText(((StockItem)stockLists[groupPosition].get(childPosition)).newPrice());
			holder.upPrice.setText(((StockItem)stockLists[groupPosition].get(childPosition)).rangePercent());
			// The price is coloured only when showPriceColor is non-zero, while the range percent
			// text is always coloured.
			if (showPriceColor!=0)
			{
				holder.price.setTextColor(color);
			}
			holder.upPrice.setTextColor(color);
			// The change-percent view is optional in the row layout, so it is filled only when
			// found.
			if (holder.willChange!=null)
			{
				holder.willChange.setText(((StockItem)stockLists[groupPosition].get(childPosition)).changePercent());
				holder.willChange.setTextColor(color);
			}
			result=convertView;
	
			// onChildBound runs after all fields are set, so it sees the finished row.
			onChildBound(convertView,childPosition);
		}
		return result;
	}
	
	/**
	 * Returns the header row for a group: an untagged empty strip of groupHeight for the panel
	 * placeholder, otherwise a title row holding a TitleItemHolder.
	 */
	@Override
	public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent)
	{
		View result=null;
		if (showIndexPanel&&groupPosition==0)
		{
			// A new untagged LinearLayout is made on every call; when such a view is later
			// recycled for another group, its null tag makes the else branch inflate a proper
			// title row.
			convertView=new LinearLayout(getContext());
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,groupHeight));
			convertView.setBackgroundColor(AppResources.backgroundColor);
			result=convertView;
		}
		else
		{
			TitleItemHolder holder=null;
			if (convertView==null||convertView.getTag()==null)
			{
				holder=new TitleItemHolder(this);
				convertView=LayoutInflater.from(getContext())
					.inflate(AppResources.getLayoutId(getContext(),"tzt_htscstyle_listitem_title"),null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,groupHeight));
				holder.closeImage=(ImageView)convertView.findViewById(AppResources.getViewId(getContext(),"tztCloseImage"));
				holder.title=(TextView)convertView.findViewById(AppResources.getViewId(getContext(),"tztTitle"));
				holder.moreImage=(ImageView)convertView.findViewById(AppResources.getViewId(getContext(),"tztMoreImage"));
				convertView.setTag(holder);
			}
			else
			{
				holder=(TitleItemHolder)convertView.getTag();
			}
			// The expand/collapse image follows isExpanded on every bind, since the recycled view
			// may carry the other state.
			holder.closeImage.setImageResource(AppResources.getDrawableId(getContext(),isExpanded?
					"tzt_gjsc_closestocklist":"tzt_gjsc_openstocklist"));
			// Column 0 of groupTitles is the visible title and column 1 the type key; the key is
			// stored as the tag of the more-image view.
			holder.title.setText(groupTitles[groupPosition][0]);
			holder.moreImage.setTag(groupTitles[groupPosition][1]);
			result=convertView;
		}
		return result;
	}
	
	/**
	 * Fills the three header cells from indexStocks entries 0, 1 and 2, each with its own colour
	 * and click listener. indexStocks must hold at least three items or get(1) and get(2) throw.
	 */
	public void refreshIndexPanel()
	{
		if (indexStocks!=null&&indexPanel!=null)
		{
			int color=colorFor(((StockItem)indexStocks.get(0)).rangePercent());
			// Each cell takes a third of the panel width; for a 1080-pixel panel each cell is 360
			// pixels, and any remainder from the integer division is left unused.
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(getPanelWidth()/3,LayoutParams.MATCH_PARENT);
			LinearLayout cell=(LinearLayout)indexPanel
				.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan0"));
			cell.setLayoutParams(lp);
			
			TextView indexText=(TextView)indexPanel
				.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan0_name"));
			TextView changeText=(TextView)indexPanel
				.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan0_zhangdie"));
			TextView newPriceText=(TextView)indexPanel
				.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan0_newprice"));
			TextView upRangeText=(TextView)indexPanel
				.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan0_upranger"));
			
			indexText.setText(((StockItem)indexStocks.get(0)).name());
			changeText.setText(((StockItem)indexStocks.get(0)).changePercent());
			newPriceText.setText(((StockItem)indexStocks.get(0)).newPrice());
			upRangeText.setText(((StockItem)indexStocks.get(0)).rangePercent());
			
			changeText.setTextColor(color);
			newPriceText.setTextColor(color);
			upRangeText.setTextColor(color);
			
			cell.setOnClickListener(new MainIndexClickListener(this));
			
			lp=new LinearLayout.LayoutParams(getPanelWidth()/3,LayoutParams.MATCH_PARENT);
			cell=(LinearLayout)indexPanel
				.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan1"));
			cell.setLayoutParams(lp);

			indexText=(TextView)indexPanel
					.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan1_name"));
			changeText=(TextView)indexPanel
					.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan1_zhangdie"));
			newPriceText=(TextView)indexPanel
					.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan1_newprice"));
			upRangeText=(TextView)indexPanel
					.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan1_upranger"));
			
			int color2=colorFor(((StockItem)indexStocks.get(1)).rangePercent());
			indexText.setText(((StockItem)indexStocks.get(1)).name());
			changeText.setText(((StockItem)indexStocks.get(1)).changePercent());
			newPriceText.setText(((StockItem)indexStocks.get(1)).newPrice());
			upRangeText.setText(((StockItem)indexStocks.get(1)).rangePercent());
			changeText.setTextColor(color2);
			newPriceText.setTextColor(color2);
			upRangeText.setTextColor(color2);
			
			cell.setOnClickListener(new SecondIndexClickListener(this));
			
			lp=new LinearLayout.LayoutParams(getPanelWidth()/3,LayoutParams.MATCH_PARENT);
			cell=(LinearLayout)indexPanel
				.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan2"));
			cell.setLayoutParams(lp);

			indexText=(TextView)indexPanel
					.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan2_name"));
			changeText=(TextView)indexPanel
					.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan2_zhangdie"));
			newPriceText=(TextView)indexPanel
					.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan2_newprice"));
			upRangeText=(TextView)indexPanel
					.findViewById(AppResources.getViewId(getContext(),"tzt_htscstyle_dapan2_upranger"));
			
			int color3=colorFor(((StockItem)indexStocks.get(2)).rangePercent());
			indexText.setText(((StockItem)indexStocks.get(2)).name());
			changeText.setText(((StockItem)indexStocks.get(2)).changePercent());
			newPriceText.setText(((StockItem)indexStocks.get(2)).newPrice());
			upRangeText.setText(((StockItem)indexStocks.get(2)).rangePercent());
			changeText.setTextColor(color3);
			newPriceText.setTextColor(color3);
			upRangeText.setTextColor(color3);
			
			cell.setOnClickListener(new ThirdIndexClickListener(this));
		}
	}
	
	/**
	 * Writes the list parameters into AppResources and opens page 1505 for the given type key. A
	 * key that matches no branch does nothing.
	 */
	@Override
	public void openStockList(View view,String key)
	{
		// Returns early when the view carries no tag or the key is empty, so no params are written
		// and no page opens.
		if (view.getTag()==null||AppResources.isEmpty(key))
		{
			return;
		}
		// In every branch, PARAM_SORT is "1" for rise and category lists and "0" for the two fall
		// lists. The menu buttons are built first, because getInfoSelected needs them to choose
		// the selected entry. All params are written before openPage is called.
		if (key.equals(indexKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20192");
			AppResources.setParam("PARAM_SORT","1");
			AppResources.setParam("PARAM_INFOSTRING",hkIndexName);
			AppResources.setParam("PARAM_TITLE",hkIndexName);
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,hkIndexName,"601")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(mainFallKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20191");
			AppResources.setParam("PARAM_SORT","0");
			AppResources.setParam("PARAM_INFOSTRING",mainCode);
			AppResources.setParam("PARAM_TITLE","香港主板");
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,"香港主板","606")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(mainRiseKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20191");
			AppResources.setParam("PARAM_SORT","1");
			AppResources.setParam("PARAM_INFOSTRING",mainCode);
			AppResources.setParam("PARAM_TITLE","香港主板");
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,"香港主板","606")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(gemRiseKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20191");
			AppResources.setParam("PARAM_SORT","1");
			AppResources.setParam("PARAM_INFOSTRING",gemCode);
			AppResources.setParam("PARAM_TITLE","创业板");
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,"创业板","607")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(gemFallKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20191");
			AppResources.setParam("PARAM_SORT","0");
			AppResources.setParam("PARAM_INFOSTRING",gemCode);
			AppResources.setParam("PARAM_TITLE","创业板");
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,"创业板","607")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(redChipKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20192");
			AppResources.setParam("PARAM_SORT","1");
			AppResources.setParam("PARAM_INFOSTRING",redChipName);
			AppResources.setParam("PARAM_TITLE",redChipName);
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,redChipName,"603")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(blueChipKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20192");
			AppResources.setParam("PARAM_SORT","1");
			AppResources.setParam("PARAM_INFOSTRING",blueChipName);
			AppResources.setParam("PARAM_TITLE",blueChipName);
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,blueChipName,"604")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(stateOwnedKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20192");
			AppResources.setParam("PARAM_SORT","1");
			AppResources.setParam("PARAM_INFOSTRING",stateOwnedName);
			AppResources.setParam("PARAM_TITLE",stateOwnedName);
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,stateOwnedName,"604")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(ahKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20194");
			AppResources.setParam("PARAM_SORT","1");
			AppResources.setParam("PARAM_INFOSTRING",ahName);
			AppResources.setParam("PARAM_TITLE",ahName);
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,ahName,"604")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(hangSengKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20192");
			AppResources.setParam("PARAM_SORT","1");
			AppResources.setParam("PARAM_INFOSTRING",hangSengCompName);
			AppResources.setParam("PARAM_TITLE","恒指成分");
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,"恒指成分","604")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
		else if (key.equals(warrantKey))
		{
			AppResources.setParam("PARAM_HQMENUACTION","20191");
			AppResources.setParam("PARAM_SORT","1");
			AppResources.setParam("PARAM_INFOSTRING",warrantCode);
			AppResources.setParam("PARAM_TITLE","认证股");
			String buttons=buildMenuButtons("6");
			AppResources.setParam("PARAM_INFO_SELEETED",getInfoSelected(buttons,"认证股","604")+"");
			AppResources.setParam("PARAM_HQMENUBUTTONS",buttons);
			openPage(1505, true);
		}
	}
	
	/**
	 * Stores a response list in the field matched by the packet's type. Types with no branch are
	 * dropped. The new list shows only after applyStockData rebuilds stockLists from these fields.
	 */
	@Override
	public void setStockList(RequestPacket data,List stocks)
	{
		if (data.type.equals(blueChipKey))
		{
			blueChipStocks=stocks;
		}
		else if (data.type.equals(mainRiseKey))
		{
			mainRiseStocks=stocks;
		}
		else if (data.type.equals(mainFallKey))
		{
			mainFallStocks=stocks;
		}
		else if (data.type.equals(indexKey))
		{
			indexStocks=stocks;
		}
		else if (data.type.equals(gemRiseKey))
		{
			gemRiseStocks=stocks;
		}
		else if (data.type.equals(gemFallKey))
		{
			gemFallStocks=stocks;
		}
		else if (data.type.equals(redChipKey))
		{
			redChipStocks=stocks;
		}
		else if (data.type.equals(stateOwnedKey))
		{
			stateOwnedStocks=stocks;
		}
		else if (data.type.equals(ahKey))
		{
			ahStocks=stocks;
		}
		else if (data.type.equals(hangSengKey))
		{
			hangSengStocks=stocks;
		}
		else if (data.type.equals(warrantKey))
		{
			warrantStocks=stocks;
		}
	}
	
	/**
	 * Fills a sort request for one type key through the static SortState. The start positions are
	 * reset to 0 first, so every call asks for the first page.
	 */
	private byte[] buildSortRequest(RequestPacket data)
	{
		SortState.listStartPos=0;
		SortState.sortStartPos=0;
		
		// A type with no branch here keeps the stockCode, upDown and sortType left in SortState by
		// the previous call.
		if (data.type.equals(blueChipKey))
		{
			SortState.stockCode = blueChipName;
			// upDown 1 is used for rise and category lists and 0 for the fall lists; it is written
			// as Direction below.
			SortState.upDown = 1;
			SortState.sortType = 0;
		}
		else if (data.type.equals(mainRiseKey))
		{
			SortState.stockCode = mainCodeAlt;
			SortState.upDown = 1;
			SortState.sortType = 0;
		}
		else if (data.type.equals(mainFallKey))
		{
			SortState.stockCode = mainCode;
			SortState.upDown = 0;
			SortState.sortType = 0;
		}
		else if (data.type.equals(gemRiseKey))
		{
			SortState.stockCode = gemCodeAlt;
			SortState.upDown = 1;
			SortState.sortType = 0;
		}
		else if (data.type.equals(gemFallKey))
		{
			SortState.stockCode = gemCode;
			SortState.upDown = 0;
			SortState.sortType = 0;
		}
		else if (data.type.equals(redChipKey))
		{
			SortState.stockCode = redChipName;
			SortState.upDown = 1;
			SortState.sortType = 0;
		}
		else if (data.type.equals(stateOwnedKey))
		{
			SortState.stockCode = stateOwnedName;
			SortState.upDown = 1;
			SortState.sortType = 0;
		}
		else if (data.type.equals(ahKey))
		{
			SortState.stockCode = ahName;
			SortState.upDown = 1;
			SortState.sortType = 0;
		}
		else if (data.type.equals(hangSengKey))
		{
			SortState.stockCode = hangSengCompName;
			SortState.upDown = 1;
			SortState.sortType = 0;
		}
		else if (data.type.equals(warrantKey))
		{
			SortState.stockCode = warrantCode;
			SortState.upDown = 1;
			SortState.sortType = 0;
		}
		
		data.reset();
		data.put("StartPos",SortState.sortStartPos + "");
		// Ten rows are requested, the same size as the placeholder lists loadAllData creates with
		// fetchList(10).
		data.put("MaxCount",10 + "");
		
		
		data.put("AccountIndex",SortState.sortType + "");
		data.put("Direction",SortState.upDown + "");
		data.put("StockCode",SortState.stockCode);
		data.put("DeviceType","");
		// Function 20197 gets no Lead field; every other sort request sends Lead "1".
		if (data.functionId != 20197)
		{
			data.put("Lead","1");
		}
		data.put("NewMarketNo","1");

		Logger.log("m_nSortStartPos",SortState.sortStartPos + "");
		Logger.log("TableSort","d.m_nSortType=" + SortState.sortType);
		Logger.log("TableSort","d.m_nUpDown=" + SortState.upDown);
		return null;
	}
	
	/**
	 * Synchronized with handleResponse. Function 60 gets the saved-list request and every other
	 * function id gets a sort request.
	 */
	@Override
	public synchronized byte[] buildRequest(RequestPacket data)
	{
		byte[] result=null;
		if (data.functionId==60)
		{
			result=buildStockListRequest(data);
		}
		else
		{
			result=buildSortRequest(data);
		}
		
		return result;
	}

	/**
	 * Sends function ids 20191 to 20199 and 20600 to 20699 to parseQuoteResponse, and function 60
	 * and every other id to parseOtherResponse. finishResponse runs after either path. For
	 * example, 20192 is parsed as a quote and 20500 as other.
	 */
	@Override
	public synchronized void handleResponse(RequestPacket data)
	{
		if ((data.functionId == 20191) || (data.functionId == 20192)
				|| (data.functionId == 20193) || (data.functionId == 20194)
				|| (data.functionId == 20195) || (data.functionId == 20196)
				|| (data.functionId == 20197) || (data.functionId == 20198)
				|| (data.functionId == 20199))
		{
			parseQuoteResponse(data);
		}
		else if (data.functionId == 60)
		{
			parseOtherResponse(data);
		}
		else
		{
			if ((data.functionId >= 20600) && (data.functionId <= 20699))
			{
				parseQuoteResponse(data);
			}
			else
			{
				parseOtherResponse(data);
			}
		}
		finishResponse(data);
	}

	/**
	 * Every time the panel is shown, the superclass refresh runs first and then all seven data
	 * requests are sent again.
	 */
	@Override
	public void refreshOnShow(boolean autoUpdate)
	{
		super.refreshOnShow(autoUpdate);
		loadAllData(autoUpdate);
	}

	@Override
	public void release()
	{
	}

	/**
	 * Refreshes the header first. It then rebuilds stockLists from the current fields in
	 * groupTitles order, because setStockList replaces list objects rather than changing the ones
	 * already in the array.
	 */
	@Override
	public void applyStockData(RequestPacket packet)
	{
		refreshIndexPanel();
		stockLists=new List[]{mainIndexStocks,mainRiseStocks,mainFallStocks,
				gemRiseStocks,gemFallStocks,redChipStocks,blueChipStocks};
		((BaseExpandableListAdapter)adapter).notifyDataSetChanged();
		refreshList();
	}

	/**
	 * Marks loading as started, sets up the groups on first use, then sends seven requests without
	 * progress indicators: function 60 for the index list, 20191 for the four board rise and fall
	 * lists, and 20192 for the red-chip and blue-chip lists.
	 */
	@Override
	public void loadAllData(boolean autoUpdate)
	{
		this.loadStarted=true;
		// Setup runs only while groupTitles is null or empty, so later calls skip the placeholders
		// and rebuildLayout and only resend requests.
		if (groupTitles==null||groupTitles.length<=0)
		{
			groupTitles=new String[][]{{"",indexKey},{"主板涨幅榜",mainRiseKey},
				{"主板跌幅榜",mainFallKey},{"创业板涨幅榜",gemRiseKey},
				{"创业板跌幅榜",gemFallKey},{"红筹股",redChipKey},{"蓝筹股",blueChipKey}};
			// Placeholders give group 0 a one-item list and each ranked group a ten-item list, so
			// the adapter has data in place before any response arrives.
			mainIndexStocks=fetchList(1);
			gemRiseStocks=fetchList(10);
			gemFallStocks=fetchList(10);
			redChipStocks=fetchList(10);
			blueChipStocks=fetchList(10);
			mainRiseStocks=fetchList(10);
			mainFallStocks=fetchList(10);
			stockLists=new List[]{mainIndexStocks,mainRiseStocks,mainFallStocks,
					gemRiseStocks,gemFallStocks,redChipStocks,blueChipStocks};
			rebuildLayout();
		}
		
		RequestPacket data=new RequestPacket(60,0,this);
		// The type is set before send so that buildRequest and setStockList can route this packet
		// by its key.
		data.type=indexKey;
		if (data!=null)
		{
			data.showProgress=false;
			data.send();
		}

		data=new RequestPacket(20191,0,this);
		data.type=mainRiseKey;
		if (data!=null)
		{
			data.showProgress=false;
			data.send();
		}

		data=new RequestPacket(20191,0,this);
		data.type=mainFallKey;
		if (data!=null)
		{
			data.showProgress=false;
			data.send();
		}

		data=new RequestPacket(20191,0,this);
		data.type=gemRiseKey;
		if (data!=null)
		{
			data.showProgress=false;
			data.send();
		}

		data=new RequestPacket(20191,0,this);
		data.type=gemFallKey;
		if (data!=null)
		{
			data.showProgress=false;
			data.send();
		}

		data=new RequestPacket(20192,0,this);
		data.type=redChipKey;
		if (data!=null)
		{
			data.showProgress=false;
			data.send();
		}

		data=new RequestPacket(20192,0,this);
		data.type=blueChipKey;
		if (data!=null)
		{
			data.showProgress=false;
			data.send();
		}
	}

	@Override
	public void onDetach()
	{
	}
	
	/**
	 * Rebuilds the whole panel: an optional header with the index panel, then an
	 * ExpandableListView sized to the panel.
	 */
	@Override
	public void rebuildLayout()
	{
		removeAllViews();
		if (showIndexPanel)
		{
			addView(createHeader(AppResources.backgroundColor,LayoutParams.MATCH_PARENT,headerHeight));
			// loadIndexPanel must run before refreshIndexPanel, because it creates the view being
			// filled; it also resets indexStocks to the saved list.
			loadIndexPanel();
			refreshIndexPanel();
		}
		groupListView=new ExpandableListView(getContext());
		// With the panel shown, the height is panelHeight minus (row height minus groupHeight).
		// For example, 1000 - (120 - 80) = 960, against 880 without the panel; the extra
		// groupHeight offsets the negative top margin.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(this.getPanelWidth(),
				this.getPanelHeight()-(DensityUtil.dp(DensityUtil.rowHeight)-(!showIndexPanel?0:groupHeight)));
		// pull the list up by one group height so it overlaps the placeholder group row
		lp.setMargins(0,!showIndexPanel?0:-groupHeight,0,0);
		groupListView.setLayoutParams(lp);
		groupListView.setAdapter(adapter);
		groupListView.setDividerHeight(0);
		groupListView.setGroupIndicator(null);
		groupListView.setVerticalFadingEdgeEnabled(false);
		groupListView.setHorizontalFadingEdgeEnabled(false);
		groupListView.setVerticalScrollBarEnabled(true);
		groupListView.setHorizontalScrollBarEnabled(true);
		groupListView.setOnChildClickListener(new StockChildClickListener(this));
		groupListView.setOnGroupClickListener(new StockGroupClickListener(this));
		groupListView.setOnTouchListener(new StockListTouchListener(this));
		// Every group is expanded at build time, so all lists show without a tap.
		for (int i=0;i<adapter.getGroupCount();i++)
		{
			groupListView.expandGroup(i);
		}
		addView(groupListView);
	}
}
