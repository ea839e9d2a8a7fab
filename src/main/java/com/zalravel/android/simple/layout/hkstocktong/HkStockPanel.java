/*
 * Shows a quote page with an optional index panel, an optional hot-industry strip and an
 * expandable list of ranked stock groups. On its first visible load, loadAllData fills placeholder
 * lists and group titles and builds the views through rebuildLayout. It then sends six request
 * packets whose parameters getRequestData fills by action id and typeKey. onResponse sends each
 * reply to a parser and then onRequestFinished; setTypeData stores a parsed list in a field chosen
 * by typeKey, and onDataLoaded refills both panels and rebinds groupData before refreshing the
 * adapter. The sort settings live in the shared static SortState, which each sort request
 * overwrites before copying it into its packet.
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

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.tool.Logger;

import java.util.List;

public class HkStockPanel extends BaseStockPanel {
    // 指数面板
    public LinearLayout indexPanel;
    // 指数面板高度
    public final int indexPanelHeight = DensityUtil.dip2px(80);
    public final int titleHeight = DensityUtil.dip2px(100);
    // 热门行业栏
    public LinearLayout hotIndustryPanel;

    /**
     * These keys tag each request packet and form the second column of each group title, so the
     * same string picks the request parameters, the field a response is stored in, the value a row
     * shows and where the "more" button navigates. Changing one here without changing the matching
     * group title breaks all four.
     */
    public final String rmTypeKey = "RM";
    public final String zfTypeKey = "ZF";
    public final String dfTypeKey = "DF";
    public final String hslTypeKey = "HSL";
    public final String dpTypeKey = "DP";

    public final String zhenFuTypeKey = "ZhenFu";
    public final String zjlxTypeKey = "ZJLX";
    public final String dpListTypeKey = "DPList";
    public final String zjlcTypeKey = "ZJLC";
    public final String zongJinETypeKey = "ZongJInE";

    /**
     * Stock code list sent as StockCode for the rise, fall, turnover, amplitude and total-amount
     * rankings; capitalStockCodes below adds two more codes for the capital-flow rankings.
     */
    public final String rmStockCodes = "1101,1201,1206,120B";
    public final String rmIndexCode = "4661";
    public final String indexTitle = "大盘指数";
    public final String capitalStockCodes = "1101,1201,1206,120B,110C,120C";
    // 显示指数栏
    public boolean showIndex = true;
    // 显示热门行业
    public boolean showHotIndustry = true;
    /**
     * Each list holds StockItem entries for one category. setTypeData replaces a list by
     * reference, so groupData must be rebuilt afterwards (see onDataLoaded). capitalInData,
     * capitalOutData, dpListData and zongJinEData are not seeded by loadAllData and stay null
     * until a matching response arrives.
     */
    public List indexData = null;
    public List dpData = null;
    public List hotIndustryData = null;
    public List rmGroupData = null;
    public List riseData = null;
    public List fallData = null;
    public List turnoverData = null;
    public List swingData = null;
    public List capitalInData = null;
    public List dpListData = null;
    public List capitalOutData = null;
    public List zongJinEData = null;

    int lastTouchX = 0;

    public HkStockPanel(Context context, View parent, int pageId, PageCallback callback) {
        // The base constructor takes the callback before the page id, the reverse of this
        // constructor's parameter order.
        super(context, parent, callback, pageId);
        setBackgroundColor(AppResources.backgroundColor);
    }

    /**
     * Fills a packet for action 60 with one Grid entry per stock in the default list. Each entry
     * is "code|market" followed by a comma, so two stocks A on market 1 and B on market 2 give
     * "A|1,B|2,". MaxCount is the current size of indexData, which is 3 after loadAllData's
     * placeholders. Any exception while setting the parameters is logged and not rethrown. The
     * result is returned as null; the work is done on the packet itself.
     */
    private byte[] buildIndexRequest(RequestPacket d) {
        List stocks = loadStockList("defaulthushenstock");
        String grid = "";
        for (int j = 0; j < stocks.size(); j++) {
            grid += ((StockItem) stocks.get(j)).getCode() + "|" + ((StockItem) stocks.get(j)).getMarket() + ",";
        }
        try {
            d.clearParams();
            d.setParam("StartPos", "0");
            d.setParam("MaxCount", indexData.size() + "");
            d.setParam("Grid", grid);
            d.setParam("StockIndex", "1");
            d.setParam("DeviceType", "0");
            d.setParam("AccountIndex", "9");
            d.setParam("Direction", "0");
            d.setParam("NewMarketNo", "1");
        } catch (Exception e) {
            Logger.log("error", Logger.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Copies sort settings for the packet's typeKey into SortState and then into the packet. Only
     * the count and start position are reset first, so a typeKey that matches no branch keeps the
     * stock code, direction and sort type from the previous call. For example, ZF and DF both use
     * rmStockCodes with sort type 0 and differ only in direction, 1 versus 0.
     */
    private byte[] applySortParams(RequestPacket packet) {

        int nDataCount = 10;

        SortState.sortCount = 0;
        SortState.sortStartPos = 0;
        if (packet.typeKey.equals(zjlxTypeKey)) {
            SortState.stockCode = capitalStockCodes;
            SortState.sortDirection = 1;
            SortState.sortType = 41;
        } else if (packet.typeKey.equals(zjlcTypeKey)) {
            SortState.stockCode = capitalStockCodes;
            SortState.sortDirection = 0;
            SortState.sortType = 41;
        } else if (packet.typeKey.equals(dpListTypeKey)) {
            SortState.stockCode = "INFOSTRING_DPList";
            SortState.sortDirection = 1;
            SortState.sortType = 7;
        } else if (packet.typeKey.equals(zhenFuTypeKey)) {
            SortState.stockCode = rmStockCodes;
            SortState.sortDirection = 1;
            SortState.sortType = 1;
        } else if (packet.typeKey.equals(zongJinETypeKey)) {
            SortState.stockCode = rmStockCodes;
            SortState.sortDirection = 1;
            SortState.sortType = 4;
        } else if (packet.typeKey.equals(dpTypeKey)) {
            SortState.stockCode = "";
            SortState.sortDirection = 1;
            SortState.sortType = 7;
        } else if (packet.typeKey.equals(rmTypeKey)) {
            // The hot-industry request asks for 6 rows, matching the six tiles
            // fillHotIndustryPanel reads. Every other type asks for the default 10.
            nDataCount = 6;
            SortState.stockCode = rmIndexCode;
            SortState.sortDirection = 1;
            SortState.sortType = 0;
        } else if (packet.typeKey.equals(zfTypeKey)) {
            SortState.stockCode = rmStockCodes;
            SortState.sortDirection = 1;
            SortState.sortType = 0;
        } else if (packet.typeKey.equals(dfTypeKey)) {
            SortState.stockCode = rmStockCodes;
            SortState.sortDirection = 0;
            SortState.sortType = 0;
        } else if (packet.typeKey.equals(hslTypeKey)) {
            SortState.stockCode = rmStockCodes;
            SortState.sortDirection = 1;
            SortState.sortType = 6;
        }
        packet.clearParams();
        packet.setParam("StartPos", "" + SortState.sortStartPos);//起始位置
        packet.setParam("MaxCount", "" + nDataCount);//个数
        packet.setParam("AccountIndex", "" + SortState.sortType);//排列的关键字
        packet.setParam("Direction", "" + SortState.sortDirection);//排列顺序

        packet.setParam("StockCode", SortState.stockCode);
        packet.setParam("DeviceType", "");
        // Action 20197 is the one case that gets no Lead parameter; every other sort action sends
        // Lead=1.
        if (packet.actionId != 20197) {
            packet.setParam("Lead", "1");
        }
        packet.setParam("NewMarketNo", "1");

        Logger.log("m_nSortStartPos", SortState.sortStartPos + "");
        Logger.log("TableSort", "d.m_nSortType=" + SortState.sortType);
        Logger.log("TableSort", "d.m_nUpDown=" + SortState.sortDirection);
        return null;
    }

    // 填充指数数据
    public void fillIndexPanel() {
        // The method needs indexData to hold at least three items, because indexes 0 to 2 are read
        // without a size check. loadAllData's placeholder list of 3 meets this before any data
        // arrives.
        if (indexData == null || indexPanel == null)
            return;
        int[] colors = new int[3];
        colors[0] = getUpDownColor(((StockItem) indexData.get(0)).getUpRange());
        // Each of the three index tiles takes a third of the panel width, so a width of 1080 gives
        // tiles 360 wide. The remainder of an uneven division is dropped.
        int w =  getViewWidth() / 3;
        // Tiles 0, 1 and 2 are handled the same way: look up the views by resource name, set name,
        // change, price and range, color the last three by the sign of the range, and attach that
        // tile's click listener.
        LinearLayout item0 = (LinearLayout) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan0"));
        item0.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView name = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan0_name"));
        TextView upAndDown = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan0_zhangdie"));
        TextView price = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan0_newprice"));
        TextView upPrice = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan0_upranger"));
        name.setText(((StockItem) indexData.get(0)).getName());
        upAndDown.setText(((StockItem) indexData.get(0)).getUpDown());
        price.setText(((StockItem) indexData.get(0)).getNewPrice());
        upPrice.setText(((StockItem) indexData.get(0)).getUpRange());
        upAndDown.setTextColor(colors[0]);
        price.setTextColor(colors[0]);
        upPrice.setTextColor(colors[0]);
        item0.setOnClickListener(new PageButton0ClickListener(this));

        LinearLayout item1 = (LinearLayout) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan1"));
        item1.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        name = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan1_name"));
        upAndDown = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan1_zhangdie"));
        price = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan1_newprice"));
        upPrice = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan1_upranger"));
        colors[1] = getUpDownColor(((StockItem) indexData.get(1)).getUpRange());
        name.setText(((StockItem) indexData.get(1)).getName());
        upAndDown.setText(((StockItem) indexData.get(1)).getUpDown());
        price.setText(((StockItem) indexData.get(1)).getNewPrice());
        upPrice.setText(((StockItem) indexData.get(1)).getUpRange());
        upAndDown.setTextColor(colors[1]);
        price.setTextColor(colors[1]);
        upPrice.setTextColor(colors[1]);
        item1.setOnClickListener(new PageButton1ClickListener(this));

        LinearLayout item2 = (LinearLayout) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan2"));
        item2.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        name = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan2_name"));
        upAndDown = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan2_zhangdie"));
        price = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan2_newprice"));
        upPrice = (TextView) indexPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_dapan2_upranger"));
        colors[2] = getUpDownColor(((StockItem) indexData.get(2)).getUpRange());
        name.setText(((StockItem) indexData.get(2)).getName());
        upAndDown.setText(((StockItem) indexData.get(2)).getUpDown());
        price.setText(((StockItem) indexData.get(2)).getNewPrice());
        upPrice.setText(((StockItem) indexData.get(2)).getUpRange());
        upAndDown.setTextColor(colors[2]);
        price.setTextColor(colors[2]);
        upPrice.setTextColor(colors[2]);
        item2.setOnClickListener(new PageButton2ClickListener(this));
    }

    // 创建指数面板
    public void createIndexPanel() {
        // Reloads indexData from the stored default list, replacing any placeholder or earlier
        // response, and inflates a new panel detached from any parent.
        indexData = loadStockList("defaulthushenstock");
        indexPanel = (LinearLayout) LayoutInflater.from(getContext()).inflate(AppResources.getLayoutId(getContext(), "tzt_htscstyle_dapan"), null);
    }

    // 创建热门行业面板
    public void createHotIndustryPanel() {
        hotIndustryPanel =  (LinearLayout) LayoutInflater.from(getContext()).inflate(AppResources.getLayoutId(getContext(), "tzt_htscstyle_remenhangye"), null);
    }

    @Override
    public View getChildView(int listItemIndex, int childIndex, boolean isLastChild, View itemView, ViewGroup parent) {

        // 显示大盘指数
        if (showIndex && listItemIndex == 0) {
            return indexPanel;
        }

        if (showHotIndustry) {

            // 显示大盘指数，热门行业索引为1
            if (showIndex && listItemIndex == 1) {
                return hotIndustryPanel;
            }
            // 不显示大盘指数，热门行业索引为0
            if (!showIndex && listItemIndex == 0) {
                return hotIndustryPanel;
            }
        }

        // 其他列表
        IndexItemHolder holder = null;
        // A recycled view is reused only when its tag holds a holder; when the view or its tag is
        // null, a new row is inflated and its holder is stored as the tag.
        if (itemView != null) holder = (IndexItemHolder) itemView.getTag();


        // 初始化界面
        if (itemView == null || holder == null) {
            holder = new IndexItemHolder(this);
            LayoutInflater inflate = LayoutInflater.from(getContext());
            itemView = inflate.inflate(AppResources.getLayoutId(getContext(), "tzt_htscstyle_listitem"),null);
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(DensityUtil.listItemHeight + 6)));
            holder.icon = (ImageView) itemView.findViewById(AppResources.getViewId(getContext(), "tztStockCodeNameImage"));
            holder.name = (TextView) itemView.findViewById(AppResources.getViewId(getContext(), "tztStockCodeName"));
            holder.code = (TextView) itemView.findViewById(AppResources.getViewId(getContext(), "tztSotckCode"));
            holder.price = (TextView) itemView.findViewById(AppResources.getViewId(getContext(), "tztCodePrice"));
            holder.upRange = (TextView) itemView.findViewById(AppResources.getViewId(getContext(), "tztCodeUpPrice"));
            holder.change = (TextView) itemView.findViewById(AppResources.getViewId(getContext(), "tztTextWillchange"));
            itemView.setTag(holder);
        }

        // The row data comes from groupData, indexed by the same group and child positions the
        // list reports, so groupData must stay aligned with groupTitles.
        StockItem item = (StockItem) groupData[listItemIndex].get(childIndex);
        int color = getUpDownColor(item.getUpRange());
        int resId = getStockIconRes(item);

        // The icon background is set only when a positive resource is found, so a reused row keeps
        // the icon of the item it showed before.
        if (resId > 0) {
            if (holder.icon != null) {
                holder.icon.setBackgroundResource(resId);
            }
        }
        
        holder.name.setText(item.getName());
        holder.code.setText(item.getCode());
        holder.price.setText(item.getNewPrice());
        // The price is colored by rise or fall only when upDownColorMode is non-zero; otherwise it
        // keeps the layout's own color.
        if (upDownColorMode != 0) {// 是否表列颜色
            holder.price.setTextColor(color);
        }

        // The second value column depends on the group's type key: turnover rate, amplitude, total
        // amount or capital flow in the normal text color, or else the rise/fall range colored by
        // its sign.
        if (groupTitles[listItemIndex][1].equals(hslTypeKey)) {
            holder.upRange.setText(item.getTurnoverRate());
            holder.upRange.setTextColor(AppResources.normalTextColor);
        } else if (groupTitles[listItemIndex][1].equals(zhenFuTypeKey)) {
            holder.upRange.setText(item.getAmplitude());
            holder.upRange.setTextColor(AppResources.normalTextColor);
        } else if (groupTitles[listItemIndex][1].equals(zongJinETypeKey)) {
            holder.upRange.setText(item.getTotalAmount());
            holder.upRange.setTextColor(AppResources.normalTextColor);
        } else if (groupTitles[listItemIndex][1].equals(zjlxTypeKey) || groupTitles[listItemIndex][1].equals(zjlcTypeKey)) {
            holder.upRange.setText(item.getCapitalFlow());
            holder.upRange.setTextColor(AppResources.normalTextColor);
        } else {
            holder.upRange.setText(item.getUpRange());
            holder.upRange.setTextColor(color);
        }

        // The change field is optional in the row layout; when present it shows capital flow for
        // the two capital groups and the up/down amount otherwise, always in the rise/fall color.
        if (null != holder.change) {
            if (groupTitles[listItemIndex][1].equals(zjlxTypeKey) || groupTitles[listItemIndex][1].equals(zjlcTypeKey)) {
                holder.change.setText(item.getCapitalFlow());
            } else {
                holder.change.setText(item.getUpDown());
            }
            holder.change.setTextColor(color);
        }
        setItemBackground(itemView, childIndex);
        return itemView;
    }

    @Override
    public View getGroupView(int groupIndex, boolean isExpanded, View convertView, ViewGroup parent) {

        // 不显示顶部面板，或不是第一个分组：显示分组标题
        if (!showIndex && !showHotIndustry || groupIndex != 0) {
            TitleItemHolder holder = null;
            if (convertView != null && convertView.getTag() != null) {
                holder = (TitleItemHolder) convertView.getTag();
            }
            if (holder == null) {
                holder = new TitleItemHolder(this);
                LayoutInflater inflate = LayoutInflater.from(this.getContext());
                convertView = inflate.inflate(AppResources.getLayoutId(getContext(), "tzt_htscstyle_listitem_title"), null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, groupTitleHeight));
                holder.closeImage = (ImageView) convertView.findViewById(AppResources.getViewId(getContext(), "tztCloseImage"));
                holder.title = (TextView) convertView.findViewById(AppResources.getViewId(getContext(), "tztTitle"));
                holder.moreImage = (ImageView) convertView.findViewById(AppResources.getViewId(getContext(), "tztMoreImage"));
                convertView.setTag(holder);
            }
            // The expand icon follows isExpanded. The type key is stored as the tag of the "more"
            // image, so a click handler can tell which group it belongs to.
            holder.closeImage.setImageResource(AppResources.getDrawableId(getContext(), isExpanded ? "tzt_gjsc_closestocklist" : "tzt_gjsc_openstocklist"));
            holder.title.setText(groupTitles[groupIndex][0]);
            holder.moreImage.setTag(groupTitles[groupIndex][1]);
        } else { // 第一个分组被顶部面板占用，显示空白占位
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, groupTitleHeight));
            layout.setBackgroundColor(AppResources.backgroundColor);
            convertView = layout;
        }

        return convertView;
    }

    // 填充热门行业面板
    public void fillHotIndustryPanel() {

        // The method needs hotIndustryData to hold at least six items, read as indexes 0 to 5;
        // loadAllData seeds six placeholders and the RM request asks for 6 rows.
        if (hotIndustryData == null || hotIndustryPanel == null) {
            return;
        }
        
        int color = getUpDownColor(((StockItem) hotIndustryData.get(0)).getUpRange());
        // All six tiles get a third of the view width, the same division used for the index tiles.
        int w = getViewWidth()/3;
        // Tiles 0 to 5 repeat one pattern: set the name and rise/fall range, color the range by
        // its sign, and attach a click listener numbered after the tile.
        LinearLayout item0 = (LinearLayout) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye0"));
        item0.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView name0 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye0_name"));
        TextView upranger0 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye0_upranger"));
        name0.setText(((StockItem) hotIndustryData.get(0)).getName());
        upranger0.setText(((StockItem) hotIndustryData.get(0)).getUpRange());
        upranger0.setTextColor(color);
        item0.setOnClickListener(new SortButton0ClickListener(this));

        LinearLayout item1 = (LinearLayout) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye1"));
        item1.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView name1 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye1_name"));
        TextView upranger1 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye1_upranger"));
        color = getUpDownColor(((StockItem) hotIndustryData.get(1)).getUpRange());
        name1.setText(((StockItem) hotIndustryData.get(1)).getName());
        upranger1.setText(((StockItem) hotIndustryData.get(1)).getUpRange());
        upranger1.setTextColor(color);
        item1.setOnClickListener(new SortButton1ClickListener(this));

        LinearLayout item2 = (LinearLayout) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye2"));
        item2.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView name2 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye2_name"));
        TextView upranger2 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye2_upranger"));
        color = getUpDownColor(((StockItem) hotIndustryData.get(2)).getUpRange());
        name2.setText(((StockItem) hotIndustryData.get(2)).getName());
        upranger2.setText(((StockItem) hotIndustryData.get(2)).getUpRange());
        upranger2.setTextColor(color);
        item2.setOnClickListener(new SortButton2ClickListener(this));

        LinearLayout item3 = (LinearLayout) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye3"));
        item3.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView name3 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye3_name"));
        TextView upranger3 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye3_upranger"));
        color = getUpDownColor(((StockItem) hotIndustryData.get(3)).getUpRange());
        name3.setText(((StockItem) hotIndustryData.get(3)).getName());
        upranger3.setText(((StockItem) hotIndustryData.get(3)).getUpRange());
        upranger3.setTextColor(color);
        item3.setOnClickListener(new SortButton3ClickListener(this));

        LinearLayout item4 = (LinearLayout) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye4"));
        item4.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView name4 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye4_name"));
        TextView upranger4 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye4_upranger"));
        color = getUpDownColor(((StockItem) hotIndustryData.get(4)).getUpRange());
        name4.setText(((StockItem) hotIndustryData.get(4)).getName());
        upranger4.setText(((StockItem) hotIndustryData.get(4)).getUpRange());
        upranger4.setTextColor(color);
        item4.setOnClickListener(new SortButton4ClickListener(this));

        LinearLayout item5 = (LinearLayout) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye5"));
        item5.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView name5 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye5_name"));
        TextView upranger5 = (TextView) hotIndustryPanel.findViewById(AppResources.getViewId(getContext(), "tzt_htscstyle_remenhangye5_upranger"));
        color = getUpDownColor(((StockItem) hotIndustryData.get(5)).getUpRange());
        name5.setText(((StockItem) hotIndustryData.get(5)).getName());
        upranger5.setText(((StockItem) hotIndustryData.get(5)).getUpRange());
        upranger5.setTextColor(color);
        item5.setOnClickListener(new SortButton5ClickListener(this));
    }

    @Override
    public void onMoreClick(View view, String title) {
        // Nothing happens when the tapped view has no tag or the title is empty. Otherwise each
        // branch writes a set of shared PARAM_ values and then calls changePage, so the target
        // page reads those values after this method sets them.
        if (view.getTag() == null || AppResources.isEmpty(title)) {
            return;
        }

        if (title.equals(rmTypeKey)) { // 热门行业
            AppResources.setParam("PARAM_HQMENUACTION", "20196");
            AppResources.setParam("PARAM_INFOSTRING", "4661");
            AppResources.setParam("PARAM_SORT", "1");
            AppResources.setParam("PARAM_TITLE", "行业");
            String buttons = getMenuButtons("4");
            AppResources.setParam("PARAM_INFO_SELEETED", getButtonIndex(buttons, "行业", "413") + "");
            AppResources.setParam("PARAM_HQMENUBUTTONS", buttons);
            changePage(1208, true);
        } else if (title.equals(zfTypeKey)) { // 涨幅榜
            AppResources.setParam("PARAM_HQMENUACTION", "20191");
            AppResources.setParam("PARAM_SORT", "1");
            AppResources.setParam("PARAM_INFOSTRING", "1101,1201,1206,120B");
            AppResources.setParam("PARAM_TITLE", "沪深A股");
            String buttons = getMenuButtons("3");
            AppResources.setParam("PARAM_INFO_SELEETED", getButtonIndex(buttons, "沪深A股", "302") + "");
            AppResources.setParam("PARAM_HQMENUBUTTONS", buttons);
            changePage(1505, true);
        } else if (title.equals(dfTypeKey)) { // 跌幅榜
            AppResources.setParam("PARAM_HQMENUACTION", "20191");
            AppResources.setParam("PARAM_SORT", "0");
            AppResources.setParam("PARAM_INFOSTRING", "1101,1201,1206,120B");
            AppResources.setParam("PARAM_TITLE", "沪深A股");
            String buttons = getMenuButtons("3");
            AppResources.setParam("PARAM_INFO_SELEETED", getButtonIndex(buttons, "沪深A股", "302") + "");
            AppResources.setParam("PARAM_HQMENUBUTTONS", buttons);
            changePage(1505, true);
        } else if (title.equals(hslTypeKey)) {// 换手率
            AppResources.setParam("PARAM_HQMENUACTION", "20191");
            AppResources.setParam("PARAM_SORT", "130001");
            AppResources.setParam("PARAM_INFOSTRING", "1101,1201,1206,120B");
            AppResources.setParam("PARAM_TITLE", "沪深A股");
            String buttons = getMenuButtons("3");
            AppResources.setParam("PARAM_INFO_SELEETED",	getButtonIndex(buttons,"沪深A股","302") + "");
            AppResources.setParam("PARAM_HQMENUBUTTONS",	buttons);
            changePage(1505, true);
        } else if (title.equals(zhenFuTypeKey)) {//振幅榜
            AppResources.setParam("PARAM_HQMENUACTION", "20191");
            AppResources.setParam("PARAM_SORT", "20001");
            AppResources.setParam("PARAM_INFOSTRING", "1101,1201,1206,120B");
            AppResources.setParam("PARAM_TITLE", "沪深A股");
            String buttons = getMenuButtons("13");
            AppResources.setParam("PARAM_INFO_SELEETED",	getButtonIndex(buttons,"沪深A股","1352") + "");
            AppResources.setParam("PARAM_HQMENUBUTTONS",	buttons);
            changePage(1505, true);
        } else if (title.equals(zongJinETypeKey)) {// 成交金额
            AppResources.setParam("PARAM_HQMENUACTION", "20191");
            AppResources.setParam("PARAM_SORT", "80001");
            AppResources.setParam("PARAM_INFOSTRING", "1101,1201,1206,120B");
            AppResources.setParam("PARAM_TITLE", "沪深A股");
            String buttons = getMenuButtons("13");
            AppResources.setParam("PARAM_INFO_SELEETED",	getButtonIndex(buttons,"沪深A股","1352") + "");
            AppResources.setParam("PARAM_HQMENUBUTTONS",	buttons);
            changePage(1505, true);
        } else if (title.equals(zjlxTypeKey)) {//资金流入
            AppResources.setParam("PARAM_HQMENUACTION", "20620");
            AppResources.setParam("PARAM_SORT", "83");
            AppResources.setParam("PARAM_INFOSTRING", "1101,1201,1206,120B,110C,120C");
            // This title depends on whether any capital-outflow data has been stored: with none,
            // the page is titled as general capital flow rather than inflow.
            AppResources.setParam("PARAM_TITLE", capitalOutData == null ? "资金流向" : "资金流入");
            String buttons = getMenuButtons("13");
            AppResources.setParam("PARAM_INFO_SELEETED",	getButtonIndex(buttons,"沪深A股","1352") + "");
            AppResources.setParam("PARAM_HQMENUBUTTONS",	buttons);
            changePage(1505, true);
        } else if (title.equals(zjlcTypeKey)) {//资金流出
            AppResources.setParam("PARAM_HQMENUACTION", "20620");
            AppResources.setParam("PARAM_SORT", "82");
            AppResources.setParam("PARAM_INFOSTRING", "1101,1201,1206,120B,110C,120C");
            AppResources.setParam("PARAM_TITLE", "资金流出");
            String buttons = getMenuButtons("13");
            AppResources.setParam("PARAM_INFO_SELEETED",   getButtonIndex(buttons,"沪深A股","1352") + "");
            AppResources.setParam("PARAM_HQMENUBUTTONS",   buttons);
            changePage(1505, true);
        } else if (title.equals(dpListTypeKey)) {//大盘指数
            AppResources.setParam("PARAM_HQMENUACTION", "20198");
            AppResources.setParam("PARAM_SORT", "15");
            AppResources.setParam("PARAM_INFOSTRING", "");
            AppResources.setParam("PARAM_HQMENUBUTTONS", "");
            AppResources.setParam("PARAM_TITLE", indexTitle);
            AppResources.setParam("PARAM_INFO_SELEETED", "0");
            changePage(1505, true);
        }
    }

    @Override
    public void setTypeData(RequestPacket packet, List ret) {
        // Each response list is stored by reference in the field for its typeKey. DP responses go
        // to indexData, not dpData, and RM responses go to hotIndustryData, not rmGroupData, so
        // they feed the top panels while the one-item group lists keep their placeholders. An
        // unknown typeKey is dropped.
        if (packet.typeKey.equals(zjlxTypeKey)) {
            capitalInData = ret;
        } else if (packet.typeKey.equals(zjlcTypeKey)) {
            capitalOutData = ret;
        } else if (packet.typeKey.equals(dpListTypeKey)) {
            dpListData = ret;
        } else if (packet.typeKey.equals(zhenFuTypeKey)) {
            swingData = ret;
        } else if (packet.typeKey.equals(zongJinETypeKey)) {
            zongJinEData = ret;
        } else if (packet.typeKey.equals(dpTypeKey)) {
            indexData = ret;
        } else if (packet.typeKey.equals(rmTypeKey)) {
            hotIndustryData = ret;
        } else if (packet.typeKey.equals(zfTypeKey)) {
            riseData = ret;
        } else if (packet.typeKey.equals(dfTypeKey)) {
            fallData = ret;
        } else if (packet.typeKey.equals(hslTypeKey)) {
            turnoverData = ret;
        }
    }

    @Override
    public synchronized byte[] getRequestData(RequestPacket d) {
        // Action 60 is the index quote request; every other action, including all sort requests,
        // is filled by applySortParams.
        switch (d.actionId) {
            case 60:
                return buildIndexRequest(d);
            default:
                return applySortParams(d);
        }
    }

    @Override
    public synchronized void onResponse(RequestPacket rp) {
        // Action 60 and any action outside 20191 to 20199 and 20600 to 20699 go to parseData;
        // actions in those two ranges go to parseSortData. onRequestFinished runs after any of
        // these.
        switch (rp.actionId) {
            case 60:
                parseData(rp);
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
                parseSortData(rp);
                break;
            default:
                if (rp.actionId >= 20600 && rp.actionId <= 20699) {
                    parseSortData(rp);
                } else {
                    parseData(rp);
                }

        }
        onRequestFinished(rp);
    }

    public void openIndustryStocks(List list, int index) {
        // The title is the name, a CRLF, then the code. index must be a valid index into list.
        AppResources.setParam("PARAM_TITLE", ((StockItem) list.get(index)).getName() + "\r\n" + ((StockItem) list.get(index)).getCode());
        // For a quote page type the menu action is the page type plus 10, so a pageType of 20191
        // would give "20201"; any other page falls back to 20199.
        if (AppContext.isQuoteAction(pageType)) {
            AppResources.setParam("PARAM_HQMENUACTION", (pageType + 10) + "");
        } else {
            AppResources.setParam("PARAM_HQMENUACTION", "20199");
        }
        AppResources.setParam("PARAM_INFOSTRING", ((StockItem) list.get(index)).getCode());
        changePage(1505, true);
    }

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		super.onVisibilityChanged(isVisible);
		
    	// loadAllData sends the requests only when the panel is shown.
    	loadAllData(isVisible);
	}
    
    @Override
    public void onRefreshStart() {
    }

    @Override
    public void onDataLoaded(RequestPacket rp) {
        // The panels are refilled first so they show the newly stored index and hot-industry
        // lists. groupData is then rebuilt because setTypeData swapped in new list objects, and
        // the old array would still point at the earlier lists.
        fillIndexPanel();
        fillHotIndustryPanel();

        // 设置个分组数据
        groupData = new List[]{dpData, rmGroupData, riseData, fallData, turnoverData, swingData};

        ((BaseExpandableListAdapter) groupAdapter).notifyDataSetChanged();
        finishRefresh();
    }

	@Override
	public void loadAllData(boolean isVisible) {
    	// isShowing is updated even when hidden, but requests are sent only while visible.
    	isShowing = isVisible;
    	if (!isVisible) return;

        // Setup runs only once: after the first call groupTitles is non-empty, so later calls skip
        // straight to sending requests and keep the existing lists and views.
        if (groupTitles == null || groupTitles.length <= 0) {
            // 设置分组标题和对应类型
            groupTitles = new String[][]{{"大盘指数", "DP"}, {"热门行业", "RM"}, {"涨幅榜", "ZF"}, {"跌幅榜", "DF"}, {"换手榜", "HSL"}, {"振幅榜", "ZhenFu"}};

            // 类别数据
            indexData = createEmptyList(3);
            dpData = createEmptyList(1);
            hotIndustryData = createEmptyList(6);
            rmGroupData = createEmptyList(1);
            riseData = createEmptyList(10);
            fallData = createEmptyList(10);
            turnoverData = createEmptyList(10);
            swingData = createEmptyList(10);
            // 各个类别
            groupData = new List[]{dpData, rmGroupData, riseData, fallData, turnoverData, swingData};

            rebuildLayout();
        }

        // 请求数据
        RequestPacket dpPacket = new RequestPacket(60, 0, this);
        dpPacket.typeKey = dpTypeKey;
        if (dpPacket != null) {
            dpPacket.showProgress = false;
            dpPacket.send();
        }

        RequestPacket rmPacket = new RequestPacket(20196, 0, this);
        rmPacket.typeKey = rmTypeKey;
        if (rmPacket != null) {
            rmPacket.showProgress = false;
            rmPacket.send();
        }
        RequestPacket zfPacket = new RequestPacket(20191, 0, this);
        zfPacket.typeKey = zfTypeKey;
        if (zfPacket != null) {
            zfPacket.showProgress = false;
            zfPacket.send();
        }
        RequestPacket dfPacket = new RequestPacket(20191, 0, this);
        dfPacket.typeKey = dfTypeKey;
        if (dfPacket != null) {
            dfPacket.showProgress = false;
            dfPacket.send();
        }
        RequestPacket hslPacket = new RequestPacket(20191, 0, this);
        hslPacket.typeKey = hslTypeKey;
        if (hslPacket != null) {
            hslPacket.showProgress = false;
            hslPacket.send();
        }

        RequestPacket zhenFuPacket = new RequestPacket(20191, 0, this);
        zhenFuPacket.typeKey = zhenFuTypeKey;
        if (zhenFuPacket != null) {
            zhenFuPacket.showProgress = false;
            zhenFuPacket.send();
        }
	}

    @Override
    public void onPause() {
    }

    @Override
    public void rebuildLayout() {
        // Clearing the views first lets repeated calls rebuild from scratch instead of stacking a
        // second spacer, panel or list.
        removeAllViews();

        // The spacer is added only when a top panel is shown; it sits above the list, whose first
        // group header the margin below moves up.
        if (showIndex || showHotIndustry) {
            addView(createBlankView(AppResources.backgroundColor, LinearLayout.LayoutParams.MATCH_PARENT, spacerHeight));
        }

        if (showIndex) {
            createIndexPanel();
            fillIndexPanel();
        }

        // 生成热门行业
        if (showHotIndustry) {
            createHotIndustryPanel();
            fillHotIndustryPanel();
        }

        groupListView = new ExpandableListView(getContext());

        // 大盘指数和热门行业在列表之上的展示方式
        int marginTop = -groupTitleHeight;
        // The list height is the view height minus the gap between one list item height and the
        // group title height, when a panel is shown. For example, a view 1000 high, an item height
        // of 120 px and a title height of 90 give 1000 - (120 - 90) = 970; with no panel the full
        // 120 is taken off.
        int h = getViewHeight() - (DensityUtil.dip2px(DensityUtil.listItemHeight) - (showIndex || showHotIndustry ? groupTitleHeight : 0));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getViewWidth(), h);
        // The negative top margin equal to one group title height lifts the list so the blank
        // group 0 header sits under the spacer.
        layoutParams.setMargins(0, showIndex || showHotIndustry ? marginTop : 0, 0, 0);
        groupListView.setLayoutParams(layoutParams);

        groupListView.setAdapter(groupAdapter);
        groupListView.setDividerHeight(0);

        groupListView.setGroupIndicator(null);
        groupListView.setVerticalFadingEdgeEnabled(false);
        groupListView.setHorizontalFadingEdgeEnabled(false);
        groupListView.setVerticalScrollBarEnabled(true);
        groupListView.setHorizontalScrollBarEnabled(true);
        // 设置子项点击监听
        groupListView.setOnChildClickListener(new SortableChildClickListener(this));
        // 设置组项点击监听
        groupListView.setOnGroupClickListener(new SortableGroupClickListener(this));
        groupListView.setOnTouchListener(new SortableTouchListener(this));

        // Every group is expanded at build time so the panels and ranking rows show without a tap;
        // getGroupCount is read from the adapter, which reflects groupData at this point.
        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
            groupListView.expandGroup(i);
        }
        addView(groupListView);
    }
}
