package com.zalravel.android.simple.layout;

import com.zalravel.android.simple.tool.TaskCallback;

class PurchaseCallback implements TaskCallback{

	final FundTradeView2 owner;
	private final String code;
	
	PurchaseCallback(FundTradeView2 view, String code)
	{
		this.owner = view;
		this.code = code;
	}
	
	@Override
	public void execute() {
		
		// Nothing happens while busy. A non-empty codeList opens the code picker at once;
		// otherwise the list is queried, and the picker opens on the stored code when it arrives.
		if (!owner.isBusy()){
		
			if (owner.codeList != null && owner.codeList.size() > 0){
				
				owner.showCodeList("可认购基金");
			}
			else{
			
				owner.pendingCode = this.code;
				owner.queryCodeList(false);
			}
		}
	}

	@Override
	public void cancel() {
	}
}
