/*
 * On a click with a non-null view, builds a three-entry popup menu and shows it in a focusable
 * PopupWindow centred at the bottom of the TransferPage, raised by the app's bottom offset. The
 * menu view and the window are both kept on the page and linked to each other. The page's
 * menuListener receives the item choices.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.layout.popup.PopupMenuView;

import java.util.LinkedList;

class TransferMenuClickListener implements View.OnClickListener {
	final TransferPage owner;
	TransferMenuClickListener(TransferPage o) { owner = o; }

	@Override
	public void onClick(View v) {
		Context ctx = owner.getContext();
		if (v != null) {
			LinkedList menuItems = new LinkedList();
			// Each entry holds two comma-separated parts.
			menuItems.add("上传,upload");
			menuItems.add("下载,download");
			menuItems.add("合并,uionload");
			owner.menuView = new PopupMenuView(ctx,
					owner.controller.getPageGroup(owner.pageIndex), menuItems,
					AppContext.getBottomOffset(), Color.rgb(254, 254, 254));
			// The width is half the screen, the height wraps the content, and true makes the popup
			// focusable.
			owner.popupWindow = new PopupWindow(owner.menuView, owner.getScreenWidth() / 2,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// Giving the focusable popup a background drawable lets it close on outside touches
			// and the back key.
			owner.popupWindow.setBackgroundDrawable(new BitmapDrawable());
			owner.popupWindow.showAtLocation(owner,
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
					0, AppContext.getBottomOffset());
			owner.menuView.setPopupWindow(owner.popupWindow);
			owner.menuView.setItemListener(owner.menuListener);
		}
	}
}
