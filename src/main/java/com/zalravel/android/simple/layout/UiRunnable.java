/*
 * Resets the owning order page's extra controls. The selection goes back to 0, grid data is
 * dropped and the intent selector is emptied to a gray hint. The agreement, seat and shareholder
 * inputs are refilled from the owner's stored values, and the transfer type is cleared. Any
 * control that is still null is skipped.
 */
package com.zalravel.android.simple.layout;

/** 协议转让下单页复位之后清空它自己的控件: 意向单、约定序号、对手席位、对方股东、转让类型 */
class UiRunnable implements Runnable {
	final TradeOrderPage owner;

	UiRunnable(TradeOrderPage view) {
		this.owner = view;
	}

	@Override
	public void run() {
		owner.selectedIndex = 0;
		owner.gridData = null;
		if (owner.intentSelector != null) {
			owner.intentSelector.setText("");
			owner.intentSelector.setHint(" 点击选择意向单");
			owner.intentSelector.setTextColor(owner.grayColor);
		}
		if (owner.agreementInput != null) {
			owner.agreementInput.setText(owner.agreementNo);
		}
		if (owner.seatInput != null) {
			owner.seatInput.setText(owner.seatNo);
		}
		if (owner.shareholderInput != null) {
			owner.shareholderInput.setText(owner.shareholderNo);
		}
		if (owner.transTypeView != null) {
			owner.transTypeView.setText("");
		}
	}
}
