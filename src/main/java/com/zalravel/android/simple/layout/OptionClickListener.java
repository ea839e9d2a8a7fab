/*
 * Lists the panel's holder accounts as items and opens the choice dialog, or warns when there are
 * none.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.base.SelectionDialog;

/** 选择股东账号: 结果由页面的 onDialogResult(936) 处理 */
class OptionClickListener implements View.OnClickListener {
	final TradeEntrustPanel owner;

	OptionClickListener(TradeEntrustPanel view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		String[][] rows = owner.accountRows;
		// Every row becomes an item; unlike the login page's grid, row 0 is not skipped as a
		// header.
		if (rows == null || rows.length < 1) {
			owner.showMessage(941, owner.app.tipTitle, "尚未添加股东账号", 3);
			return;
		}
		String[] items = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// A one-column row gives just that value: {a} gives "a", and {a, b} gives "a b".
			items[i] = rows[i][0] + (rows[i].length > 1 ? " " + rows[i][1] : "");
		}
		// 936 同时用于委托方式, 先清掉委托方式的标志
		owner.selectingPrice = false;
		owner.hideKeyboard();
		new SelectionDialog(AppContext.activity, owner.callbackHandler, 936, "选择股东账号", items);
	}
}
