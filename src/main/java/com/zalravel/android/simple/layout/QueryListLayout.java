/*
 * Lists the records of one server table query as two-part rows. The constructor picks a query
 * type, and describe turns it into an action number, a server kind, a channel, a title and extra
 * parameters. rebuildView builds the tab area, the header, a scrolling list and the footer.
 * loadData then sends a packet whose parameters come from buildRequest and remembers it in
 * pending. onDataReceived accepts only that packet's reply, splits the Grid into column names and
 * records, and looks up the code, name, status and market columns. showRows then calls buildRow
 * for each record, and buildRow fills the shared row-widget fields before calling updateRowLayout,
 * so subclasses can adjust the row there.
 */
package com.zalravel.android.simple.layout;

import static com.zalravel.android.simple.app.RequestPacket.cell;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.tool.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * 查询列表: 向服务器查询一张表, 每条记录一行. 一行分两排: 第一排 [左 第一个标签(名称) 中], 第二排
 * [第二个标签(代码) 右 状态], 其余各列在两排下面; 列表上面是表头(标题和条数), 下面是页脚. 每排好一行就以
 * 页面显示的查询类型调 updateRowLayout, 子类可在那里改排法. 两排的宽度合起来放得下一行时横排, 否则竖排.
 * <p>
 * 查询类型: 页面参数 PARAM_ACTIONPAGETYPE_PARAM 给出(取后删除), 没有或不认识时就是页面号.
 * 记录里有证券代码的, 点击打开该证券.
 */
public class QueryListLayout extends BasePage {
    /** 查询类型: 当日委托/成交, 信用当日委托/成交, 转账流水 */
    public static final int TYPE_ENTRUSTS = 12333, TYPE_DEALS = 12334, TYPE_CREDIT_ENTRUSTS = 15031,
            TYPE_CREDIT_DEALS = 15032, TYPE_TRANSFERS = 12336;
    /** 当日委托、当日成交、转账流水、资讯标题、行情列表(排行) */
    public static final int ACTION_ENTRUSTS = 7211, ACTION_DEALS = 7212, ACTION_TRANSFERS = 7213,
            ACTION_NEWS = 7221, ACTION_MARKET_LIST = 7223;

    /** 第二个标签后面加的文字 */
    public String extraText = "";
    /** 正在排的一行的控件 */
    public TextView firstLabel, secondLabel;
    /**
     * Except footerView, which rebuildView sets once, these fields hold the widgets of the row
     * buildRow is building. Each row overwrites them, so they are only meaningful inside
     * updateRowLayout; after showRows they point at the last row.
     */
    public View firstRow, secondRow, rightView, leftView, middleView, footerView, statusView;
    /** 一行的宽度和标签的宽度(像素) */
    public int rowWidth, labelWidth;

    /** 页面显示的查询类型 */
    protected int queryType;
    /** 查询的功能号、服务器(0 行情, 1 交易)和通道(0 普通, 1 信用) */
    protected int action, queryKind = 1, queryChannel;
    /**
     * Extra request parameters, copied in insertion order into every request by buildRequest.
     * describe clears them before each query type, and historyRange adds the date range.
     */
    protected final Map<String, String> queryParams = new LinkedHashMap<>();
    /** 应答的表头和记录(不含表头) */
    public String[] columns = new String[0];
    /**
     * Replaced on every accepted reply; showRows draws rows from it, and click handlers receive
     * its arrays.
     */
    public String[][] rows = new String[0][];
    /**
     * Column positions taken from the reply, -1 when the reply has no such key. buildRow keeps
     * these columns out of the generic middle, right and detail slots.
     */
    protected int codeIndex = -1, nameIndex = -1, statusIndex = -1, marketIndex = -1;
    /** 行的容器 */
    public LinearLayout listLayout;
    /**
     * Holds the views added by addTopViews, such as tab bars; rebuildView recreates it.
     */
    protected LinearLayout topLayout;
    /**
     * Same object as headerView; showRows rewrites its text with the record count.
     */
    private TextView headerText;
    /**
     * The last packet sent by loadData. Replies and error messages for any other packet are
     * ignored, so a reply from a previous tab or type cannot overwrite the list.
     */
    private RequestPacket pending;

    /**
     * Describes the query type before any view exists, so the title is set when rebuildView and
     * onPageShown use it.
     */
    public QueryListLayout(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, callback, pageId, true);
        // The parameter is read once here, so it only affects the next page built after a caller
        // such as QueryPageView.openQuery sets it.
        int type = AppResources.parseInt(AppResources.getParam("PARAM_ACTIONPAGETYPE_PARAM", true));
        // A known type from the parameter wins; otherwise the page id is tried, so page 1553 with
        // no parameter becomes the holdings query (action 117).
        queryType = describe(type) ? type : pageId;
        // describe is run again for the chosen type so action, title and parameters match it. When
        // the page id is unknown too, queryType stays the page id, which is still used as the
        // packet tag and passed to updateRowLayout, while the query itself falls back to the day's
        // entrusts.
        if (!describe(queryType)) {
            describe(TYPE_ENTRUSTS);
        }
    }

    /** 查询类型对应的查询; 不认识的类型为 false */
    protected boolean describe(int type) {
        // Reset on every call so nothing leaks between types; for example, going from historical
        // entrusts to day entrusts would otherwise keep the date range.
        queryParams.clear();
        queryKind = 1;
        queryChannel = 0;
        // Several ids share one query: TYPE_ENTRUSTS, 1501 and 1551 all give action 7211. Credit
        // types differ only by channel 1.
        switch (type) {
            case TYPE_ENTRUSTS:
            case 1501:
            case 1551:
                return query(ACTION_ENTRUSTS, "当日委托");
            case TYPE_DEALS:
            case 1552:
                return query(ACTION_DEALS, "当日成交");
            case TYPE_CREDIT_ENTRUSTS:
                queryChannel = 1;
                return query(ACTION_ENTRUSTS, "信用当日委托");
            case TYPE_CREDIT_DEALS:
                queryChannel = 1;
                return query(ACTION_DEALS, "信用当日成交");
            case 1553:
                return query(117, "持仓查询");
            case 1554:
                return query(116, "资金查询");
            case 1555:
                historyRange();
                return query(ACTION_ENTRUSTS, "历史委托");
            case 1556:
                historyRange();
                return query(ACTION_DEALS, "历史成交");
            case TYPE_TRANSFERS:
                historyRange();
                return query(ACTION_TRANSFERS, "转账流水");
            default:
                // By this point the parameters, kind and channel are already reset, while action
                // and the title keep their earlier values.
                return false;
        }
    }

    /**
     * Always returns true, so each case in describe can return the call directly.
     */
    private boolean query(int action, String title) {
        this.action = action;
        pageInfo.title = title;
        return true;
    }

    /** 最近30天 */
    private void historyRange() {
        // The US locale keeps the digits in ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar day = Calendar.getInstance();
        queryParams.put("EndDate", format.format(day.getTime()));
        // EndDate is today and BeginDate is 30 days earlier; Calendar carries the change across
        // month and year borders.
        day.add(Calendar.DAY_OF_MONTH, -30);
        queryParams.put("BeginDate", format.format(day.getTime()));
    }

    public int getQueryType() {
        return queryType;
    }

    // ---- 界面 ----

    @Override
    public void rebuildView() {
        removeAllViews();
        // Row width is the page width less padding on both sides, and labels get two fifths of it.
        // For a 1000 px page with 20 px padding, rowWidth is 960 and labelWidth is 384.
        rowWidth = getPageWidth() - 2 * padding;
        labelWidth = rowWidth * 2 / 5;
        topLayout = new LinearLayout(getContext());
        topLayout.setOrientation(VERTICAL);
        // Added before the header, so tabs appear above the title line.
        addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addTopViews(topLayout);
        headerText = createTitleView(pageInfo.title);
        // Stored in headerView so updateRowLayout can toggle its visibility.
        headerView = headerText;
        addView(headerView);
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(listLayout);
        // A height of 0 with weight 1 lets the scroll area take the space between header and
        // footer, which keeps the footer at the bottom.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The footer shows the query progress text, server errors and the record count.
        footerView = createLabel("", -1, app.smallTextSize, LayoutParams.MATCH_PARENT, VISIBLE);
        ((TextView) footerView).setGravity(Gravity.CENTER);
        addView(footerView);
    }

    /** 列表上面的控件(如切换按钮); 缺省没有 */
    protected void addTopViews(LinearLayout top) {
    }

    /** 一排切换按钮, 点击时以序号调 onSelect */
    protected LinearLayout addTabs(LinearLayout top, String[] names, final IntConsumer onSelect) {
        // Each button gets weight 1 and width 0, so the bar splits its width evenly. The loop
        // index is copied into a final local so each lambda reports its own position.
        LinearLayout bar = new LinearLayout(getContext());
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            Button button = new Button(getContext());
            button.setText(names[i]);
            button.setOnClickListener(v -> onSelect.accept(index));
            bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        top.addView(bar);
        return bar;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // Sets the title from pageInfo.title, so titles changed by subclasses, such as the
        // selected market or rank, show when the page returns.
        setTitle(pageInfo.title, "", "");
    }

    // ---- 请求 ----

    @Override
    public void loadData(boolean showLoading) {
        // An action of 0 means no query was described, so nothing is sent.
        if (action == 0) {
            return;
        }
        RequestPacket packet = new RequestPacket(action, queryKind, this, queryChannel);
        // The query type travels as the packet tag.
        packet.tag = String.valueOf(queryType);
        // Set before send, so when the reply arrives it is recognised as the current one.
        pending = packet;
        if (footerView != null) {
            ((TextView) footerView).setText("正在查询...");
        }
        packet.send();
    }

    @Override
    public void refresh() {
        // Re-sends the same query with the current parameters and no loading indicator.
        loadData(false);
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        packet.addCommonParams();
        // The fixed values go first and queryParams are added after them, so a same-named key from
        // a subclass, such as RankListView's MaxCount, is put later.
        packet.put("StartPos", "1");
        packet.put("MaxCount", "200");
        for (Map.Entry<String, String> e : queryParams.entrySet()) {
            packet.put(e.getKey(), e.getValue());
        }
        return null;
    }

    @Override
    public void onRequestMessage(String text, int size, RequestPacket packet) {
        // Only errors (negative error codes) for the current packet reach the footer; the base
        // class still gets every message.
        if (packet.errorCode < 0 && packet == pending && footerView != null) {
            ((TextView) footerView).setText(text);
        }
        super.onRequestMessage(text, size, packet);
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        // 切换查询之后到达的旧应答不显示
        if (packet != pending) {
            return;
        }
        String[][] grid = RequestPacket.parseGrid(packet.data.getString("Grid"), 0);
        columns = grid.length > 0 ? grid[0] : new String[0];
        rows = new String[Math.max(0, grid.length - 1)][];
        System.arraycopy(grid, 1, rows, 0, rows.length);
        // The code column may arrive under either of two keys. The other lookups pass the same key
        // twice, so they fall back straight to -1.
        codeIndex = index(packet, "StockCodeIndex", "StockIndex");
        nameIndex = index(packet, "StockNameIndex", "StockNameIndex");
        statusIndex = index(packet, "StatusIndex", "StatusIndex");
        marketIndex = index(packet, "NewMarketNoIndex", "NewMarketNoIndex");
        Logger.debug("QueryListLayout", queryType + ": " + rows.length + " rows");
        showRows();
    }

    /**
     * Returns the first key's value, then the second key's, then -1.
     */
    private static int index(RequestPacket packet, String key, String other) {
        return packet.data.getInt(key, packet.data.getInt(other, -1));
    }

    // ---- 行 ----

    /** 把 rows 排成行 */
    public void showRows() {
        // Nothing can be drawn before rebuildView has created the list.
        if (listLayout == null) {
            return;
        }
        listLayout.removeAllViews();
        // With 3 records the header reads the title plus " (3条)"; with none it shows the title
        // alone and the footer says 查无记录.
        headerText.setText(pageInfo.title + (rows.length > 0 ? " (" + rows.length + "条)" : ""));
        ((TextView) footerView).setText(rows.length == 0 ? "查无记录" : "共" + rows.length + "条记录");
        for (int i = 0; i < rows.length; i++) {
            listLayout.addView(buildRow(i, rows[i]));
        }
    }

    /** 排一行: 先填好各控件, 再以查询类型调 updateRowLayout */
    protected View buildRow(int position, final String[] row) {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(VERTICAL);
        line.setPadding(padding, padding, padding, padding);
        // Alternate rows use white and light grey for striping.
        line.setBackgroundColor(position % 2 == 0 ? Color.WHITE : Color.rgb(245, 245, 245));

        StringBuilder title = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        String middle = "", right = "";
        int others = 0;
        // Walks the columns left to right, skipping the code, name, status and market columns, and
        // hands the rest out in order.
        for (int c = 0; c < row.length; c++) {
            if (c == codeIndex || c == nameIndex || c == statusIndex || c == marketIndex) {
                continue;
            }
            String name = c < columns.length ? columns[c] : "";
            // Without code and name columns, the first remaining value becomes the title.
            // Otherwise the first remaining value goes alone to the middle, the second goes to the
            // right slot with its column name, and the rest join the detail text as name-value
            // pairs. With columns [代码, 名称, 价格, 数量, 时间] and code 0, name 1, the price value goes to
            // the middle, "数量 100" goes right and "时间 ..." goes to detail.
            if (codeIndex < 0 && nameIndex < 0 && title.length() == 0) {
                title.append(row[c]);
            } else if (others == 0) {
                middle = row[c];
                others++;
            } else if (others == 1) {
                right = name + " " + row[c];
                others++;
            } else {
                if (detail.length() > 0) detail.append("  ");
                detail.append(name).append(' ').append(row[c]);
            }
        }
        // The name cell is appended after any title taken from the first column.
        title.append(cell(row, nameIndex));

        LinearLayout first = new LinearLayout(getContext());
        first.setGravity(Gravity.CENTER_VERTICAL);
        // Numbers rows from 1.
        leftView = createLabel((position + 1) + ".", Color.GRAY, app.smallTextSize, LayoutParams.WRAP_CONTENT, VISIBLE);
        firstLabel = createLabel(title.toString(), -1, app.textSize, LayoutParams.WRAP_CONTENT, VISIBLE);
        middleView = createLabel(middle, AppResources.nameColor, app.smallTextSize, LayoutParams.WRAP_CONTENT, VISIBLE);
        first.addView(leftView);
        first.addView(firstLabel);
        first.addView(middleView);

        LinearLayout second = new LinearLayout(getContext());
        second.setGravity(Gravity.CENTER_VERTICAL);
        // The second label shows the code cell followed by extraText.
        secondLabel = createLabel(cell(row, codeIndex) + extraText, Color.DKGRAY, app.smallTextSize, LayoutParams.WRAP_CONTENT, VISIBLE);
        rightView = createLabel(right, Color.DKGRAY, app.smallTextSize, LayoutParams.WRAP_CONTENT, VISIBLE);
        String status = cell(row, statusIndex);
        statusView = createLabel(status, AppResources.highlightColor, app.smallTextSize, LayoutParams.WRAP_CONTENT,
                TextUtils.isEmpty(status) ? GONE : VISIBLE);
        second.addView(secondLabel);
        second.addView(rightView);
        second.addView(statusView);

        // Published before updateRowLayout so the hook can change these lines' layout params.
        firstRow = first;
        secondRow = second;
        LinearLayout pair = new LinearLayout(getContext());
        pair.setOrientation(VERTICAL);
        pair.addView(first, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pair.addView(second, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        line.addView(pair);
        // 其余各列在两排下面, 不受 updateRowLayout 给两排的宽高所限
        if (detail.length() > 0) line.addView(createLabel(detail.toString(), Color.DKGRAY, app.smallTextSize, LayoutParams.MATCH_PARENT, VISIBLE));
        // Called once per row, while the row fields point at this row's widgets.
        updateRowLayout(queryType);
        // 两排合起来放得下一行时横排
        ViewGroup.LayoutParams a = firstRow.getLayoutParams(), b = secondRow.getLayoutParams();
        // The default MATCH_PARENT and WRAP_CONTENT widths are negative, so rows stay vertical
        // unless updateRowLayout gives both lines positive pixel widths. With widths of 380 and
        // 500 and rowWidth 960, 880 ≤ 960, so the two lines sit side by side.
        if (a != null && b != null && a.width > 0 && b.width > 0 && a.width + b.width <= rowWidth) {
            pair.setOrientation(HORIZONTAL);
        }
        // Only rows with a non-empty code cell react to a click.
        if (isRowClickable(row)) {
            line.setOnClickListener(v -> onRowClick(row));
        }
        return line;
    }

    /** 按查询类型调整一行的排法; 缺省各控件都显示 */
    protected void updateRowLayout(int pageType) {
        // Runs for every row and also sets the header and footer visible each time; subclasses
        // override it to hide parts for particular query types.
        leftView.setVisibility(VISIBLE);
        middleView.setVisibility(VISIBLE);
        rightView.setVisibility(VISIBLE);
        headerView.setVisibility(VISIBLE);
        footerView.setVisibility(VISIBLE);
    }

    protected boolean isRowClickable(String[] row) {
        return !TextUtils.isEmpty(cell(row, codeIndex));
    }

    /** 点击一行: 打开该证券 */
    protected void onRowClick(String[] row) {
        // Passes the row's code, name and market cells to openStock.
        openStock(cell(row, codeIndex), cell(row, nameIndex), cell(row, marketIndex));
    }

    /** 打开个股页面(1003) */
    public void openStock(String code, String name, String market) {
        // Opens the stock with stock type 0 through QuotePanelView.openStock, which records the
        // code and opens page 1003.
        QuotePanelView.openStock(this, code, 0);
    }
}
