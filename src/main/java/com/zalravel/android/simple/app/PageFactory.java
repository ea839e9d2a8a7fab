/*
 * Fallback page builder: the host asks Config.createView first and comes here only when that
 * returns null. Each page number below maps to the panel class that serves it. The page number is
 * passed on, so one class can handle several related functions, such as buy and sell.
 */
package com.zalravel.android.simple.app;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.config.tebonscuiphone.TransferPage;
import com.zalravel.android.simple.layout.BankTransferPage;
import com.zalravel.android.simple.layout.FundHelper;
import com.zalravel.android.simple.layout.MoreTransferPage;
import com.zalravel.android.simple.layout.TradeEntrustPanel;
import com.zalravel.android.simple.layout.TradePasswordPage;

/** 框架自己建立的页面: Config.createView 不建立的页面号 */
public class PageFactory {
    public static View create(Activity activity, View root, int pageId, PageCallback callback) {
        switch (pageId) {
            case 2103: // 委托买入
            case 2104: // 委托卖出
            case 2110: // 行权
            case 2111: // 转股回售
            case 2151:
            case 2152:
            case 12319: // 逆回购
            case 12345: // 指定交易
                return new TradeEntrustPanel(activity, root, pageId, callback);
            case 2121: // 银证转账
            case 4030: // 信用银证转账
                return new BankTransferPage(activity, root, pageId, callback);
            case 2122: // 多银行转账, 资金调拨
                return new MoreTransferPage(activity, root, pageId, callback);
            case 2123: // 修改交易密码
                return new TradePasswordPage(activity, root, pageId, callback);
            case 2124: // 自选股同步
                return new TransferPage(activity, root, pageId, callback);
            case 2501: // 场外基金认购、申购、赎回、快速赎回
            case 2502:
            case 2503:
            case 2504:
            case 2505: // 场内基金申购、赎回(代码)
            case 2506:
            case 2524: // 基金代码查询和基金信息
            case 2525:
            case 4123: // 场外基金交易、分红方式
            case 4128:
                return FundHelper.createPage(activity, root, pageId, callback);
            // Null makes ViewGroupBase.openPage show an unsupported-function toast and leave the
            // current page in place.
            default:
                return null;
        }
    }
}
