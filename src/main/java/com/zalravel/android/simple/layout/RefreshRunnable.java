package com.zalravel.android.simple.layout;

/**
 * Runnable that hands its FundTradeView2 to FundHelper.refresh each time it runs; it holds no
 * other state.
 */
class RefreshRunnable implements Runnable{
	
	final FundTradeView2 owner;
	
	RefreshRunnable(FundTradeView2 view){
		this.owner = view;
	}
	
	@Override
	public void run() {
		
		FundHelper.refresh(owner);
	}
}
