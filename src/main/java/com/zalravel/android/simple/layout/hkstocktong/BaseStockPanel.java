/*
 * Provides the shared skeleton for market panels: an expandable list whose GroupAdapter counts
 * groups and rows from stockLists or groupData and asks the panel for row and header views.
 * Responses arrive in handleResponse. It either stores the menu grid in AppGlobals and calls
 * initTabData, or turns the grid into StockItem rows through parseStockList and the storage hook,
 * and both paths end in finishResponse. Most hooks here are empty or forward to a sibling name, so
 * a subclass supplies storage, requests and list building. Window attach and detach drive onAttach
 * and onPause.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.FormBase;
import com.zalravel.android.simple.base.PageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情面板基类: 分组列表(ExpandableListView), 每组一串 StockItem. 排序列表和报价的应答都解析成
 * StockItem 列表交给保存钩子, 之后经 BasePage 的界面钩子(onDataLoaded/applyStockData)刷新.
 * <p>
 * 各面板对同一个钩子用了不同的名字; 缺省实现依次转给同组的下一个名字, 面板覆盖哪一个都会被调到:
 * <ul>
 * <li>列表行: getChildView → bindChildView; 分组标题: getGroupView → bindGroupView (由适配器调用)</li>
 * <li>分组标题的"更多": openPageByKey → openStockList → onMoreClick</li>
 * <li>保存解析出的列表: setTypeData → setStockList → storeListForKey</li>
 * <li>发请求: loadAllData → refreshData; 建列表: rebuildLayout → createListView</li>
 * <li>挂上窗口: onAttach → onRefreshStart; 取下窗口: onPause → release</li>
 * </ul>
 * 同一个字段也有几个名字(groupData/stockLists, groupTitles/groupInfo, adapter/groupAdapter ...), 面板用其中之一.
 */
public class BaseStockPanel extends BasePage {
    /** 最近点到的控件(点击监听先记下) */
    public View clickedView;
    public ExpandableListView groupListView;
    /** 分组列表的适配器(同一个对象) */
    public ExpandableListAdapter adapter, groupAdapter;
    /** 每组的行 */
    public List[] groupData, stockLists;
    /** 每组的 [标题, 键] */
    public String[][] groupTitles, groupInfo;
    /** 分组标题行高、顶部空白高(像素) */
    public int groupTitleHeight, groupHeight, titleHeight, spacerHeight, headerHeight;
    /** 非0时最新价也按涨跌着色 */
    public int upDownColorMode = 1, showPriceColor = 1, colorMode = 1;
    /** 已经开始取数据 */
    public boolean isShowing, loadStarted, loaded;
    /**
     * Holds the pageId given to the constructor.
     */
    public int pageType;
    /** 最近一次触摸的横坐标(StockListTouchListener 记下) */
    int touchX;

    public BaseStockPanel(Context context, View parent, PageCallback callback, int pageId) {
        // Header rows default to 36 dp and spacers to 6 dp, converted to pixels. One GroupAdapter
        // is shared by both adapter fields, so reassigning one field later leaves the other on the
        // old adapter.
        super(context, parent, callback, pageId, false);
        pageType = pageId;
        groupTitleHeight = groupHeight = titleHeight = DensityUtil.dip2px(36);
        spacerHeight = headerHeight = DensityUtil.dip2px(6);
        adapter = groupAdapter = new GroupAdapter();
    }

    // ---- 列表行和分组标题 ----

    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindChildView(group, child, isLastChild, convertView, parent);
    }

    public View bindChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses the recycled view or returns an empty View, so a panel that overrides neither
        // name still gets a valid but blank row; the same holds for headers below.
        return convertView != null ? convertView : new View(getContext());
    }

    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindGroupView(group, isExpanded, convertView, parent);
    }

    public View bindGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(getContext());
    }

    /** 行绑定之后: 单双行底色交替 */
    public void setItemBackground(View row, int index) {
        // Even indexes get AppResources.backgroundColor and odd ones a light grey; for example,
        // row 3 is grey.
        row.setBackgroundColor(index % 2 == 0 ? AppResources.backgroundColor : Color.rgb(246, 246, 246));
    }

    public void onChildBound(View row, int index) { setItemBackground(row, index); }
    public void onItemBound(View row, int index) { setItemBackground(row, index); }

    /** 分组列表的适配器: 组数和行数取自 stockLists(或 groupData), 行和标题由面板的钩子给出 */
    class GroupAdapter extends BaseExpandableListAdapter {
        /**
         * Prefers stockLists over groupData. Returns null when neither is set or group is past the
         * end, which getChildrenCount turns into zero rows.
         */
        List list(int group) {
            List[] lists = stockLists != null ? stockLists : groupData;
            return lists == null || group >= lists.length ? null : lists[group];
        }

        public int getGroupCount() {
            List[] lists = stockLists != null ? stockLists : groupData;
            return lists == null ? 0 : lists.length;
        }

        public int getChildrenCount(int group) {
            List list = list(group);
            return list == null ? 0 : list.size();
        }

        public Object getGroup(int group) {
            return list(group);
        }

        public Object getChild(int group, int child) {
            return list(group).get(child);
        }

        /**
         * Ids are plain positions and change when the data changes, which is why hasStableIds
         * reports false.
         */
        public long getGroupId(int group) {
            return group;
        }

        public long getChildId(int group, int child) {
            return child;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int group, int child) {
            return true;
        }

        public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
            // Calls back into the panel, so a subclass overriding either getGroupView or
            // bindGroupView supplies the header.
            return BaseStockPanel.this.getGroupView(group, isExpanded, convertView, parent);
        }

        public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
            return BaseStockPanel.this.getChildView(group, child, isLastChild, convertView, parent);
        }
    }

    // ---- 点击 ----

    /** 点到一行: 打开这只证券的行情(1003) */
    public void selectItem(List list, int index) {
        // Out-of-range indexes and rows with an empty code do nothing.
        if (list == null || index < 0 || index >= list.size()) {
            return;
        }
        // Rows in the list must be StockItem objects or this cast fails.
        StockItem item = (StockItem) list.get(index);
        if (AppResources.isEmpty(item.getCode())) {
            return;
        }
        // Code and parsed market go into FormBase's static fields before openPage, so the opened
        // page reads them from there.
        FormBase.stockCode = item.getCode();
        FormBase.stockType = AppResources.parseInt(item.getMarket());
        openPage(1003, true);
    }

    /** 分组标题右边的"更多": 打开该组的完整列表 */
    public void openPageByKey(View view, String key) { openStockList(view, key); }
    public void openStockList(View view, String key) { onMoreClick(view, key); }
    public void onMoreClick(View view, String key) {
    }

    // ---- 请求和应答 ----

    public void loadAllData(boolean visible) { refreshData(visible); }
    /**
     * Empty by default, so a panel that does not override it never sends a list or quote request.
     */
    public void refreshData(boolean force) {
    }

    /** 向服务器要行情菜单(场外基金、期货、黄金等分组); 应答到了由 initTabData 重建分组 */
    public void refreshTabs() {
        // Passes this panel to the packet, and the reply is handled by handleResponse below.
        new RequestPacket(AppGlobals.MENU_ACTION, 0, this).send();
    }

    public void initTabData() {
    }

    /** 行情菜单存入 AppGlobals 并重建分组; 其他应答解析成 StockItem 列表交给保存钩子. 然后刷新界面 */
    @Override
    public void handleResponse(RequestPacket packet) {
        // The grid is stored before initTabData runs, so initTabData can read it through
        // AppGlobals.currentResponse.
        if (packet.actionId == AppGlobals.MENU_ACTION) {
            AppGlobals.setResponse(packet.data.getString("Grid"));
            initTabData();
        } else {
            parseData(packet);
        }
        finishResponse(packet);
    }

    /**
     * All of the parse names end here, and the parsed list then runs through setTypeData,
     * setStockList and storeListForKey.
     */
    public void parseData(RequestPacket packet) { setTypeData(packet, parseStockList(packet)); }
    public void parseSortData(RequestPacket packet) { parseData(packet); }
    public void parseQuoteResponse(RequestPacket packet) { parseData(packet); }
    public void parseOtherResponse(RequestPacket packet) { parseData(packet); }
    public void handleIndexResponse(RequestPacket packet) { parseData(packet); }
    public void handleDefault(RequestPacket packet) { parseData(packet); }

    public void setTypeData(RequestPacket packet, List list) { setStockList(packet, list); }
    public void setStockList(RequestPacket packet, List list) { storeListForKey(packet, list); }
    public void storeListForKey(RequestPacket packet, List list) {
    }

    /** 应答的表格(第0行为表头)按 StockCodeIndex 等字段给出的列解析成 StockItem 列表 */
    public List parseStockList(RequestPacket packet) {
        String[][] grid = RequestPacket.parseGrid(packet.data.getString("Grid"), 0);
        List list = new ArrayList();
        // Starts at 1 to skip the header row; a grid with only a header yields an empty list.
        for (int i = 1; i < grid.length; i++) {
            String[] row = grid[i];
            StockItem item = new StockItem();
            // Code and market fall back to empty text when their column is missing, while the
            // other fields keep the StockItem defaults. The two money fields also pass through
            // formatAmount.
            item.code = cell(packet, row, "StockCodeIndex", "");
            item.market = cell(packet, row, "NewMarketNoIndex", "");
            item.name = cell(packet, row, "StockNameIndex", item.name);
            item.newPrice = cell(packet, row, "NewPriceIndex", item.newPrice);
            item.upDown = cell(packet, row, "UpDownIndex", item.upDown);
            item.upRange = cell(packet, row, "UpRangeIndex", item.upRange);
            item.turnoverRate = cell(packet, row, "TurnoverRateIndex", item.turnoverRate);
            item.amplitude = cell(packet, row, "AmplitudeIndex", item.amplitude);
            item.totalAmount = formatAmount(cell(packet, row, "TotalMoneyIndex", item.totalAmount));
            item.capitalFlow = formatAmount(cell(packet, row, "CapitalFlowIndex", item.capitalFlow));
            list.add(item);
        }
        return list;
    }

    private static String cell(RequestPacket packet, String[] row, String indexField, String def) {
        // The column number comes from the packet's index field, or -1 when that field is absent.
        // A missing field or a row too short for the column returns def; for example, column 5 on
        // a 4-cell row gives def.
        int col = packet.data.getInt(indexField, -1);
        return col >= 0 && col < row.length ? row[col] : def;
    }

    /** 金额以万、亿为单位: "3944712800.00" 为 "39.45亿" */
    public static String formatAmount(String value) {
        // Non-numeric text such as "--" comes back unchanged.
        if (!AppResources.isNumber(value)) {
            return value;
        }
        double d = AppResources.parseDouble(value, 0);
        // Uses the absolute value, so the sign is kept: -150000000 becomes "-1.50亿", 25000 becomes
        // "2.50万", and 9999 stays "9999".
        return Math.abs(d) >= 1e8 ? String.format("%.2f亿", d / 1e8) : Math.abs(d) >= 1e4 ? String.format("%.2f万", d / 1e4) : value;
    }

    // ---- 列表数据 ----

    /** count 个占位行(数据到之前显示 "--") */
    public List createEmptyList(int count) {
        List list = new ArrayList();
        // A count of zero or less gives an empty list.
        for (int i = 0; i < count; i++) {
            list.add(new StockItem());
        }
        return list;
    }

    public List fetchList(int count) { return createEmptyList(count); }
    public List loadStockList(int count) { return createEmptyList(count); }

    /** 设置里存的股票串(如 defaulthushenstock): "代码|市场|名称,代码|市场|名称" */
    public List loadStockList(String name) {
        List list = new ArrayList();
        // Splits the stored value on commas; an empty entry, such as one left by a trailing comma,
        // has no code and is skipped.
        for (String entry : AppContext.settings.getValue(name, 0).split(",")) {
            // Appending "||" and splitting with limit -1 guarantees at least three fields, so
            // "600000|1" gives an empty name instead of an index error; any extra fields are
            // ignored.
            String[] f = (entry + "||").split("\\|", -1);
            if (f[0].trim().length() > 0) {
                StockItem item = new StockItem();
                item.code = f[0].trim();
                item.market = f[1].trim();
                item.name = f[2].trim();
                list.add(item);
            }
        }
        return list;
    }

    // ---- 颜色、图标、菜单按钮 ----

    /** 涨红跌绿, 平为普通文字色 */
    public static int upDownColor(String change) {
        // Strips "%", so "-1.25%" parses as -1.25 and takes colorDown. Null is treated as empty
        // text.
        double d = AppResources.parseDouble(change == null ? "" : change.replace("%", ""), 0);
        return d > 0 ? AppResources.colorUp : d < 0 ? AppResources.colorDown : AppResources.normalTextColor;
    }

    public int getUpDownColor(String change) { return upDownColor(change); }
    public int colorFor(String change) { return upDownColor(change); }
    public int getColor(String change) { return upDownColor(change); }

    /** 行前的市场图标(沪、深、港、全球) */
    public int getStockIconRes(StockItem item) {
        // Slot 0 is empty, so market 0 returns 0 and no icon. Markets 1 to 4 pick a drawable by
        // name (for example, "3" gives tzt_hq_market_hk), and any other value also returns 0.
        String[] names = { "", "tzt_hq_market_sh", "tzt_hq_market_sz", "tzt_hq_market_hk", "tzt_hq_market_gl" };
        int market = AppResources.parseInt(item.getMarket());
        return market > 0 && market < names.length ? AppResources.getDrawableId(getContext(), names[market]) : 0;
    }

    public int iconFor(StockItem item) { return getStockIconRes(item); }
    public int getIconResId(StockItem item) { return getStockIconRes(item); }

    /**
     * Building the button string and finding a button are both delegated to HkMarketMenu.
     */
    public String getMenuButtons(String group) { return HkMarketMenu.getMenuButtons(group); }
    public String buildMenuButtons(String group) { return getMenuButtons(group); }
    public int getButtonIndex(String buttons, String title, String code) { return HkMarketMenu.indexOf(buttons, title, code); }
    public int getInfoSelected(String buttons, String title, String code) { return getButtonIndex(buttons, title, code); }

    // ---- 界面 ----

    /** 重建界面: 分组数据已有时清空后由 createListView 建列表, 还没有时等第一次取数据时再建 */
    @Override
    public void rebuildLayout() {
        // Old views are removed first so the new list replaces them rather than stacking. While
        // both data arrays are null, nothing is rebuilt.
        if (groupData != null || stockLists != null) {
            removeAllViews();
            createListView();
        }
    }

    public void createListView() {
    }

    /**
     * A solid block of the given colour, with its size in pixels.
     */
    public View createBlankView(int color, int width, int height) {
        View view = new View(getContext());
        view.setBackgroundColor(color);
        view.setLayoutParams(new LayoutParams(width, height));
        return view;
    }

    public View createHeader(int color, int width, int height) { return createBlankView(color, width, height); }

    /**
     * The refresh names all end in BasePage.invalidatePage.
     */
    public void updateViews() { invalidatePage(); }
    public void finishRefresh() { updateViews(); }
    public void refreshList() { updateViews(); }

    public int getViewWidth() { return getPageWidth(); }
    public int getPanelWidth() { return getPageWidth(); }
    public int getViewHeight() { return getPageHeight(); }
    public int getPanelHeight() { return getPageHeight(); }

    @Override
    protected void onAttachedToWindow() {
        // super runs first, then the panel's start hooks run once the view is attached.
        super.onAttachedToWindow();
        onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The release hooks run before super, while the view is still attached.
        onPause();
        super.onDetachedFromWindow();
    }

    public void onAttach() { onRefreshStart(); }
    public void onRefreshStart() {
    }

    public void onPause() { release(); }
    public void release() {
    }
}
