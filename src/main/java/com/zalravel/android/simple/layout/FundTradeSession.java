/*
 * Holds the logged-in fund account, refreshed from AppContext.account and left empty when there is
 * none.
 */
package com.zalravel.android.simple.layout;

import com.zalravel.android.simple.app.AppContext;

/** 场外基金页面的会话: 当前登录的资金账号 */
public class FundTradeSession {
    public String accountId = "";

    /** 重新取当前登录的资金账号 */
    public void refresh() {
        accountId = AppContext.account == null ? "" : AppContext.account.fundAccount;
    }
}
