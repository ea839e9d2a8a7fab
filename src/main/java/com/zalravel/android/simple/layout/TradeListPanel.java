/*
 * Shows the trade menu as a scrolling list of text rows, one per MENU entry. Tapping a row stores
 * the entry's name as PARAM_TITLE and opens the page whose number is parsed from the entry's
 * fourth column.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;

/**
 * 交易菜单列表(50523): 每项 {序号, 图标, 名称, 功能号} 放在 pageInfo.grid 里(平板上的下单页按
 * 功能号在这里找自己的标题), 点击打开该功能的页面.
 */
public class TradeListPanel extends BasePage {
	/** 缺省的交易菜单 */
	static final String[][] MENU = {
			{ "1", "", "委托买入", "2103" },
			{ "2", "", "委托卖出", "2104" },
			{ "3", "", "市价买入", "2151" },
			{ "4", "", "市价卖出", "2152" },
			{ "5", "", "行权交易", "2110" },
			{ "6", "", "转股回售", "2111" },
			{ "7", "", "逆向回购", "12319" },
			{ "8", "", "指定交易", "12345" },
			{ "9", "", "限价买入", "3005" },
			{ "10", "", "限价卖出", "3006" },
			{ "11", "", "定价买入", "3007" },
			{ "12", "", "定价卖出", "3008" },
			{ "13", "", "确认买入", "3009" },
			{ "14", "", "确认卖出", "3010" },
			{ "15", "", "互报成交确认买入", "13016" },
			{ "16", "", "互报成交确认卖出", "13017" } };

	public TradeListPanel(Activity activity, View parent, int pageId, PageCallback callback) {
		super(activity, parent, callback, pageId, true);
		// Config 打开本页前设的全屏标志: 手机上本来就是整屏
		AppResources.getParam("PARAM_NEEDFULLSCREEN_PARAM", true);
		pageInfo.title = "交易";
		// grid refers to the MENU array itself, not a copy, so rebuildLayout iterates exactly
		// these rows and rowCount matches them.
		pageInfo.grid = MENU;
		pageInfo.rowCount = MENU.length;
	}

	@Override
	public void rebuildLayout() {
		removeAllViews();
		LinearLayout list = addScrollList();
		for (final String[] item : pageInfo.grid) {
			TextView row = createLabel(item[2], -1, app.textSize, LayoutParams.MATCH_PARENT, VISIBLE);
			// Each row is at least 44 dp tall, whatever the text size.
			row.setMinHeight(app.dip(44));
			row.setOnClickListener(v -> openItem(item));
			list.addView(row);
		}
	}

	@Override
	public void onPageShown() {
		super.onPageShown();
		setTitle(pageInfo.title, "", "");
	}

	/** 打开菜单项的页面(标题随页面参数带过去) */
	void openItem(String[] item) {
		// The title is set before openPage runs, so it is in place when the new page opens; for
		// {"6", "", "转股回售", "2111"} that means title 转股回售 and page 2111.
		AppResources.setParam("PARAM_TITLE", item[2]);
		openPage(AppResources.parseInt(item[3]), true);
	}
}
