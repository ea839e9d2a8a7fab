package com.zalravel.android.simple.layout;

import android.view.View;

import com.zalravel.android.simple.app.RequestPacket;

/** 选择流水号: the loaded contracts go to the picker (445), otherwise they are asked for first. */
class SerialNoClickListener implements View.OnClickListener {
	final RepaymentPanel owner;

	SerialNoClickListener(RepaymentPanel panel) {
		this.owner = panel;
	}

	@Override
	public void onClick(View v) {
		if (owner.isLocked()) {
			return;
		}
		if (owner.dataRows != null && owner.dataRows.length > 0) {
			owner.showSerialPicker("选择流水号", 445);
			return;
		}
		// No tag: the 445 reply opens the picker (RepaymentPanel.onFieldsUpdated).
		RequestPacket packet = new RequestPacket(445, 1, owner, 1);
		packet.showProgress = false;
		packet.send();
	}
}
