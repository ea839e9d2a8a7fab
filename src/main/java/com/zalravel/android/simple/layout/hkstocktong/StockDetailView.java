/*
 * Shows one security's quote and five-level order book. rebuildLayout creates the labels and an
 * empty book. Activation sends action 33 for the static FormBase.stockCode and stockType.
 * onDataReceived fills the labels and rebuilds the book, so rebuildLayout must have run before a
 * reply arrives.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.FormBase;
import com.zalravel.android.simple.base.PageCallback;

/**
 * 个股行情(1003): FormBase.stockCode (市场 FormBase.stockType) 的名称、最新价、涨跌、涨幅、昨收、涨跌停、
 * 成交量和五档买卖盘. 服务器 33 号功能应答 Title、Price 和 buysell(26 项: 0 总量, 1-2 买一价量, 3-4 卖一价量,
 * 5 昨收, 6 涨停, 7 跌停, 8-15 买二至买五的价量, 16-23 卖二至卖五的价量, 24 现量, 25 涨幅).
 */
public class StockDetailView extends BasePage {
    TextView nameLabel, priceLabel, changeLabel, infoLabel;
    LinearLayout book;

    public StockDetailView(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, callback, pageId, false);
        setBackgroundColor(AppResources.backgroundColor);
    }

    @Override
    public void rebuildLayout() {
        removeAllViews();
        // Shows the code until a reply supplies the title.
        nameLabel = createTitleView(FormBase.stockCode);
        priceLabel = centered(createLabel("--", -1, 28, LayoutParams.MATCH_PARENT, VISIBLE));
        changeLabel = centered(createLabel("", -1, app.textSize, LayoutParams.MATCH_PARENT, VISIBLE));
        infoLabel = centered(createLabel("", -1, app.smallTextSize, LayoutParams.MATCH_PARENT, VISIBLE));
        book = new LinearLayout(getContext());
        book.setOrientation(VERTICAL);
        addView(nameLabel);
        addView(priceLabel);
        addView(changeLabel);
        addView(infoLabel);
        addView(book);
    }

    private static TextView centered(TextView view) {
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (active) {
            new RequestPacket(33, 0, this).send();
        }
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        packet.setParam("StockCode", FormBase.stockCode);
        // A stockType of 0 or less is sent as an empty NewMarketNo.
        packet.setParam("NewMarketNo", FormBase.stockType > 0 ? FormBase.stockType + "" : "");
        return null;
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        String[] f = AppResources.split(packet.data.getString("buysell"), '|');
        // A reply with fewer than 26 buysell fields leaves the previous display unchanged.
        if (f.length < 26) {
            return;
        }
        String price = packet.data.getString("Price");
        // The sign of field 25 (涨幅) colors the price and the change line.
        int color = BaseStockPanel.upDownColor(f[25]);
        nameLabel.setText(packet.data.getString("Title") + "  " + packet.data.getString("StockCode"));
        priceLabel.setText(price);
        priceLabel.setTextColor(color);
        // Change is price minus previous close, to two decimals. For example, 10.50 and 10.00 give
        // "0.50". An unparsable value counts as 0.
        changeLabel.setText(String.format("%.2f", AppResources.parseDouble(price, 0) - AppResources.parseDouble(f[5], 0)) + "   " + f[25]);
        changeLabel.setTextColor(color);
        infoLabel.setText("昨收 " + f[5] + "   涨停 " + f[6] + "   跌停 " + f[7] + "\n成交量 " + f[0] + "   现量 " + f[24]);
        book.removeAllViews();
        String[] numbers = { "一", "二", "三", "四", "五" };
        // Sells run from level 5 down to 1 so 卖一 sits just above 买一. Level n ≥ 2 reads fields
        // 16+(n-2)*2 and the next, so 卖五 reads 22 and 23, and 卖二 reads 16 and 17.
        for (int n = 5; n >= 1; n--) {
            addLevel("卖" + numbers[n - 1], n == 1 ? f[3] : f[16 + (n - 2) * 2], n == 1 ? f[4] : f[17 + (n - 2) * 2], f[5]);
        }
        for (int n = 1; n <= 5; n++) {
            // Buy level n ≥ 2 reads fields 8+(n-2)*2 and the next, so 买二 reads 8 and 9, and 买五
            // reads 14 and 15.
            addLevel("买" + numbers[n - 1], n == 1 ? f[1] : f[8 + (n - 2) * 2], n == 1 ? f[2] : f[9 + (n - 2) * 2], f[5]);
        }
    }

    /** 一档: 名称、价格(比昨收高为红, 低为绿)、数量 */
    private void addLevel(String name, String price, String volume, String prevClose) {
        LinearLayout row = createRow(0, 0);
        // All three columns have weight 1 and so share the row width equally.
        row.addView(createLabel(name, -1, app.textSize, 0, VISIBLE), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // A price of 0 (an empty level) is colored as "0". Otherwise the color comes from price
        // minus previous close, so 10.2 against 10.0 counts as a rise.
        int color = BaseStockPanel.upDownColor(AppResources.parseDouble(price, 0) == 0 ? "0"
                : String.valueOf(AppResources.parseDouble(price, 0) - AppResources.parseDouble(prevClose, 0)));
        row.addView(createLabel(price, color, app.textSize, 0, VISIBLE), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(createLabel(volume, -1, app.textSize, 0, VISIBLE), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        book.addView(row);
    }
}
