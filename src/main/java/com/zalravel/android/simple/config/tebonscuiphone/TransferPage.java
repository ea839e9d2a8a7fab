/*
 * Shows the device's watch list as one line of codes under a sync button whose menu picks one of
 * three server actions. The chosen key becomes an action number and a request sent with a progress
 * indicator. buildRequest attaches the local codes to every action except download. The reply of a
 * download or merge overwrites local storage, after which the line is redrawn and the server's
 * message is shown.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.layout.page.HkIndexView;
import com.zalravel.android.simple.layout.popup.PopupMenuView;

/**
 * 自选股同步: 显示本机的自选股, "同步"按钮弹出 上传/下载/合并 (TransferMenuClickListener).
 * 上传把本机的自选股存到服务器(功能号 7207), 下载以服务器的替换本机的(7208), 合并把两边合在一起
 * 存到两边(7209). 自选股由自选股页面(HkIndexView)保存.
 */
public class TransferPage extends BasePage {
	public static final int ACTION_UPLOAD = 7207, ACTION_DOWNLOAD = 7208, ACTION_MERGE = 7209;

	public PopupMenuView menuView;
	public PopupWindow popupWindow;
	/** 菜单项: 键 upload / download / uionload */
	public final PopupMenuView.OnItemListener menuListener = (key, label) -> onMenuItem(key);
	public TextView listView;

	public TransferPage(Activity activity, View parent, int pageId, PageCallback callback) {
		super(activity, parent, callback, pageId, true);
		pageInfo.title = "自选股同步";
	}

	@Override
	public void rebuildView() {
		removeAllViews();
		addView(createTitleView(pageInfo.title));
		listView = createLabel("", -1, app.textSize, LayoutParams.MATCH_PARENT, VISIBLE);
		addView(listView);
		Button button = new Button(getContext());
		button.setText("同步");
		button.setOnClickListener(new TransferMenuClickListener(this));
		addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		showList();
	}

	@Override
	public void onPageShown() {
		super.onPageShown();
		setTitle(pageInfo.title, "", "");
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** 显示本机的自选股 */
	public void showList() {
		String list = HkIndexView.getWatchList(getContext());
		// The pattern removes each "|" together with the text after it, up to and including the
		// next comma, leaving the codes. "600000|1,000001|2" becomes "600000 000001 " and then
		// "600000 000001" after trim.
		listView.setText(list.length() == 0 ? "本机没有自选股" : "本机自选股: " + list.replaceAll("\\|[^,]*,?", " ").trim());
	}

	/** 菜单项: 上传、下载、合并 */
	public void onMenuItem(String key) {
		int action;
		if ("upload".equals(key)) {
			action = ACTION_UPLOAD;
		} else if ("download".equals(key)) {
			action = ACTION_DOWNLOAD;
		} else if ("uionload".equals(key)) {
			action = ACTION_MERGE;
		} else {
			// An unrecognised key sends nothing. Merge is selected by the key spelled "uionload".
			return;
		}
		RequestPacket packet = new RequestPacket(action, 1, this);
		packet.showProgress = true;
		packet.send();
	}

	@Override
	public byte[] buildRequest(RequestPacket packet) {
		packet.addCommonParams();
		// Download sends no codes, because the server's list replaces the local one anyway.
		if (packet.action != ACTION_DOWNLOAD) {
			packet.put("Codes", HkIndexView.getWatchList(getContext()));
		}
		return null;
	}

	@Override
	public void onDataReceived(RequestPacket packet) {
		// 下载和合并: 服务器的结果就是新的自选股
		if (packet.action != ACTION_UPLOAD) {
			String codes = packet.data.getString("Codes");
			// A reply without Codes stores an empty list, so the line then reads "本机没有自选股".
			HkIndexView.setWatchList(getContext(), codes == null ? "" : codes);
		}
		showList();
		// The reply's message is shown after all three actions, including upload.
		showMessage(941, "温馨提示", packet.message, 1);
	}
}
