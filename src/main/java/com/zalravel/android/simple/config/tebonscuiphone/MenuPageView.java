/*
 * Builds a page with three action buttons, a hint line and a scrollable list of the stocks kept by
 * HkIndexView, each row with its own delete button. Each refresh first redraws the list from
 * storage, then, if any stock is stored, sends a background quote request. The reply fills the
 * code-to-name map and redraws the list with names. The map outlives refreshes and deletions, so
 * names already learned show at once on later redraws. buildLayout must have run before a refresh
 * draws anything.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.layout.page.HkIndexView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑自选股(1518): 按钮"添加"(查询 1107, 在查询结果上加自选)、"国债逆回购"(50524)、"刷新";
 * 下面列出自选股, 每行可删除. 自选股的存取见 HkIndexView.
 */
public class MenuPageView extends BasePage {
    /**
     * Created by buildLayout through addScrollList; until then it is null, and onRefreshChanged
     * returns early on that.
     */
    public LinearLayout listView;
    public TextView hintView;
    /** 代码 → 名称(行情应答里取) */
    private final Map<String, String> names = new HashMap<>();

    public MenuPageView(Activity context, View oldView, int type, PageCallback ac) {
        super(context, oldView, ac, type, false);
    }

    @Override
    public void buildLayout() {
        // Clearing first lets buildLayout run again without stacking a second title and button
        // row.
        removeAllViews();
        setBackgroundColor(AppResources.backgroundColor);
        addView(createTitleView("编辑自选股"));

        LinearLayout buttons = createRow(0, 0);
        // Width 0 with weight 1 on each of the three buttons splits the row into equal thirds.
        buttons.addView(createButton("添加", new Page1107ClickListener(this)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(createButton("国债逆回购", new Page50524ClickListener(this)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(createButton("刷新", new RefreshClickListener(this)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);

        // Starts hidden; showList fills it and makes it visible.
        hintView = createLabel("", Color.GRAY, app.smallTextSize, LayoutParams.MATCH_PARENT, GONE);
        addView(hintView);
        listView = addScrollList();
    }

    private Button createButton(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** 显示时(也是从查询回来时): 按存着的自选股重列, 再取名称 */
    @Override
    public void loadData(boolean showLoading) {
        refresh();
    }

    @Override
    public void onRefreshChanged(boolean timer) {
        // A refresh that arrives before buildLayout has created the list does nothing.
        if (listView == null) {
            return;
        }
        // The list is drawn before the request goes out, so stocks with no known name show their
        // code alone until the reply arrives.
        showList();
        // With no stored stocks no request is sent, and the hint alone tells the user how to add
        // one.
        if (!HkIndexView.getStocks(getContext()).isEmpty()) {
            RequestPacket packet = new RequestPacket(HkIndexView.ACTION_QUOTE, 0, this);
            packet.background = true;
            packet.send();
        }
    }

    /** 列出自选股: 名称 代码, 删除 */
    public void showList() {
        // Every call rebuilds all rows from storage, so repeated calls never duplicate rows.
        listView.removeAllViews();
        List<String[]> stocks = HkIndexView.getStocks(getContext());
        hintView.setText(stocks.isEmpty() ? "还没有自选股, 点\"添加\"查询股票后加入" : "共 " + stocks.size() + " 只");
        hintView.setVisibility(VISIBLE);
        for (String[] stock : stocks) {
            // Only the first element of each stored entry is used; it is captured by the row's
            // delete listener.
            final String code = stock[0];
            LinearLayout row = createRow(0, 0);
            row.setTag(code);
            String name = names.get(code);
            // A known name shows as name, two spaces, then code; an unknown one shows the code
            // alone, e.g. "600000".
            row.addView(createLabel(name == null ? code : name + "  " + code, -1, app.textSize, 0, VISIBLE),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            Button delete = createButton("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stock is removed from storage and the list is redrawn; its entry in
                    // names stays.
                    HkIndexView.removeStock(getContext(), code);
                    showList();
                }
            });
            row.addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            listView.addView(row);
        }
    }

    @Override
    public byte[] getRequestData(RequestPacket packet) {
        if (packet.action == HkIndexView.ACTION_QUOTE) {
            // Clearing first keeps parameters from an earlier send out of this request.
            packet.clearParams();
            packet.put("StartPos", "0");
            // MaxCount equals the number of stored stocks, so one reply can cover all of them
            // starting at position 0.
            packet.put("MaxCount", String.valueOf(HkIndexView.getStocks(getContext()).size()));
            packet.put("Grid", HkIndexView.getWatchList(getContext()));
        }
        // The request is carried by the packet's parameters; no raw body is returned.
        return null;
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        if (packet.action != HkIndexView.ACTION_QUOTE) {
            return;
        }
        // Row 0 of the grid is skipped by the loop below, so the first data row is row 1.
        String[][] grid = RequestPacket.parseGrid(packet.data.getString("Grid"), 0);
        int codeIndex = packet.data.getInt("StockCodeIndex", 0);
        // Column positions come from the reply, defaulting to code in column 0 and name in column
        // 1.
        int nameIndex = packet.data.getInt("StockNameIndex", 1);
        for (int i = 1; i < grid.length; i++) {
            // Rows too short to hold both columns are skipped instead of throwing.
            if (grid[i].length > Math.max(codeIndex, nameIndex)) {
                // If a code appears twice, the later row's name wins.
                names.put(grid[i][codeIndex], grid[i][nameIndex]);
            }
        }
        showList();
    }
}
