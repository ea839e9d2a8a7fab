/*
 * Redemption form on top of OtcFundPage. initFields attaches a code watcher, a query button, an
 * all-shares button and a two-choice spinner for large redemptions. triggerQuery queries 7401 once
 * the code box holds 6 characters, showFund fills the name, net value and available shares, and
 * checkInput builds the confirmation text. fillOrder sends the code, fund account, direction 43,
 * volume and large-redemption index as 7402, and afterwards resetForm empties the code and share
 * boxes and clears the state.
 */
package com.zalravel.android.simple.layout;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.tool.tztSpinner;

/**
 * 场外基金赎回(2504): 代码查询(7401)得可赎份额, "全部赎回"把可赎份额填入赎回份额, 巨额赎回的处理方式,
 * 确认后委托(7402, 业务类别 43).
 */
public class OtcRedeemView extends OtcFundPage {
    /**
     * The spinner position is sent as HugeRedeem, so indexes 0 and 1 follow this order.
     */
    static final String[] HUGE_REDEEM = { "顺延赎回", "放弃超额部分" };

    /** 最近查询的代码; 输入框里满6位的新代码才查询 */
    public String lastCode = "";

    public OtcRedeemView(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, pageId, callback);
    }

    @Override
    protected String titleOf(int pageId) {
        return "场外基金赎回";
    }

    @Override
    protected String direction() {
        return "43";
    }

    @Override
    protected int orderAction() {
        return 7402;
    }

    @Override
    protected void initFields() {
        View code = findViewWithTag("tzttradefund_otc_shuhui_code");
        // The watcher is attached only if the tagged view is a tztEditText; the other three tags
        // are used without checks and must exist in the layout.
        if (code instanceof tztEditText) {
            ((tztEditText) code).addTextChangedListener(new TradeCodeWatcher(this, (tztEditText) code));
        }
        findViewWithTag("tzttradefund_otc_shuhui_query").setOnClickListener(new ActionButtonListener(this));
        findViewWithTag("tzttradefund_otc_shuhui_all").setOnClickListener(new ShuhuiCountClickListener(this));
        tztSpinner huge = (tztSpinner) findViewWithTag("tzttradefund_otc_shuhui_juee");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, HUGE_REDEEM);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        huge.setAdapter(adapter);
        huge.setOnItemSelectedListener(new NoOpItemSelectListener(this));
    }

    @Override
    public void triggerQuery(View view, int type, String value) {
        // A view without a tag, or with an empty one, is ignored; the tag must be a String for the
        // cast.
        String tag = view == null ? null : (String) view.getTag();
        if (AppResources.isEmpty(tag)) {
            return;
        }
        // Type 1 from either the code box or the query button reads the code box; type 1 from
        // other tags does nothing.
        if (type == 1 && (tag.equals("tzttradefund_otc_shuhui_code") || tag.equals("tzttradefund_otc_shuhui_query"))) {
            String code = text("tzttradefund_otc_shuhui_code");
            if (code.length() != 6) {
                showMessage(941, "提示信息", "请输入6位基金代码", 1);
                return;
            }
            // lastCode is kept apart from currentCode, which queryFund sets; clearState empties
            // both.
            lastCode = code;
            queryFund(code);
        } else if (type == 2) {
            // Type 2 writes value into the field with the same tag; other types are ignored.
            FundHelper.setText(this, tag, value);
        }
    }

    @Override
    protected void showFund(RequestPacket.ReplyData data) {
        FundHelper.setText(this, "tzttradefund_otc_shuhui_jjname", data.getString("JJMC"));
        FundHelper.setText(this, "tzttradefund_otc_shuhui_jingzhi", data.getString("JJJZ"));
        // These are the same three fields that clearFields blanks.
        FundHelper.setText(this, "tzttradefund_otc_shuhui_kequjine", data.getString("KYFE"));
    }

    @Override
    protected void clearFields() {
        FundHelper.setText(this, "tzttradefund_otc_shuhui_jjname", "");
        FundHelper.setText(this, "tzttradefund_otc_shuhui_jingzhi", "");
        FundHelper.setText(this, "tzttradefund_otc_shuhui_kequjine", "");
    }

    @Override
    public void clearState() {
        // lastCode is cleared before super.clearState, which also blanks the fund fields and
        // refreshes the state.
        lastCode = "";
        super.clearState();
    }

    @Override
    protected String checkInput() {
        // An empty return keeps the base class from confirming; checkCode and checkAmount have
        // already shown the reason.
        if (!checkCode("tzttradefund_otc_shuhui_code")) {
            return "";
        }
        String count = text("tzttradefund_otc_shuhui_count");
        if (!checkAmount(count, "赎回份额")) {
            return "";
        }
        // The name comes from the form field, not from the reply, and the large-redemption line
        // uses the spinner's shown text.
        return "场外基金赎回\r\n基金代码：" + currentCode + "\r\n基金名称：" + text("tzttradefund_otc_shuhui_jjname")
                + "\r\n赎回份额：" + count + "\r\n巨额赎回：" + text("tzttradefund_otc_shuhui_juee") + "\r\n是否同意发出该笔委托?";
    }

    @Override
    protected void fillOrder(RequestPacket packet) {
        packet.setParam("FUNDCODE", currentCode);
        packet.setParam("FUNDACCOUNT", tradeSession.accountId);
        packet.setParam("Direction", direction());
        packet.setParam("Volume", text("tzttradefund_otc_shuhui_count"));
        // A selected index below 0, as when nothing is selected, is sent as 0, the first choice.
        packet.setParam("HugeRedeem", String.valueOf(Math.max(0, FundHelper.getSelectedIndex(this, "tzttradefund_otc_shuhui_juee"))));
    }

    @Override
    protected void resetForm() {
        // The code box is emptied before clearState, so the page ends with no code, no checked
        // fund and blank fund fields.
        FundHelper.setText(this, "tzttradefund_otc_shuhui_count", "");
        FundHelper.setText(this, "tzttradefund_otc_shuhui_code", "");
        clearState();
    }
}
