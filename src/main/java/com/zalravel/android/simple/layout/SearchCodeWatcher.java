/*
 * Watches the code field of a FundTradeView2 and clears the view when the field empties. The last
 * queried text is kept in currentCode, so edits that leave the same code do not query twice.
 * codeChecked is reset for each new code.
 */
package com.zalravel.android.simple.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalravel.android.simple.app.AppResources;

class SearchCodeWatcher implements TextWatcher{
	
	final FundTradeView2 owner;
	private final EditText editor;
	
	SearchCodeWatcher(FundTradeView2 view, EditText codeedit)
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

		String content = editor.getText().toString();
		if (content != null){
		
			// a new code of at least six characters starts a fresh query
			if (content.length() >= 6 && (!content.equals(owner.currentCode) || AppResources.isEmpty(owner.currentCode))){
								
				owner.codeChecked = false;
				// currentCode is set before the check, so an invalid code does not show its
				// message again until the text changes.
				owner.currentCode = content;
				
				if (AppResources.requiresProductCodeCheck(owner.pageConfig.code)){
					
					if (!AppResources.isValidProductCode(editor.getText().toString(), false)){

						owner.showMessage(941, "提示信息", "请输入正确的星禾产品代码!", 1);
						
						return;
					}
				}
																	
				if (owner.codeList != null && owner.codeList.size() > 0){
					
					int codeidx = owner.codeList.indexOf(owner.currentCode);
					if (codeidx >= 0){
												
						owner.codeIndex = codeidx;
						owner.setPageIndex(0);						
					}
				}
				
				owner.tradeSession.refresh();
				
				owner.triggerQuery(editor, 1, owner.currentCode);
			}
			else if (content != null && content.length() == 0){
				
				owner.clearState();
			}
		}
		
		owner.refreshState();
	}
	
}
