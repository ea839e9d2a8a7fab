/*
 * Handles the intent-order button on a TradeOrderPage; loadedCode ties the page's gridData to the
 * code it was requested for, so a list fetched for another stock is not shown and a new 5171 query
 * goes out.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.SelectionDialog;

/**
 * 确认买入/卖出(3009/3010)的"意向单": 已有意向单列表时列出"价格(数量)"供选择(结果由
 * onDialogResult(928) 填入价格、约定序号和对手席位); 还没有列表时查询意向单(5171), 应答里的
 * 第一条作为缺省选择.
 */
class IntentClickListener implements View.OnClickListener {
	final TradeOrderPage owner;
	/** 意向单列表所属的股票代码 */
	private String loadedCode;

	IntentClickListener(TradeOrderPage view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		// gridData counts only when the last request was for the current code; otherwise grid is
		// null and the query path below runs.
		String[][] grid = owner.stockCode.equals(loadedCode) ? owner.gridData : null;
		// 第0行为表头
		if (grid != null && grid.length > 1 && owner.priceColumn >= 0 && owner.volumeColumn >= 0) {
			String[] items = new String[grid.length - 1];
			for (int i = 1; i < grid.length; i++) {
				String[] row = grid[i];
				items[i - 1] = cell(row, owner.priceColumn) + "(" + cell(row, owner.volumeColumn) + ")";
			}
			owner.hideKeyboard();
			new SelectionDialog(AppContext.activity, owner.callbackHandler, 928, "选择意向单", items);
			return;
		}
		// A list for this code exists but has no data rows, or the price or volume column index is
		// below 0.
		if (grid != null) {
			owner.showMessage(941, DisplayUtil.alertTitle, "没有可选的意向单", 3);
			return;
		}
		if (AppResources.isEmpty(owner.stockCode)) {
			owner.showMessage(941, DisplayUtil.alertTitle, "请先输入股票代码", 3);
			return;
		}
		// loadedCode is set when the request goes out, not when the reply arrives.
		loadedCode = owner.stockCode;
		RequestPacket packet = new RequestPacket(5171, 1, owner);
		packet.localQuery = false;
		packet.send();
	}

	private static String cell(String[] row, int col) {
		// Short rows give an empty cell instead of an index error.
		return col < row.length ? row[col] : "";
	}
}
