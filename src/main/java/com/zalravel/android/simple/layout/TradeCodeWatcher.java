/*
 * Watches an OtcRedeemView code field. Exactly six characters that differ from lastCode start a
 * query, while one to five characters clear the view state.
 */
package com.zalravel.android.simple.layout;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalravel.android.simple.base.tztEditText;

class TradeCodeWatcher implements TextWatcher{

	final OtcRedeemView owner;
	private final tztEditText editor;
	
	TradeCodeWatcher(OtcRedeemView view, tztEditText editText){
		this.owner = view;
		this.editor = editText;
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		if (editor != null){
			
			String text = editor.getText().toString();
			// Empty text and text longer than six fall through both branches and change nothing; a
			// six-character code equal to lastCode is also skipped.
			if (text != null && text.length() == 6 && !text.equals(owner.lastCode)){
			
				owner.triggerQuery(editor, 1, "");
			}
			else if (text.length() > 0 && text.length() < 6){
				
				owner.clearState();
			}
		}
	}

}
