/*
 * Lists indexes from action 20302 (at most 50 rows), adding a bold market header each time the
 * market name changes from the previous row. Every row opens as an index. The two static
 * createQuoteRow builders are also used by HkIndexView. The first builder reads the name, price,
 * change and range columns from the reply and passes them to the second, which lays out the row.
 */
package com.zalravel.android.simple.layout.page;

import static com.zalravel.android.simple.app.RequestPacket.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.TabContentView;
import com.zalravel.android.simple.layout.QuotePanelView;

/**
 * 市场(1206, 标题框架的"市场"标签): 各市场的指数和行情, 按市场分组; 点一行打开个股(1003).
 */
public class IndexListView extends TabContentView {
    /** 指数列表功能号: 可带 NewMarketNo 只取一个市场; 应答 Grid 代码|名称|最新价|涨跌|涨幅|市场号|市场名 */
    public static final int ACTION_INDEX_LIST = 20302;

    public IndexListView(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, callback, pageId);
    }

    @Override
    public void buildLayout() {
        buildList("正在读取...", VISIBLE);
    }

    @Override
    protected void request(boolean background) {
        RequestPacket packet = new RequestPacket(ACTION_INDEX_LIST, 0, this);
        packet.background = background;
        packet.send();
    }

    @Override
    public byte[] getRequestData(RequestPacket packet) {
        if (packet.action == ACTION_INDEX_LIST) {
            packet.clearParams();
            packet.put("StartPos", "0");
            // A 50-row cap: any further rows are not requested.
            packet.put("MaxCount", "50");
        }
        return null;
    }

    @Override
    public void onRequestMessage(String text, int size, RequestPacket packet) {
        // The error text replaces the hint only while no rows are shown, so an earlier list stays
        // visible on failure. The base handler still runs.
        if (packet.errorCode < 0 && listView.getChildCount() == 0) {
            hintView.setText(text);
        }
        super.onRequestMessage(text, size, packet);
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        if (packet.action != ACTION_INDEX_LIST) {
            return;
        }
        RequestPacket.ReplyData data = packet.data;
        String[][] grid = RequestPacket.parseGrid(data.getString("Grid"), 0);
        int codeIndex = data.getInt("StockCodeIndex", 0);
        int marketIndex = data.getInt("MarketNameIndex", 6);
        listView.removeAllViews();
        // Starting from null, equals fails on the first row, so it always gets a header. Headers
        // appear only on change, so markets in the order A, A, B, A give the headers A, B, A.
        String market = null;
        for (int i = 1; i < grid.length; i++) {
            String[] row = grid[i];
            if (!cell(row, marketIndex).equals(market)) {
                market = cell(row, marketIndex);
                TextView header = createLabel(market, AppResources.nameColor, app.textSize, LayoutParams.MATCH_PARENT, VISIBLE);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setBackgroundColor(Color.rgb(236, 240, 246));
                listView.addView(header);
            }
            listView.addView(createQuoteRow(this, data, row, cell(row, codeIndex), true));
        }
        // A length above 1 means at least one row beyond row 0, which the loop skips.
        hintView.setVisibility(grid.length > 1 ? GONE : VISIBLE);
        hintView.setText(grid.length > 1 ? "" : "没有指数");
    }

    /** 行情应答的一行 row 做成行情行: 名称、最新价、涨跌、涨幅的列号取自应答(缺省 1 至 4) */
    static LinearLayout createQuoteRow(BasePage page, RequestPacket.ReplyData data, String[] row, String code, boolean index) {
        // Without the index fields in the reply, name, price, change and range come from columns 1
        // to 4.
        return createQuoteRow(page, code, cell(row, data.getInt("StockNameIndex", 1)), cell(row, data.getInt("NewPriceIndex", 2)),
                cell(row, data.getInt("UpDownIndex", 3)), cell(row, data.getInt("UpRangeIndex", 4)), index);
    }

    /** 行情的一行: 名称和代码、最新价、涨跌、涨幅(涨红跌绿); 点击打开个股 */
    static LinearLayout createQuoteRow(final BasePage page, final String code, String name, String price,
            String change, String range, final boolean index) {
        LinearLayout row = page.createRow(0, 0);
        // The tag carries the code on the row view.
        row.setTag(code);
        row.setMinimumHeight(page.app.dip(44));
        // An empty name shows only the code. Otherwise the name and code are on two lines.
        TextView nameView = page.createLabel(AppResources.isEmpty(name) ? code : name + "\n" + code, -1, page.app.textSize, 0, VISIBLE);
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        // The sign of the change value colors all three value columns.
        int color = QuotePanelView.colorOf(change);
        String[] values = { price, change, range };
        for (String value : values) {
            TextView view = page.createLabel(value, color, page.app.textSize, 0, VISIBLE);
            view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Weights 3:2:2:2 give the name column a third of the width.
            row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index selects INDEX_TYPE as the type for openStock, otherwise 0.
                QuotePanelView.openStock(page, code, index ? QuotePanelView.INDEX_TYPE : 0);
            }
        });
        return row;
    }
}
