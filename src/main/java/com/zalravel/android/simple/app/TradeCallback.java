/*
 * Implemented by trade pages, which receive the finished packet after a reply and rebuild their
 * layout on request.
 */
package com.zalravel.android.simple.app;

/** 交易页面: 收到应答后显示, 重建界面 */
public interface TradeCallback {
    void onDataReceived(RequestPacket packet);

    void rebuildLayout();
}
