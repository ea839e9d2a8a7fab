package com.zalravel.android.simple.app;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.layout.TradeEntrustPanel;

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
            case 2121: return new com.zalravel.android.simple.layout.BankTransferPage(activity, root, pageId, callback); // 银证转账
            case 2122: return new com.zalravel.android.simple.layout.MoreTransferPage(activity, root, pageId, callback); // 多银行转账, 资金调拨
            case 2123: return new com.zalravel.android.simple.layout.TradePasswordPage(activity, root, pageId, callback); // 修改交易密码
            case 2124: return new com.zalravel.android.simple.config.tebonscuiphone.TransferPage(activity, root, pageId, callback); // 自选股同步
            case 2501: case 2502: case 2503: case 2504: case 2505: case 2506: case 2524: case 2525: case 4123: case 4128: return com.zalravel.android.simple.layout.FundHelper.createPage(activity, root, pageId, callback); // 基金页面
            default:
                return null;
        }
    }
}
