/*
 * A trade login page that, besides the base login flow, also drives the margin account (RZRQ)
 * login. After a query, or after a failed action-100 request, it switches the current account to
 * the RZRQZJACCOUNT type and sends a background request 104 if RZRQ is not yet logged in.
 * normalMode and pageId, set in the constructor, decide how query and submit are forwarded and
 * which errors are shown. Shared state lives in static AppContext and DialogState fields, so these
 * methods change what other pages see.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;

import java.io.IOException;

/** 交易登录页面 */
public class TradeLoginPage extends com.zalravel.android.simple.layout.GjscStyleHq.TradeLoginBase {

	boolean normalMode = true;
    int pageId;

	public TradeLoginPage(Activity context, View layoutParent, int actionId, PageCallback callback) {
		super(context, layoutParent, actionId, callback);
		pageId = actionId;
		// Entering while DialogState.currentPage is 4020 switches off normalMode, and if RZRQ is
		// disabled the shared current page is also reset to 2050.
		if(DialogState.currentPage == 4020) {
			normalMode = false;
			if (!AppContext.rzrqEnabled) {
				DialogState.currentPage = 2050;
			}
		}
	}

    /**
     * 执行查询
     */
    @Override
    public void doQuery(RequestPacket request, boolean closePage) throws IOException {

        // The super call receives normalMode, not closePage, while doSubmit passes its inverse.
        super.doQuery(request, normalMode);
        // accountState is reset to -1 before each new 104 attempt; onError later sets it to 0 or
        // 1.
        AppContext.accountState = -1;
        if (!AppContext.rzrqLoggedIn) { // 切换到融资融券账号并发送104请求
            // Assigning the reference makes currentAccount and tradeAccount the same object, so
            // the account type and cell index below are written onto the trade account too. The
            // cell index comes from the saved setting tztcellindexrzrq, with a default of 0.
            AppContext.currentAccount = AppContext.tradeAccount;
            AppContext.currentAccount.accountType = "RZRQZJACCOUNT";
            AppContext.currentAccount.cellIndex = AppContext.getSettings().getInt("tztcellindexrzrq", 0);
            RequestPacket newReq = new RequestPacket(104, 1, this, 1);
            if (newReq != null) {
                newReq.background = true;
                newReq.send();
            }
        }
    }

    /**
     * 请求返回状态信息时执行
     * 
     * @param statusText
     * @param errorCode
     * 
     * @param request
     *            发送的请求
     */
    @Override
    public void onError(String statusText, int errorCode, RequestPacket request) {
        if (loading)
            setProgress(false, true, 100);
        if (request.errorCode < 0) {
            if (request.action != 104) {
                // Action 100 errors on page 4020 are silent; other failures that are not action
                // 104 are shown with style 3.
                if(!(request.action == 100 && pageId == 4020))
                	showMessage(DialogState.currentPage, "", statusText, 3);
                if(request.action == 100 && !AppContext.rzrqLoggedIn) {
                    AppContext.currentAccount = AppContext.tradeAccount;
                    AppContext.currentAccount.accountType = "RZRQZJACCOUNT";
                    AppContext.currentAccount.cellIndex = AppContext.getSettings().getInt("tztcellindexrzrq", 0);
                    RequestPacket newReq = new RequestPacket(104, 1, this, 1);
                    if (newReq != null) {
                        newReq.background = true;
                        newReq.send();
                    }
                }
            } else {
                if (pageId == 4020) {
                    showMessage(DialogState.currentPage, "", statusText, 3);
                } else {
                    // A 104 failure whose text contains both 客户号 and 不存在 sets accountState to 0,
                    // and any other 104 failure sets it to 1. The account list then opens only
                    // when currentPage is not 10090 and the parsed count is positive.
                    if (statusText.contains("客户号") && statusText.contains("不存在")) {
                        AppContext.accountState = 0;
                    } else {
                        AppContext.accountState = 1;
                    }
                    int accountCount = AppContext.toInt(getAccountValue(request, AppContext.tradeAccount, true));
                    if(!(DialogState.currentPage == 10090) && accountCount > 0)
                        showAccountList();
                }
            }
        } else if (!AppResources.isEmpty(statusText)) {
            showToast(statusText, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void doSubmit(RequestPacket request, boolean margin) throws IOException {
        super.doSubmit(request, !normalMode);
    }

	/** 设置登录标题 */
	@Override
	public void initLoginTitle() {
		if(AppContext.rzrqEnabled && !AppContext.rzrqLoggedIn) {
			DialogState.title = "融资融券登录";
		} else {
			DialogState.title = "交易登录";
		}
		refreshTitle();
	}

    // 不足12位时在左侧补0
    @Override
	public String padAccount(String s) {
		String strResult = s;
		if (AppResources.isEmpty(strResult) == false) {
			// Left-pads with zeros up to 12 characters, so "12345" becomes "000000012345". Values
			// of 12 or more characters, and empty ones, are returned unchanged.
			for (; strResult.length() < 12;) {
				strResult = "0" + strResult;
			}

		}
		return strResult;
	}

    @Override
	public void initViews() {
        super.initViews();
		// The width is the view width minus ResponseParser.scale(181), and the height fills the
		// parent. Both ids must exist in contentView, or findViewById returns null and the call
		// throws.
		contentView.findViewById(AppResources.getResourceId(getContext(), "tzthtsccfttradeadvlayout"))
				.setLayoutParams(new LinearLayout.LayoutParams(getViewWidth() - ResponseParser.scale(181), LinearLayout.LayoutParams.MATCH_PARENT));

		contentView.findViewById(AppResources.getResourceId(getContext(), "tzthtsccfttradeloginkaihubtn")).setOnClickListener(new QueryClickListener(this));
	}

}
