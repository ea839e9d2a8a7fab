/*
 * Shows one page of a server-sorted quote list. The constructor consumes the opening parameters
 * once and settles action, stockCode, sortField and direction. rebuildLayout builds the title,
 * optional button bar, table and pager. When the page becomes active, refreshData sends a packet
 * whose parameters come from buildRequest. setTypeData stores the rows and total, and onDataLoaded
 * redraws them through showRows. selectButton, sortBy and turnPage change the shared fields, then
 * request again.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情排名列表(1505、1208、1189). 打开它的面板写好参数: PARAM_HQMENUACTION 功能号, PARAM_INFOSTRING
 * 市场或板块代码(或板块名), PARAM_SORT 排序号*10000+方向(1 降序, 0 升序), PARAM_TITLE 标题,
 * PARAM_HQMENUBUTTONS 顶部的菜单按钮(见 HkMarketMenu), PARAM_INFO_SELEETED 选中的按钮.
 * 每次向服务器要一页(StartPos, MaxCount)排好序的行情; 点列头按该列排序(再点换方向), 底部翻页.
 * 点一行打开该证券的行情(1003); 行业列表(20196)的一行打开该行业的成份股.
 */
public class HotStockView extends BaseStockPanel {
    /**
     * Used as MaxCount in the request, as the step in turnPage and as the divisor for the page
     * count.
     */
    static final int PAGE_SIZE = 20;
    /** 列: 标题和服务器的排序字段(AccountIndex) */
    static final String[][] COLUMNS = { { "最新价", "2" }, { "涨幅", "0" }, { "涨跌", "3" }, { "成交额", "4" },
            { "换手率", "6" }, { "振幅", "1" } };
    /** PARAM_SORT 的排序号对应的排序字段; 没有列出的排序号就是排序字段 */
    static final int[][] SORT_IDS = { { 2, 1 }, { 8, 4 }, { 13, 6 } };

    /**
     * selected indexes buttons and controls highlighting. totalCount comes from the reply and
     * limits paging.
     */
    int action, sortField, direction, startPos, totalCount, selected;
    String stockCode, title;
    String[][] buttons;
    /**
     * Holds StockItem objects. setTypeData replaces the list, and the row click lambdas read it at
     * click time.
     */
    List rows = new ArrayList();
    TextView titleLabel, pageLabel;
    LinearLayout buttonBar, table;

    public HotStockView(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, callback, pageId);
        setBackgroundColor(AppResources.backgroundColor);
        // 参数读过就删, 不留给下一个列表
        action = AppResources.parseInt(AppResources.getParam("PARAM_HQMENUACTION", true));
        stockCode = AppResources.getParam("PARAM_INFOSTRING", true);
        // Line breaks in the title become a space so the title stays on one line.
        title = AppResources.getParam("PARAM_TITLE", true).replace("\r\n", " ");
        buttons = HkMarketMenu.parse(AppResources.getParam("PARAM_HQMENUBUTTONS", true));
        selected = AppResources.parseInt(AppResources.getParam("PARAM_INFO_SELEETED", true));
        String sortParam = AppResources.getParam("PARAM_SORT", true);
        // The default 1 traces to sortField 1/10000 = 0, which is absent from SORT_IDS and so
        // stays 0 (涨幅), and direction 1 % 10000 = 1, descending.
        int sort = sortParam.isEmpty() ? 1 : AppResources.parseInt(sortParam); // 没给时按涨幅降序
        sortField = sort / 10000;
        for (int[] id : SORT_IDS) {
            if (id[0] == sortField) {
                sortField = id[1];
                break;
            }
        }
        // Any nonzero remainder means descending, so 80000 is field 4 ascending.
        direction = sort % 10000 == 0 ? 0 : 1;
        // This block runs first and sets action to 20196, so the next block only applies to 1505
        // without parameters.
        if (action <= 0 && pageId != 1505) { // 1208、1189 没有参数时为行业列表, 同沪深市场的热门行业
            action = 20196;
            stockCode = "4661";
            title = "行业";
            buttons = HkMarketMenu.parse(getMenuButtons("4"));
        }
        if (action <= 0) { // 1505 没有参数时为沪深A股
            action = 20191;
            stockCode = "1101,1201,1206,120B";
            title = "沪深A股";
        }
    }

    @Override
    public void rebuildLayout() {
        // Clearing first lets the layout be rebuilt without duplicating views.
        removeAllViews();
        titleLabel = createTitleView(title);
        addView(titleLabel);
        setTitle(title, "", "");
        // With no buttons, buttonBar stays null, and showRows checks for that.
        if (buttons.length > 0) {
            HorizontalScrollView bar = new HorizontalScrollView(getContext());
            buttonBar = new LinearLayout(getContext());
            for (int i = 0; i < buttons.length; i++) {
                Button button = new Button(getContext());
                button.setText(buttons[i][0]);
                final int index = i;
                button.setOnClickListener(v -> selectButton(index));
                buttonBar.addView(button);
            }
            bar.addView(buttonBar);
            addView(bar);
        }
        ScrollView scroll = new ScrollView(getContext());
        HorizontalScrollView wide = new HorizontalScrollView(getContext());
        table = new LinearLayout(getContext());
        table.setOrientation(VERTICAL);
        wide.addView(table);
        scroll.addView(wide);
        // Height 0 with weight 1 gives the scroll area all space between the button bar and the
        // pager. Nesting the table in a horizontal scroll inside a vertical one lets the wide
        // columns scroll both ways.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout pager = createRow(0, 0);
        Button prev = new Button(getContext());
        prev.setText("上一页");
        prev.setOnClickListener(v -> turnPage(-1));
        pageLabel = createLabel("", -1, app.textSize, 0, VISIBLE);
        pageLabel.setGravity(Gravity.CENTER);
        pageLabel.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button next = new Button(getContext());
        next.setText("下一页");
        next.setOnClickListener(v -> turnPage(1));
        pager.addView(prev);
        pager.addView(pageLabel);
        pager.addView(next);
        addView(pager);
        // Called last because showRows needs pageLabel. Before table exists, showRows returns at
        // once.
        showRows();
    }

    // ---- 请求 ----

    @Override
    public void onActiveChanged(boolean active) {
        if (active) {
            refreshData(true);
        }
    }

    @Override
    public void refreshData(boolean force) {
        // force is not used, and every call sends a new request built from the current fields.
        new RequestPacket(action, 0, this).send();
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        packet.setParam("StartPos", startPos + "");
        packet.setParam("MaxCount", PAGE_SIZE + "");
        packet.setParam("AccountIndex", sortField + "");
        packet.setParam("Direction", direction + "");
        packet.setParam("StockCode", stockCode);
        packet.setParam("DeviceType", "");
        // Only action 20197 leaves out the Lead parameter.
        if (action != 20197) {
            packet.setParam("Lead", "1");
        }
        packet.setParam("NewMarketNo", "1");
        return null;
    }

    @Override
    public void setTypeData(RequestPacket packet, List list) {
        rows = list;
        // loaded switches the page label in showRows from blank to page text or "没有数据".
        loaded = true;
        // When the reply has no TotalCount, the row count is used, which then allows no further
        // page.
        totalCount = packet.data.getInt("TotalCount", list.size());
    }

    @Override
    public void onDataLoaded(RequestPacket packet) {
        showRows();
    }

    // ---- 操作 ----

    /** 菜单按钮: 换成按钮的列表, 从第一页起 */
    void selectButton(int index) {
        selected = index;
        // For the button "红筹股,603,20192,红筹股", action becomes 20192 and stockCode becomes "红筹股".
        action = AppResources.parseInt(buttons[index][2]);
        stockCode = buttons[index][3];
        title = buttons[index][0];
        titleLabel.setText(title);
        setTitle(title, "", "");
        startPos = 0;
        // Redraws before the reply so the new button is highlighted at once. The old rows stay
        // until the data arrives.
        showRows();
        refreshData(true);
    }

    /** 列头: 换排序字段时降序, 同一列再点换方向 */
    void sortBy(int field) {
        // With sortField 0 and direction 1, clicking 涨幅 (0) gives ascending 0, while clicking 最新价
        // (2) gives descending 1.
        direction = field == sortField ? 1 - direction : 1;
        sortField = field;
        startPos = 0;
        refreshData(true);
    }

    void turnPage(int step) {
        int pos = startPos + step * PAGE_SIZE;
        // From startPos 0, step -1 gives -20 and is ignored. With totalCount 45, the next step
        // from 40 gives 60 and is ignored. Before any data, totalCount 0 blocks both steps.
        if (pos >= 0 && pos < totalCount) {
            startPos = pos;
            refreshData(true);
        }
    }

    /** 行业列表的一行打开该行业的成份股, 其他打开该证券的行情 */
    @Override
    public void selectItem(List list, int index) {
        // Only the industry list (20196) is handled here. Other actions keep the inherited
        // behavior.
        if (action != 20196) {
            super.selectItem(list, index);
            return;
        }
        StockItem item = (StockItem) list.get(index);
        // These parameters are consumed by the constructor of the new 1505 page: action 20199 over
        // the industry code, sorted by sort number 1 (涨幅 descending).
        AppResources.setParam("PARAM_HQMENUACTION", "20199");
        AppResources.setParam("PARAM_INFOSTRING", item.getCode());
        AppResources.setParam("PARAM_TITLE", item.getName());
        AppResources.setParam("PARAM_SORT", "1");
        openPage(1505, true);
    }

    // ---- 显示 ----

    void showRows() {
        if (table == null) {
            return;
        }
        // The loop condition skips highlighting when there is no button bar.
        for (int i = 0; buttonBar != null && i < buttonBar.getChildCount(); i++) {
            buttonBar.getChildAt(i).setSelected(i == selected);
            ((Button) buttonBar.getChildAt(i)).setTextColor(i == selected ? AppResources.highlightColor : AppResources.normalTextColor);
        }
        table.removeAllViews();
        LinearLayout header = createRow(0, 0);
        header.setBackgroundColor(Color.rgb(238, 238, 238));
        header.addView(cell("名称", AppResources.normalTextColor, 110));
        for (String[] column : COLUMNS) {
            final int field = AppResources.parseInt(column[1]);
            // Only the current sort column gets an arrow: ↓ for direction 1 and ↑ for 0.
            TextView head = cell(column[0] + (field != sortField ? "" : direction == 1 ? "↓" : "↑"), AppResources.nameColor, 80);
            head.setOnClickListener(v -> sortBy(field));
            header.addView(head);
        }
        table.addView(header);
        for (int i = 0; i < rows.size(); i++) {
            StockItem item = (StockItem) rows.get(i);
            // The sign of upRange picks the color, which is applied to the first three values only
            // (price, upRange, upDown).
            int color = getUpDownColor(item.getUpRange());
            LinearLayout row = createRow(0, 0);
            row.addView(cell(item.getName() + "\n" + item.getCode(), AppResources.normalTextColor, 110));
            String[] values = { item.getNewPrice(), item.getUpRange(), item.getUpDown(), item.getTotalAmount(),
                    item.getTurnoverRate(), item.getAmplitude() };
            for (int c = 0; c < values.length; c++) {
                row.addView(cell(values[c], c < 3 ? color : AppResources.normalTextColor, 80));
            }
            final int index = i;
            row.setOnClickListener(v -> selectItem(rows, index));
            setItemBackground(row, i);
            table.addView(row);
        }
        // Rounds up, with at least 1: totalCount 45 gives (45+19)/20 = 3 pages, and 0 gives 1.
        int pages = Math.max(1, (totalCount + PAGE_SIZE - 1) / PAGE_SIZE);
        // Example: startPos 40 with 45 rows shows "第3/3页".
        pageLabel.setText(!loaded ? "" : rows.isEmpty() ? "没有数据" : "第" + (startPos / PAGE_SIZE + 1) + "/" + pages + "页");
    }

    private TextView cell(String text, int color, int widthDp) {
        // The width is given in dp and converted to pixels by app.dip.
        TextView view = createLabel(text, color, app.smallTextSize, app.dip(widthDp), VISIBLE);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
