/*
 * Lists the first column of the panel's current price-type table in a selection dialog with id
 * 936, after hiding the keyboard. If there is no table, or an empty one, a tip is shown instead.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.base.SelectionDialog;

/** 选择委托方式(限价、各种市价): 结果由页面的 onDialogResult(936) 处理 */
class EntrustTypeClickListener implements View.OnClickListener {
	final TradeEntrustPanel owner;

	EntrustTypeClickListener(TradeEntrustPanel view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		String[][] types = owner.currentPriceTypes;
		// 委托方式表在查到股票(知道市场)之后才有
		if (types == null) {
			owner.showMessage(941, owner.app.tipTitle, "请先输入股票代码", 3);
			return;
		}
		if (types.length < 1) {
			owner.showMessage(941, owner.app.tipTitle, "没有可选的委托方式", 3);
			return;
		}
		String[] items = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			// Only column 0 of each price type is shown as the choice text.
			items[i] = types[i][0];
		}
		// The flag is set before the dialog opens, so it is already true when the 936 result is
		// handled.
		owner.selectingPrice = true;
		owner.hideKeyboard();
		new SelectionDialog(AppContext.activity, owner.callbackHandler, 936, "选择委托方式", items);
	}
}
