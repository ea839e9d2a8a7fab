/*
 * Opens a two-choice "选择操作" dialog for the owning entrust panel after hiding its keyboard; the
 * choice goes back through owner.callbackHandler with id 928.
 */
package com.zalravel.android.simple.layout;

import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.base.SelectionDialog;

/** 转股回售(2111)的"选择操作": 结果由页面的 onDialogResult(928) 处理 */
class SelectButtonListener implements View.OnClickListener {
	final TradeEntrustPanel owner;

	SelectButtonListener(TradeEntrustPanel view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		owner.hideKeyboard();
		new SelectionDialog(AppContext.activity, owner.callbackHandler, 928, "选择操作",
				new String[] { "债券转股", "债券回售" });
	}
}
