/*
 * Builds a one-row page with a label and an input capped at six characters. On event 1104 it
 * stores the entered code and the page title as shared params, then opens page 2525. The
 * constructor builds the views first, which also adds the toolbar, and reads the title afterwards.
 * Hiding the page clears the stored code, so a later read of that param finds an empty string
 * until the next query.
 */
package com.zalravel.android.simple.layout;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.MessageEvent;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.tztEditText;

public class FundCodeView extends BasePage {
	/**
	 * Null until initViews runs, after which a LengthFilter caps it at six characters.
	 */
	public tztEditText fundCodeInput;

	public FundCodeView(Context context, View parent,
			int pageId, PageCallback callback) {
		super(context, parent,callback,pageId, true);
		initViews();
		initData();
	}

	
	public void applyDefaultTitle() {
		setTitles(pageInfo.title, "", "");
	}

	/**
	 * A null input or null text leaves the code param as it was. Because of the filter, the length
	 * test passes only on a full entry: "12345" stores an empty string. Only the length is
	 * checked, not which characters were typed.
	 */
	public void sendQuery() {
		if(fundCodeInput != null && fundCodeInput.getText() != null){
			String code = fundCodeInput.getText().toString();
			// only a complete 6-digit fund code is passed on
			if(code.length() == 6){
				AppResources.setParam("PARAM_JIJIN_CHAXUNDAIMA", code);
			}else{
				AppResources.setParam("PARAM_JIJIN_CHAXUNDAIMA", "");
			}
		}
		AppResources.setParam("PARAM_TITLE", pageInfo.title);
		openPage(2525, true);
	}

	@Override
	public void handleEvent(MessageEvent event) {
		switch(event.type){
		case 1104:
			sendQuery();
			break;
		default:
			super.handleEvent(event);
		}
	}

	@Override
	public void onHide(boolean flag) {
		super.onHide(flag);
		AppResources.setParam("PARAM_JIJIN_CHAXUNDAIMA", "");
	}

	@Override
	public void initData() {
		// The title comes from the shared PARAM_TITLE param. When that is empty, the label text is
		// used instead, and sendQuery later passes this title on.
		pageInfo.title = AppResources.getParam("PARAM_TITLE", true);
		if (AppResources.isEmpty(pageInfo.title))
			pageInfo.title = "基金代码";
		applyDefaultTitle();
	}

	@Override
	public void initViews() {
		removeAllViews();
		LinearLayout ll = new LinearLayout(getContext());
		ll.setBackgroundResource(AppResources.getResId(AppContext.context,
				"tzt_tablegroupcellcenter"));
		ll.setGravity(Gravity.CENTER);
		// The same params object is reused for fundCodeInput. The row's own params are later
		// replaced with the page width and a scaled height of 65.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, uiHelper.scale(40));
		llParams.setMargins(0, 0, 0, 0);
		llParams.weight = 1;
		ll.setLayoutParams(llParams);

		TextView txt = createLabel("基金代码", -1, uiHelper.textSize, uiHelper.scale(80),
				VISIBLE);
		txt.setGravity(Gravity.RIGHT | Gravity.CENTER);

		fundCodeInput = createEditText("", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		fundCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		fundCodeInput.setLayoutParams(llParams);
		fundCodeInput.setTextColor(0xff1a1a1a);

		ll.addView(txt);
		ll.addView(fundCodeInput);
		ll.setLayoutParams(new LinearLayout.LayoutParams(getPageWidth(), uiHelper.scale(65)));
		addView(ll);
		afterLayout();
	}

	@Override
	public void afterLayout() {
		// "确定"(1104) 打开 2525
		FundHelper.addToolbar(this, "commonyes", 3);
	}

}
