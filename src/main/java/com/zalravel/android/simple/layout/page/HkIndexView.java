/*
 * Stores the watch list as one string in SharedPreferences, through static methods that route
 * every write through setWatchList to drop duplicates. The page lists the stored stocks: request
 * draws code-only rows when the stored string differs from shownList, then sends action 60.
 * getRequestData sends the stored string as Grid. onDataReceived rebuilds the rows in watch-list
 * order, matching reply rows by code.
 */
package com.zalravel.android.simple.layout.page;

import static com.zalravel.android.simple.app.RequestPacket.cell;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.TabContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股(1516, 标题框架的"自选股"标签): 用户的自选股和它们的行情(功能号 60), 点一行打开个股,
 * "编辑自选股"打开 1518.
 * <p>
 * 自选股存在 SharedPreferences "tzt_userdata" 的 "watchlist" 下, 格式和功能号 60 的 Grid 一样:
 * "代码|市场号,代码|市场号," (市场号 1 上海, 2 深圳, 3 香港, 4 全球; 可为空). 别的地方(同步)用
 * getWatchList/setWatchList 整串读写, 页面用 getStocks/addStock/removeStock.
 */
public class HkIndexView extends TabContentView {
    public static final String PREFS_NAME = "tzt_userdata";
    public static final String KEY_WATCH_LIST = "watchlist";
    /** 行情功能号 */
    public static final int ACTION_QUOTE = 60;

    /** 列表里显示着的自选股串 */
    private String shownList;

    public HkIndexView(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, callback, pageId);
    }

    // ---- 自选股的存取 ----

    private static SharedPreferences prefs(Context context) {
        // The application context gives the same preferences whichever context the caller passes.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 整个自选股串 "代码|市场号,...," ; 没有时为空串 */
    public static String getWatchList(Context context) {
        return prefs(context).getString(KEY_WATCH_LIST, "");
    }

    /** 写入整个自选股串(同一代码只留第一个) */
    public static void setWatchList(Context context, String list) {
        // Keeps the first entry of each code, so "600000|1,600000|2,000001|," is written as
        // "600000|1,000001|,". contains compares exactly, so codes differing only in case are both
        // kept.
        StringBuilder sb = new StringBuilder();
        List<String> codes = new ArrayList<>();
        for (String[] stock : parse(list)) {
            if (!codes.contains(stock[0])) {
                codes.add(stock[0]);
                sb.append(stock[0]).append('|').append(stock[1]).append(',');
            }
        }
        // commit writes synchronously before returning.
        prefs(context).edit().putString(KEY_WATCH_LIST, sb.toString()).commit();
    }

    /** 自选股: 每项 {代码, 市场号} */
    public static List<String[]> getStocks(Context context) {
        return parse(getWatchList(context));
    }

    private static List<String[]> parse(String list) {
        List<String[]> stocks = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                // Limit -1 keeps an empty market after '|', and an item without '|' gets market
                // "". Blank items, such as the one after the trailing comma, are skipped by the
                // next check.
                String[] p = item.trim().split("\\|", -1);
                if (p[0].trim().length() > 0) {
                    stocks.add(new String[] { p[0].trim(), p.length > 1 ? p[1].trim() : "" });
                }
            }
        }
        return stocks;
    }

    public static boolean isInWatchList(Context context, String code) {
        for (String[] stock : getStocks(context)) {
            // Matches ignoring case, as does removeStock.
            if (stock[0].equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /** 加在最后; 已有时不变, 为 false */
    public static boolean addStock(Context context, String code, String market) {
        if (AppResources.isEmpty(code) || isInWatchList(context, code)) {
            return false;
        }
        // A null market is stored as empty. Going through setWatchList reparses and normalizes the
        // string.
        setWatchList(context, getWatchList(context) + code + "|" + (market == null ? "" : market) + ",");
        return true;
    }

    public static boolean removeStock(Context context, String code) {
        StringBuilder sb = new StringBuilder();
        boolean found = false;
        for (String[] stock : getStocks(context)) {
            if (stock[0].equalsIgnoreCase(code)) {
                found = true;
            } else {
                sb.append(stock[0]).append('|').append(stock[1]).append(',');
            }
        }
        // Rewrites even when nothing was removed, and then returns false.
        setWatchList(context, sb.toString());
        return found;
    }

    // ---- 页面 ----

    @Override
    public void buildLayout() {
        buildList("", GONE);
        Button edit = new Button(getContext());
        edit.setText("编辑自选股");
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(1518, true);
            }
        });
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 先列出代码, 再取行情 */
    @Override
    protected void request(boolean background) {
        List<String[]> stocks = getStocks(getContext());
        // With no stocks, the rows are cleared, a hint is shown and no request is sent. shownList
        // becomes "", so the next non-empty list redraws its placeholders.
        if (stocks.isEmpty()) {
            shownList = "";
            listView.removeAllViews();
            showHint("还没有自选股, 点\"编辑自选股\"添加");
            return;
        }
        // 自选股变了(编辑或同步)时先列出代码
        if (!getWatchList(getContext()).equals(shownList)) {
            shownList = getWatchList(getContext());
            listView.removeAllViews();
            for (String[] stock : stocks) {
                listView.addView(IndexListView.createQuoteRow(this, stock[0], "", "", "", "", false));
            }
        }
        showHint(null);
        RequestPacket packet = new RequestPacket(ACTION_QUOTE, 0, this);
        packet.background = background;
        packet.send();
    }

    private void showHint(String text) {
        hintView.setText(text == null ? "" : text);
        hintView.setVisibility(text == null ? GONE : VISIBLE);
    }

    @Override
    public byte[] getRequestData(RequestPacket packet) {
        if (packet.action == ACTION_QUOTE) {
            List<String[]> stocks = getStocks(getContext());
            packet.clearParams();
            packet.put("StartPos", "0");
            // MaxCount is the stock count so that one reply covers the whole list.
            packet.put("MaxCount", String.valueOf(stocks.size()));
            packet.put("Grid", getWatchList(getContext()));
            packet.put("StockIndex", "1");
            packet.put("DeviceType", "0");
            packet.put("AccountIndex", "9");
            packet.put("Direction", "0");
            packet.put("NewMarketNo", "1");
        }
        return null;
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        if (packet.action != ACTION_QUOTE) {
            return;
        }
        RequestPacket.ReplyData data = packet.data;
        // The search below starts at row 1, so row 0 of the grid is never matched.
        String[][] grid = RequestPacket.parseGrid(data.getString("Grid"), 0);
        int codeIndex = data.getInt("StockCodeIndex", 0);
        // Without BoardIndex, column 9 is read. A row is opened as an index when that cell is
        // "指数".
        int boardIndex = data.getInt("BoardIndex", 9);
        // 行按自选股的顺序; 服务器不认识的代码只显示代码
        shownList = getWatchList(getContext());
        listView.removeAllViews();
        for (String[] stock : getStocks(getContext())) {
            String[] row = null;
            // Linear search: the first grid row whose code equals the stock ignoring case is used.
            for (int i = 1; i < grid.length; i++) {
                // The length check keeps short rows from throwing on the code column.
                if (codeIndex < grid[i].length && grid[i][codeIndex].equalsIgnoreCase(stock[0])) {
                    row = grid[i];
                    break;
                }
            }
            if (row == null) {
                // A code missing from the reply shows only the code with price "--".
                listView.addView(IndexListView.createQuoteRow(this, stock[0], "", "--", "", "", false));
            } else {
                listView.addView(IndexListView.createQuoteRow(this, data, row, stock[0], "指数".equals(cell(row, boardIndex))));
            }
        }
    }
}
