/*
 * Callback for the stock-code box's icon: unless the owner is already querying, it hides the
 * keyboard and sends request 117 with the owner as receiver, without the waiting indicator.
 */
package com.zalravel.android.simple.layout;

import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.tool.TaskCallback;

/** 代码框右侧的选股图标: 查询持仓(117), 应答里列出持仓供选择 */
class StockCodeFocusListener implements TaskCallback {
	final TradeEntrustPanel owner;

	StockCodeFocusListener(TradeEntrustPanel view) {
		this.owner = view;
	}

	@Override
	public void onAction() {
		if (owner.isQuerying) {
			return;
		}
		owner.hideKeyboard();
		RequestPacket packet = new RequestPacket(117, 1, owner);
		packet.showWaiting = false;
		packet.send();
	}

	@Override
	public void onCancel() {
	}
}
