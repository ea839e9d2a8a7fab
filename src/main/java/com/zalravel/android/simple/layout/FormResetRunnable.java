/*
 * Resets the trade form of a FundTradeView2 according to its page code. For each of five pages it
 * re-queries the display fields with 2 and an empty string and blanks the entry field. Pages 2501
 * and 2502 also put the fee selector back to its prompt text. Any other page code leaves the form
 * untouched.
 */
package com.zalravel.android.simple.layout;

import android.widget.EditText;
import android.widget.TextView;

class FormResetRunnable implements Runnable{
	final FundTradeView2 owner;
	
	FormResetRunnable(FundTradeView2 view)
	{
		this.owner = view;
	}

	@Override
	public void run() {
		
		TextView textview;
		
		// Views are looked up by tag on each run. Every listed tag must exist in the layout, since
		// a missing view comes back null and the setText calls below would throw.
		switch (owner.pageConfig.code)
		{
		case 2503:
			owner.triggerQuery(owner.findViewWithTag("tradefund_shuhui_kerengou"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefund_shuhui_keyongfene"), 2, "");			
			// The cast also requires this tagged view to be an EditText, otherwise a
			// ClassCastException is thrown.
			textview = (EditText) owner.findViewWithTag("tradefund_shuhui_jine");
			textview.setText("");
			owner.triggerQuery(owner.findViewWithTag("tradefund_shuhui_jjname"), 2, "");			
			break;
		case 2501:
			owner.triggerQuery(owner.findViewWithTag("tradefund_rengou_kerengou"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefund_rengou_jjname"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefund_rengou_jjstate"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefund_rengou_keyongjine"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefund_rengou_jjjingzhi"), 2, "");
			
			textview = (TextView) owner.findViewWithTag("tradefund_rengou_shoufei");
			// Taking the hint colors makes the prompt show in the same color as a hint, not as
			// entered text.
			textview.setTextColor(textview.getHintTextColors());
			textview.setText("选择收费方式");
			
			textview = (EditText) owner.findViewWithTag("tradefund_rengou_jine");
			textview.setText("");			
			break;
		case 2505:
			owner.triggerQuery(owner.findViewWithTag("tradefundin_shengou_account"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefundin_shengou_jjname"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefundin_shengou_keyongjine"), 2, "");
			textview = (EditText) owner.findViewWithTag("tradefundin_shengou_jine");
			textview.setText("");
			
			break;
		case 2506:
			owner.triggerQuery(owner.findViewWithTag("tradefundin_shuhui_account"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefundin_shuhui_jjname"), 2, "");
			
			// Unlike the other pages, this display field is cleared directly rather than
			// re-queried.
			textview = (TextView) owner.findViewWithTag("tradefundin_shuhui_keyongjine");
			textview.setText("");
			textview = (EditText) owner.findViewWithTag("tradefundin_shuhui_jine");
			textview.setText("");
			
			break;
		case 2502:
			owner.triggerQuery(owner.findViewWithTag("tradefund_shengou_kerengou"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefund_shengou_jjname"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefund_shengou_jjstate"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefund_shengou_keyongjine"), 2, "");
			owner.triggerQuery(owner.findViewWithTag("tradefund_shengou_jjjingzhi"), 2, "");
			
			textview = (TextView) owner.findViewWithTag("tradefund_shengou_shoufei");
			textview.setTextColor(textview.getHintTextColors());
			textview.setText("选择收费方式");
			
			textview = (EditText) owner.findViewWithTag("tradefund_shengou_jine");
			textview.setText("");			
			break;
		}		
	}
}
