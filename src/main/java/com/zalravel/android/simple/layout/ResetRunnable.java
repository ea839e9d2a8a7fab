/*
 * Copies the order panel's reset state back into its widgets, and reads and writes many owner
 * fields directly. It leaves the selected account row in range and clears the price-type choice.
 * If a market-order choice had locked the price box, it unlocks it and puts the stored price back.
 * Then it fills the name, tradable count, fund and quote cells. Each quote widget takes its text
 * and colour from the same position in the owner's quoteTexts and quoteColors, which
 * initQuoteTable creates when missing.
 */
package com.zalravel.android.simple.layout;

import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;

/**
 * 下单页复位之后刷新控件: 股东账号、名称、可买卖数量、资金、委托方式和行情各格取页面复位后的值;
 * inputs 为真时代码、价格、数量框也取页面的值(一般为空).
 */
class ResetRunnable implements Runnable {
	final TradeEntrustPanel owner;
	private final boolean inputs;

	ResetRunnable(TradeEntrustPanel view) {
		this(view, true);
	}

	ResetRunnable(TradeEntrustPanel view, boolean inputs) {
		this.owner = view;
		this.inputs = inputs;
	}

	@Override
	public void run() {
		// 界面还没建立
		if (owner.accountRow == null || owner.stockNameView == null) {
			// Returns early if the panel's widgets are not built yet.
			return;
		}
		if (owner.quoteTexts == null) {
			// cell reads quoteTexts and quoteColors, so the table must exist before any quote
			// widget is filled.
			owner.initQuoteTable();
		}
		// Resets the selection to 0 when there are no account rows or the index is out of range;
		// with 3 rows, index 3 becomes 0.
		if (owner.accountRows == null || owner.selectedAccount >= owner.accountRows.length) {
			owner.selectedAccount = 0;
		}
		if (owner.accountRows == null && owner.accountValue != null) {
			owner.accountValue.setText("");
		}
		owner.showSelectedRow(owner.selectedAccount);

		if (owner.entrustTypeButton != null) {
			owner.entrustTypeButton.setText("委托方式");
			owner.entrustTypeButton.setTextColor(owner.grayColor);
			// The chosen price type is dropped along with the button text.
			owner.currentPriceTypes = null;
			owner.priceTypeCode = "";
			owner.selectedPriceType = 0;
			// 市价委托锁定的价格框恢复
			if (!owner.priceInput.isEnabled()) {
				owner.priceInput.setEnabled(true);
				owner.priceInput.setClickable(true);
				owner.priceInput.setFocusable(true);
				owner.priceInput.setFocusableInTouchMode(true);
				owner.priceInput.setText(owner.price);
			}
		}
		if (inputs) {
			// setIfChanged skips equal text, so the code, price and volume boxes are not
			// rewritten, and their text listeners are not triggered, when nothing changed.
			setIfChanged(owner.stockCodeInput, owner.stockCode);
			setIfChanged(owner.priceInput, owner.price);
			setIfChanged(owner.countInput, owner.volume);
		}
		owner.stockNameView.setText(owner.stockName);
		// The count text is recalculated before it is formatted into the max-count cell.
		owner.updateMaxCountText();
		if (owner.maxCountValue != null) {
			owner.maxCountValue.setText(AppResources.formatValue(owner.maxCountText, 2));
		}
		if (owner.fundValue != null) {
			owner.fundValue.setText(AppResources.isEmpty(owner.bankBalance) ? "" : AppResources.formatValue(owner.bankBalance, 2));
		}

		// 行情各格
		cell(owner.latestPriceValue, 0, 1, false);
		// Rows 0 and 1 of the quote table hold the summary values; only total volume is formatted
		// as a number.
		cell(owner.riseValue, 0, 3, false);
		cell(owner.volumeValue, 0, 5, false);
		cell(owner.limitUpValue, 1, 1, false);
		cell(owner.limitDownValue, 1, 3, false);
		cell(owner.totalVolumeValue, 1, 5, true);
		TextView[][] book = {
				{ owner.buy1Price, owner.buy1Volume, owner.sell1Price, owner.sell1Volume },
				{ owner.buy2Price, owner.buy2Volume, owner.sell2Price, owner.sell2Volume },
				{ owner.buy3Price, owner.buy3Volume, owner.sell3Price, owner.sell3Volume },
				{ owner.buy4Price, owner.buy4Volume, owner.sell4Price, owner.sell4Volume },
				{ owner.buy5Price, owner.buy5Volume, owner.sell5Price, owner.sell5Volume } };
		// Order-book level i is quote row i+2: column 1 is the buy price, 2 the buy volume, 4 the
		// sell price and 5 the sell volume. Volumes are formatted to 2 places and prices are shown
		// as stored.
		for (int i = 0; i < book.length; i++) {
			cell(book[i][0], i + 2, 1, false);
			cell(book[i][1], i + 2, 2, true);
			cell(book[i][2], i + 2, 4, false);
			cell(book[i][3], i + 2, 5, true);
		}
	}

	private void setIfChanged(TextView view, String text) {
		// Null text compares as empty, so a null value never overwrites an empty box.
		if (view != null && !view.getText().toString().equals(text == null ? "" : text)) {
			view.setText(text);
		}
	}

	private void cell(TextView view, int row, int col, boolean number) {
		if (view == null) {
			return;
		}
		// The text and the colour come from the same row and column.
		String text = owner.quoteTexts[row][col];
		view.setText(number ? AppResources.formatValue(text, 2) : text);
		view.setTextColor(owner.quoteColors[row][col]);
	}
}
