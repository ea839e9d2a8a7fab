/*
 * Tablet order panel: the user types a stock code, the Query button sends request 33 with that
 * code, and the reply fills one text view with name, code, last price and, when the reply carries
 * them, previous close and limit prices. The buy and sell buttons store the typed code as
 * PARAM_STOCKCODE and open page 2103 or 2104. The code field starts from the shared
 * FormBase.stockCode, and each reply writes the returned code back there, so later forms start
 * from the last quoted code.
 */
package com.zalravel.android.simple.layout.page;

import android.app.Activity;
import android.text.InputType;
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

/**
 * 下单面板(1601, 平板): 输入代码查行情(功能号 33), 显示名称、最新价和涨跌停, 买入/卖出按钮以该代码
 * 打开委托买入(2103)/卖出(2104).
 */
public class OrderPanelView extends BasePage {
    public tztEditText codeInput;
    public TextView quoteView;
    public String stockName = "";

    public OrderPanelView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, callback, pageId, true);
        pageInfo.title = "下单";
    }

    @Override
    public void rebuildView() {
        removeAllViews();
        addView(createTitleView(pageInfo.title));
        LinearLayout row = createRow(0, 0);
        codeInput = createInput("股票代码", 0, LayoutParams.WRAP_CONTENT);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Zero width with weight 1 lets the field take all the row space left beside the Query
        // button.
        codeInput.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        codeInput.setText(FormBase.stockCode);
        row.addView(codeInput);
        Button query = new Button(getContext());
        query.setText("查询");
        query.setOnClickListener(v -> loadData(false));
        row.addView(query);
        addView(row);
        quoteView = createLabel("", -1, app.textSize, LayoutParams.MATCH_PARENT, VISIBLE);
        addView(quoteView);
        LinearLayout buttons = createRow(0, 0);
        buttons.addView(orderButton("买入", 2103));
        buttons.addView(orderButton("卖出", 2104));
        addView(buttons);
    }

    private Button orderButton(String text, final int pageId) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // The code is read when the button is tapped, not when it is built, so the latest
            // typed text is passed on; it may be empty.
            AppResources.setParam("PARAM_STOCKCODE", codeInput.getText().toString().trim());
            openPage(pageId, true);
        });
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public void loadData(boolean showLoading) {
        // No request is sent without a non-blank code; codeInput is null until rebuildView has
        // run.
        if (codeInput == null || codeInput.getText().toString().trim().length() == 0) {
            return;
        }
        new RequestPacket(33, 0, this).send();
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        // The trimmed code is the only field this page adds to the request.
        packet.put("StockCode", codeInput.getText().toString().trim());
        return null;
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        String code = packet.data.getString("StockCode");
        stockName = packet.data.getString("Title");
        // The code from the reply, not the typed text, becomes the shared code.
        FormBase.stockCode = code;
        String[] quote = AppResources.split(packet.data.getString("buysell"), '|');
        StringBuilder text = new StringBuilder(stockName + " " + code + "  最新价 " + packet.data.getString("Price"));
        // Previous close, upper limit and lower limit are fields 5, 6 and 7 of the '|'-separated
        // buysell string; with fewer than eight fields only the first line is shown.
        if (quote.length > 7) {
            text.append("\n昨收 ").append(quote[5]).append("  涨停 ").append(quote[6]).append("  跌停 ").append(quote[7]);
        }
        quoteView.setText(text);
    }
}
