/*
 * Shared flow for OTC fund pages. rebuildView builds the title, form and toolbar, then calls the
 * subclass's initFields. queryFund records the code and drops the previous result before sending
 * 7401, and onDataReceived accepts only a reply whose JJDM equals currentCode, then sets
 * codeChecked and calls showFund. Event 1104 runs checkInput and asks for confirmation; OK sends
 * orderAction(), whose reply is shown in dialog 937 before resetForm. requesting is set by each
 * send and cleared in onDataReceived.
 */
package com.zalravel.android.simple.layout;

import android.content.Context;
import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.MessageEvent;
import com.zalravel.android.simple.base.PageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 场外基金页面的共同部分(FundTradeView2, FundInTradeView, OtcRedeemView): 按页面号建立表单, 输入代码后
 * 查询基金(7401), "确定"(1104)校验后以页面号为提示框号确认, 确认后委托, 显示结果(937)并复位表单.
 */
public abstract class OtcFundPage extends BasePage {
    /** 基金查询 */
    public static final int QUERY = 7401;

    /** 查询和委托用的资金账号 */
    public FundTradeSession tradeSession = new FundTradeSession();
    /** 代码选择表: 代码和名称 */
    public List<String> codeList = new ArrayList<>();
    protected List<String> nameList = new ArrayList<>();
    public int codeIndex;
    /** 查询的代码, 以及查询是否成功 */
    public String currentCode = "";
    /**
     * True only after a matching 7401 reply; a new query, clearState and a failed query clear it,
     * and checkCode requires it.
     */
    public boolean codeChecked;
    /** 最近一次基金查询的应答 */
    protected RequestPacket.ReplyData fund;

    protected OtcFundPage(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, callback, pageId, true);
        pageInfo.title = titleOf(pageId);
        // tradeSession.refresh() runs here and again before each fund query, whose FUNDACCOUNT
        // comes from tradeSession.accountId.
        tradeSession.refresh();
    }

    protected abstract String titleOf(int pageId);

    /** 业务类别: 41 认购, 42 申购, 43 赎回 */
    protected abstract String direction();

    /** 表单建好后挂上各栏位的监听 */
    protected abstract void initFields();

    /** 校验输入: 通过时返回确认的文字, 否则提示后返回空串 */
    protected abstract String checkInput();

    /** 委托的功能号 */
    protected abstract int orderAction();

    /** 委托的字段 */
    protected abstract void fillOrder(RequestPacket packet);

    /** 显示查到的基金 */
    protected abstract void showFund(RequestPacket.ReplyData data);

    /** 清空查到的基金信息(不含代码) */
    protected abstract void clearFields();

    /** 委托之后复位表单 */
    protected abstract void resetForm();

    /** 栏位动作: 2 设置内容, 1 查询或选择, -1 挂监听 */
    public abstract void triggerQuery(View view, int type, String value);

    @Override
    public void rebuildView() {
        removeAllViews();
        if (!AppContext.config.hideTitle) {
            addView(createTitleView(pageInfo.title));
        }
        FundHelper.loadLayout(this, "", pageInfo.pageId, null);
        FundHelper.addToolbar(this, "commonyes", 3);
        // initFields runs after the layout is loaded, because subclasses look fields up by tag.
        initFields();
        refreshState();
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (active) {
            setTitle(pageInfo.title, "", "");
        }
    }

    /** 查询基金 */
    public void queryFund(String code) {
        // The old reply is dropped first; a late reply for an earlier code then fails the JJDM
        // check in onDataReceived, so nothing from it is shown.
        currentCode = code;
        codeChecked = false;
        fund = null;
        tradeSession.refresh();
        send(new RequestPacket(QUERY, 1, this));
    }

    protected void send(RequestPacket packet) {
        requesting = true;
        packet.send();
    }

    public boolean isBusy() {
        return requesting;
    }

    /** 代码选择表从第 index 页显示 */
    public void setPageIndex(int index) {
        pageOffset = index;
    }

    public void clearState() {
        currentCode = "";
        codeChecked = false;
        fund = null;
        clearFields();
        refreshState();
    }

    /** 标签所指栏位的文字 */
    protected String text(String tag) {
        return FundHelper.getText(this, tag).trim();
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        // Params are cleared first; a query sends code, direction and fund account, and any other
        // action gets only the subclass's fillOrder fields.
        packet.clearParams();
        if (packet.action == QUERY) {
            packet.setParam("FUNDCODE", currentCode);
            packet.setParam("Direction", direction());
            packet.setParam("FUNDACCOUNT", tradeSession.accountId);
        } else {
            fillOrder(packet);
        }
        return null;
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        requesting = false;
        if (packet.action == QUERY) {
            // 只认当前代码的应答
            if (currentCode.equals(packet.response.getString("JJDM"))) {
                fund = packet.response;
                codeChecked = true;
                showFund(fund);
            }
        } else if (packet.action == orderAction()) {
            // The order result is shown as the text in errorMessage, and the form is reset
            // whatever that text says.
            showMessage(937, "提示信息", packet.errorMessage, 1);
            resetForm();
        }
        refreshState();
    }

    @Override
    public void onRequestMessage(String text, int size, RequestPacket packet) {
        super.onRequestMessage(text, size, packet);
        // A negative errorCode on a fund query marks the code unchecked and blanks the shown
        // fields; currentCode is kept.
        if (packet.errorCode < 0 && packet.action == QUERY) {
            codeChecked = false;
            clearFields();
            refreshState();
        }
    }

    @Override
    public void onEvent(MessageEvent event) {
        if (event.code == 1104) {
            String message = checkInput();
            // An empty message means checkInput has already shown its own prompt, so no
            // confirmation opens.
            if (!AppResources.isEmpty(message)) {
                showMessage(pageInfo.pageId, "提示信息", message, 0);
            }
        } else {
            super.onEvent(event);
        }
    }

    @Override
    public void onDialogResult(int dialogId, int result, String text) {
        // 确认框以页面号为号
        if (dialogId == pageInfo.pageId) {
            // Any other result cancels without sending.
            if (result == RESULT_OK) {
                send(new RequestPacket(orderAction(), 1, this));
            }
        } else {
            super.onDialogResult(dialogId, result, text);
        }
    }

    /** 代码已查询成功且与输入框一致; 否则提示 */
    protected boolean checkCode(String codeTag) {
        String code = text(codeTag);
        // Only the length is checked here: exactly 6 characters.
        if (code.length() != 6) {
            showMessage(941, "提示信息", "请输入6位基金代码", 1);
            return false;
        }
        // Also fails when the box was edited after a successful query, e.g. query 000001, then
        // type 000002 without querying.
        if (!codeChecked || !code.equals(currentCode)) {
            showMessage(941, "提示信息", "基金代码信息查询错误!", 1);
            return false;
        }
        return true;
    }

    /** 金额或份额: 大于0的数(可带小数); 否则提示 */
    protected boolean checkAmount(String value, String what) {
        if (AppResources.isEmpty(value)) {
            // Empty and malformed values get different prompts, both built from the what label,
            // e.g. "请输入赎回份额".
            showMessage(941, "提示信息", "请输入" + what, 1);
            return false;
        }
        if (!AppResources.isValidNumber(value, true)) {
            showMessage(941, "提示信息", "您输入的" + what + "有误", 1);
            return false;
        }
        return true;
    }
}
