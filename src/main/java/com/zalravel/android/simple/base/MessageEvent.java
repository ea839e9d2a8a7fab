/*
 * Action event passed through the BasePage event chain.
 */
package com.zalravel.android.simple.base;

/** 工具栏或按钮事件; 各页面以不同名字读取同一个动作号 */
public class MessageEvent {
    public int actionId;
    public int code;
    public int id;
    public int type;

    public MessageEvent(int actionId) {
        // All four fields hold the same number. new MessageEvent(5) has actionId, code, id and
        // type all equal to 5.
        this.actionId = this.code = this.id = this.type = actionId;
    }
}
