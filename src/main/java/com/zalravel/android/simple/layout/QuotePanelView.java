/*
 * Searches stocks as the user types. Each text change sends a search request tagged with the
 * trimmed text, and lastQuery remembers the latest text; replies and errors whose tag differs from
 * it are dropped, so out-of-order answers cannot replace newer results. Each result row shows
 * name, code, market, price and change, with a button that adds the stock to or removes it from
 * the watch list through HkIndexView. Clicking a row calls the static openStock, which
 * QueryListLayout also uses to record the current stock and open page 1003.
 */
package com.zalravel.android.simple.layout;

import static com.zalravel.android.simple.app.RequestPacket.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.FormBase;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.layout.page.HkIndexView;

/**
 * 股票查询(1107, 10063): 输入代码或名称的一部分, 列出服务器找到的股票; 点一行打开个股(1003),
 * 行右边的按钮加入或移出自选股.
 */
public class QuotePanelView extends BasePage {
    /** 查询功能号: 请求 StockCode(代码或名称的一部分)、MaxCount; 应答 Grid 和各列的序号 */
    public static final int ACTION_SEARCH = 20301;
    /** 指数的市场类型(FormBase.stockType) */
    public static final int INDEX_TYPE = 0x1000;

    /**
     * Input, hint line and result list are created by buildLayout; search and the reply handlers
     * assume it has run.
     */
    public tztEditText codeInput;
    public TextView hintView;
    public LinearLayout resultList;
    /** 最近一次查询的文字; 旧查询的应答不显示 */
    private String lastQuery = "";

    public QuotePanelView(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, callback, pageId, false);
    }

    @Override
    public void buildLayout() {
        removeAllViews();
        setBackgroundColor(AppResources.backgroundColor);
        addView(createTitleView("股票查询"));

        codeInput = createInput("输入股票代码或名称", LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        codeInput.setTag("search_input");
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a search, deletions included, so clearing the field resets the
                // list.
                search(s.toString());
            }
        });
        addView(codeInput);

        hintView = createLabel("请输入股票代码或名称", Color.GRAY, app.smallTextSize, LayoutParams.MATCH_PARENT, VISIBLE);
        addView(hintView);

        resultList = addScrollList();
    }

    /** 查询; 空文字清空结果 */
    public void search(String text) {
        // Null is treated as empty; the trimmed text becomes both the request tag and the
        // reference for matching replies.
        lastQuery = text == null ? "" : text.trim();
        // Empty text clears the results and restores the hint without sending a request.
        if (lastQuery.length() == 0) {
            resultList.removeAllViews();
            hintView.setText("请输入股票代码或名称");
            return;
        }
        RequestPacket packet = new RequestPacket(ACTION_SEARCH, 0, this);
        packet.tag = lastQuery;
        packet.background = true;
        packet.send();
    }

    @Override
    public byte[] getRequestData(RequestPacket packet) {
        // Only search packets get parameters; clearParams runs first so just these three are sent,
        // with the tag as the search text and at most 30 results.
        if (packet.action == ACTION_SEARCH) {
            packet.clearParams();
            packet.put("StockCode", packet.tag);
            packet.put("StartPos", "0");
            packet.put("MaxCount", "30");
        }
        return null;
    }

    /** 查询失败的信息显示在提示行 */
    @Override
    public void onRequestMessage(String text, int size, RequestPacket packet) {
        // Search errors are shown only when they belong to the latest text, and are never passed
        // to the base class; any other message goes to the base class.
        if (packet.action == ACTION_SEARCH && packet.errorCode < 0) {
            if (packet.tag.equals(lastQuery)) {
                resultList.removeAllViews();
                hintView.setText(text);
            }
            return;
        }
        super.onRequestMessage(text, size, packet);
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        if (packet.action != ACTION_SEARCH || !packet.tag.equals(lastQuery)) {
            return;
        }
        RequestPacket.ReplyData data = packet.data;
        String[][] grid = RequestPacket.parseGrid(data.getString("Grid"), 0);
        // Defaults 0 to 6 apply when the reply omits a column index.
        int codeIndex = data.getInt("StockCodeIndex", 0);
        int nameIndex = data.getInt("StockNameIndex", 1);
        int priceIndex = data.getInt("NewPriceIndex", 2);
        int rangeIndex = data.getInt("UpRangeIndex", 3);
        int marketIndex = data.getInt("NewMarketNoIndex", 4);
        int kindIndex = data.getInt("StockKindIndex", 5);
        int labelIndex = data.getInt("MarketNameIndex", 6);
        resultList.removeAllViews();
        for (int i = 1; i < grid.length; i++) {
            String[] row = grid[i];
            // A row must reach past both the code and name positions; with the defaults 0 and 1,
            // rows with fewer than 2 cells are skipped.
            if (row.length <= Math.max(codeIndex, nameIndex)) {
                continue;
            }
            // A kind cell of "INDEX" makes the row open as an index.
            resultList.addView(createResultRow(cell(row, codeIndex), cell(row, nameIndex), cell(row, priceIndex),
                    cell(row, rangeIndex), cell(row, marketIndex), "INDEX".equals(cell(row, kindIndex)), cell(row, labelIndex)));
        }
        // The count is the grid line count less the header line, so 4 lines give 找到 3 只.
        hintView.setText(grid.length > 1 ? "找到 " + (grid.length - 1) + " 只" : "没有找到 " + lastQuery);
    }

    private LinearLayout createResultRow(final String code, final String name, String price, String range,
            final String market, final boolean index, String marketLabel) {
        // The row is tagged with its code.
        LinearLayout row = createRow(0, 0);
        row.setTag(code);
        row.setPadding(padding, padding, padding, padding);
        // Weights 3:1:2 split the width left after the button among name and code, market label
        // and price.
        row.addView(createLabel(name + "  " + code, -1, app.textSize, 0, VISIBLE), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        row.addView(createLabel(marketLabel, Color.GRAY, app.smallTextSize, 0, VISIBLE), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView priceView = createLabel(price + "  " + range, colorOf(range), app.textSize, 0, VISIBLE);
        priceView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        row.addView(priceView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        final Button add = new Button(getContext());
        // The label shows watch-list membership at the moment the row is built.
        add.setText(HkIndexView.isInWatchList(getContext(), code) ? "已添加" : "+自选");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is checked again at click time, so the toggle follows the current
                // list even if it changed after the row was built.
                if (HkIndexView.isInWatchList(getContext(), code)) {
                    HkIndexView.removeStock(getContext(), code);
                    add.setText("+自选");
                } else {
                    HkIndexView.addStock(getContext(), code, market);
                    add.setText("已添加");
                }
            }
        });
        row.addView(add, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index rows open with INDEX_TYPE, all others with type 0.
                openStock(QuotePanelView.this, code, index ? INDEX_TYPE : 0);
            }
        });
        return row;
    }

    /** 涨红跌绿: 按涨跌或涨幅的符号 */
    public static int colorOf(String change) {
        // The percent sign is removed before parsing, with 0 as the fallback. "-1.25%" gives -1.25
        // and the down colour; null or empty text gives 0 and the normal colour.
        double d = AppResources.parseDouble(change == null ? "" : change.replace("%", ""), 0);
        return d > 0 ? AppResources.colorUp : d < 0 ? AppResources.colorDown : AppResources.colorNormal;
    }

    /** 打开个股(1003): 当前股票记在 FormBase 和 PARAM_STOCKCODE */
    public static void openStock(BasePage page, String code, int stockType) {
        // The code and type are stored in static state and in PARAM_STOCKCODE before the page
        // opens, so the page opened next finds the current stock there.
        FormBase.stockCode = code;
        FormBase.stockType = stockType;
        AppResources.setParam("PARAM_STOCKCODE", code);
        page.openPage(1003, true);
    }
}
