package com.zalravel.android.simple.layout;

import com.zalravel.android.simple.tool.TaskCallback;

/**
 * Panel of the clean-mode code field: asks for the holdings (117), whose reply opens the holdings
 * picker (dialog 952).
 */
class FundCodePanelListener implements TaskCallback {
	final FundTradeView owner;

	FundCodePanelListener(FundTradeView owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.pendingAction = "trade_code_chicang";
		owner.requestData(false);
	}

	@Override
	public void cancel() {
	}
}
