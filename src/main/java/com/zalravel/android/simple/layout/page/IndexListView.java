package com.zalravel.android.simple.layout.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

    public LinearLayout listView;
    public TextView hintView;

    public IndexListView(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, callback, pageId);
    }

    @Override
    public void buildLayout() {
        removeAllViews();
        setBackgroundColor(AppResources.backgroundColor);
        hintView = createLabel("正在读取...", Color.GRAY, app.smallTextSize, LayoutParams.MATCH_PARENT, VISIBLE);
        addView(hintView);
        ScrollView scroll = new ScrollView(getContext());
        listView = new LinearLayout(getContext());
        listView.setOrientation(VERTICAL);
        scroll.addView(listView, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public void loadData(boolean showLoading) {
        request(false);
    }

    /** 刷新(定时或按钮): 出错不弹提示 */
    @Override
    public void onRefreshChanged(boolean timer) {
        request(true);
    }

    private void request(boolean background) {
        if (listView == null) {
            return;
        }
        RequestPacket packet = new RequestPacket(ACTION_INDEX_LIST, 0, this);
        packet.background = background;
        packet.send();
    }

    @Override
    public byte[] getRequestData(RequestPacket packet) {
        if (packet.action == ACTION_INDEX_LIST) {
            packet.clearParams();
            packet.put("StartPos", "0");
            packet.put("MaxCount", "50");
        }
        return null;
    }

    @Override
    public void onRequestMessage(String text, int size, RequestPacket packet) {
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
        int nameIndex = data.getInt("StockNameIndex", 1);
        int priceIndex = data.getInt("NewPriceIndex", 2);
        int changeIndex = data.getInt("UpDownIndex", 3);
        int rangeIndex = data.getInt("UpRangeIndex", 4);
        int marketIndex = data.getInt("MarketNameIndex", 6);
        listView.removeAllViews();
        String market = null;
        for (int i = 1; i < grid.length; i++) {
            String[] row = grid[i];
            if (!cell(row, marketIndex).equals(market)) {
                market = cell(row, marketIndex);
                TextView header = createLabel(market, AppResources.titleTextColor, app.textSize, LayoutParams.MATCH_PARENT, VISIBLE);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setBackgroundColor(Color.rgb(236, 240, 246));
                listView.addView(header);
            }
            listView.addView(createQuoteRow(this, cell(row, codeIndex), cell(row, nameIndex), cell(row, priceIndex),
                    cell(row, changeIndex), cell(row, rangeIndex), true));
        }
        hintView.setVisibility(grid.length > 1 ? GONE : VISIBLE);
        hintView.setText(grid.length > 1 ? "" : "没有指数");
    }

    static String cell(String[] row, int index) {
        return index >= 0 && index < row.length ? row[index] : "";
    }

    /** 行情的一行: 名称和代码、最新价、涨跌、涨幅(涨红跌绿); 点击打开个股 */
    static LinearLayout createQuoteRow(final BasePage page, final String code, String name, String price,
            String change, String range, final boolean index) {
        LinearLayout row = page.createRow(0, 0);
        row.setTag(code);
        row.setMinimumHeight(page.app.dip(44));
        TextView nameView = page.createLabel(AppResources.isEmpty(name) ? code : name + "\n" + code, -1, page.app.textSize, 0, VISIBLE);
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        int color = QuotePanelView.colorOf(change);
        String[] values = { price, change, range };
        for (String value : values) {
            TextView view = page.createLabel(value, color, page.app.textSize, 0, VISIBLE);
            view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuotePanelView.openStock(page, code, index ? QuotePanelView.INDEX_TYPE : 0);
            }
        });
        return row;
    }
}
