/*
 * Keeps a FundInTradeView's fundCode in step with a code field. Once the text reaches six
 * characters, it checks the code, aligns the code list selection and starts a query, then
 * refreshes the view state.
 */
package com.zalravel.android.simple.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalravel.android.simple.app.AppResources;

class CodeTextWatcher implements TextWatcher{ 
	
	final FundInTradeView owner;
	private final EditText editor;

	CodeTextWatcher(FundInTradeView view, EditText codeedit)
	{
		this.owner = view;
		this.editor = codeedit;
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
		
		// Stored on every change, even for short text, so fundCode always mirrors the field.
		owner.fundCode = editor.getText().toString();				
		// Each change at six or more characters queries again; typing a seventh character, for
		// example, re-runs the query.
		if (owner.fundCode.length() >= 6){
			
			if (AppResources.requiresProductCodeCheck(owner.pageConfig.code)){
				
				if (!AppResources.isValidProductCode(editor.getText().toString(), false)){

					owner.showMessage(941, "提示信息", "请输入正确的星禾产品代码!", 1);
					
					// Returning here skips refreshState for the rejected code.
					return;
				}
			}

			if (owner.codeList != null && owner.codeList.size() > 0){
				
				int codeidx = owner.codeList.indexOf(owner.fundCode);
				if (codeidx >= 0){
										
					owner.codeIndex = codeidx;
					owner.setPageIndex(0);						
				}
			}
			
			owner.tradeSession.refresh();			
			owner.triggerQuery(editor, 1, "");
		}
		
		owner.refreshState();
	}
	
}
