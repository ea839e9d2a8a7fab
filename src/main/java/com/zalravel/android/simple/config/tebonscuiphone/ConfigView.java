/*
 * Extends TradeOrderPage with a holdings picker. For the listed function ids the stock field gets
 * a drop-down callback that sends a 5173 request. Replies to 5173 are parsed in onDataResponse and
 * turned into a selection dialog in onDataReceived. Every other action goes to the superclass.
 * After each response the page re-runs initData and refreshes its view.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.SelectionDialog;
import com.zalravel.android.simple.layout.TradeOrderPage;
import com.zalravel.android.simple.tool.Logger;

public class ConfigView extends TradeOrderPage {
	@Override
	protected void initControls() {
		super.initControls();
		switch (this.pageData.funcId) {
		// these pages let the user pick the stock from the current holdings
		case 2104:
		case 2152:
		case 3006:
		case 3008:
		case 3010:
		case 4633:
		case 4635:
		case 4637:
		case 12319:
		case 13017:
			// Broker 2800 keeps the default field background; every other broker gets the named
			// drawable.
			if (AppContext.settings.brokerId != 2800) {
				stockInput.setFieldBackground(getResources()
						.getDrawable(AppResources.getDrawableId(AppContext.activity,
								"tzt_edittext_dlgbg")), true);
			}
			stockInput.setDropDownCallback(new QueryRequestCallback(this));
			break;
		default:
			break;
		}
	}

	public ConfigView(Activity activity, View parent, int pageId, PageCallback callback) {
		super(activity, parent, pageId, callback);
	}

	@Override
	public byte[] buildRequest(RequestPacket packet) {
		switch (packet.action) {
		// Only action 5173 gets its own request body; every other action is built by the
		// superclass.
		case 5173:
			return buildPositionRequest(packet);
		}
		return super.buildRequest(packet);
	}

	@Override
	public synchronized void onDataResponse(RequestPacket packet) {
		switch (packet.action) {
		case 5173:
			parsePositionResponse(packet);
			break;
		default:
			super.onDataResponse(packet);
		}
		afterResponse(packet);
		// A failure in initData is logged and swallowed, so refreshView still runs.
		try {
			initData();
		} catch (Exception e) {
			Logger.debug("", "initData Error");
			Logger.error("error", Logger.stackTrace(e));
		}
		refreshView();
	}

	@Override
	public void onDataReceived(RequestPacket packet) {
		if (packet.action != 5173) {
			super.onDataReceived(packet);
			return;
		} else {
			if ((pageData.table == null)
					|| (pageData.table.length <= 0)
					|| (codeColumn <= pageData.table[0].length)) {
				// One label is built per table row. A negative code or name column reports message
				// 941 before any row is read.
				String[] labels = new String[this.pageData.table == null ? 0 : this.pageData.table.length];
				if ((this.codeColumn < 0) || (this.nameColumn < 0)) {
					showMessage(941, "", "参数错误!", 1);
					return;
				}
				// A null or empty table counts as having no holdings. So does a table of exactly
				// two rows whose first row has one cell.
				if ((this.pageData.table == null)
						|| (this.pageData.table.length <= 0)
						|| ((this.pageData.table.length == 2) && (this.pageData.table[0].length == 1))) {
					showMessage(941, "", "查无持仓信息!", 1);
					return;
				}
				// Each column index must fit inside row 0's width; extraColumn is checked only
				// when it is set.
				if ((this.codeColumn >= this.pageData.table[0].length)
						|| (this.nameColumn >= this.pageData.table[0].length)
						|| ((this.extraColumn >= 0) && (this.extraColumn >= this.pageData.table[0].length))) {
					showMessage(941, "", "参数错误!", 1);
					return;
				}
				int i = 0;
				for (;;) {
					if (i >= labels.length) {
						new SelectionDialog(AppContext.activity, handler, 117, "选择持仓股票", labels);
						onDialogShown();
						return;
					}
					// With separate columns, a name X and code 600000 give the label X(600000);
					// when both columns are the same, the name is used alone.
					String label = this.pageData.table[i][this.nameColumn];
					if (this.nameColumn != this.codeColumn) {
						label = label + "(" + this.pageData.table[i][this.codeColumn] + ")";
					}
					// Brokers 1500, 1501, 1502 and 3700 never get the extra column appended.
					if ((AppContext.settings.brokerId != 1500)
							&& (AppContext.settings.brokerId != 1502)
							&& (AppContext.settings.brokerId != 1501)
							&& (AppContext.settings.brokerId != 3700)
							&& (this.extraColumn >= 0)) {
						label = label + " " + this.pageData.table[i][this.extraColumn];
					}
					labels[i] = label;
					i += 1;
				}
			} else {
				showMessage(941, "", "参数错误!", 1);
			}
		}
	}

	@Override
	public void rebuildLayout() {
		super.rebuildLayout();
		// Functions 3009 and 3010 hide both panels and disable the amount, agreement and seat
		// inputs, each only when present.
		if ((pageData.funcId == 3009)
				|| (pageData.funcId == 3010)) {
			if (upperPanel != null) {
				upperPanel.setVisibility(View.GONE);
			}
			if (lowerPanel != null) {
				lowerPanel.setVisibility(View.GONE);
			}
			if (amountView != null) {
				amountView.setEnabled(false);
			}
			if (agreementInput != null) {
				agreementInput.setEnabled(false);
			}
			if (seatInput != null) {
				seatInput.setEnabled(false);
			}
		}
	}
}
