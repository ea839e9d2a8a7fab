/*
 * Copies the clicked field's text into the EntrustPage price input, then runs the page's
 * focus-lost handling on that input.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.view.View;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;

class NumberFieldClickListener implements View.OnClickListener {
	final EntrustPage owner;
	private final TextView view;
	NumberFieldClickListener(EntrustPage o, TextView v) { owner = o; view = v; }

	@Override
	public void onClick(View v) {
		String txt = view.getText().toString();
		if (owner.priceInput != null) {
			if (AppResources.isEmpty(txt)) {
				return;
			}
			// Empty text, text containing a minus sign, or a priceMode other than 0 leaves the
			// price untouched.
			if (txt.indexOf("-") >= 0) {
				return;
			}
			if (owner.priceMode != 0) {
				return;
			}
			owner.priceInput.setText(txt);
			owner.onTextFocusChanged(owner.priceInput, false);
		}
	}
}
