/*
 * Places over-the-counter fund orders, or sets a fund's dividend mode when the page code is 4128,
 * with one class serving both pages. initFields calls triggerQuery with type -1 to wire each
 * tagged view. Later events call triggerQuery with type 1 for a user action, or type 2 to write a
 * value into a field. typeIndex and dividendIndex hold the spinner choices, and labels,
 * direction(), the confirmation text from checkInput and the order parameters from fillOrder are
 * all derived from them. Fund queries go through the inherited queryFund, and the reply comes back
 * through showFund.
 */
package com.zalravel.android.simple.layout;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.tool.tztSpinner;

import java.util.Arrays;
import java.util.List;

/**
 * 场外基金交易(4123): 业务类别(认购/申购/赎回)下拉框, 代码, 金额或份额, 委托 7402; 基金分红方式(4128):
 * 分红方式下拉框, 代码(须持有), 设置 7404. 两页都以 7401 查询基金.
 */
public class FundInTradeView extends OtcFundPage {
    /** 分红方式设置 */
    public static final int DIVIDEND = 7404;

    /** 代码栏的内容(随每次输入) */
    public String fundCode = "";
    /** 4123 的业务类别 */
    public List<String> typeList = Arrays.asList("认购", "申购", "赎回");
    /**
     * Index into typeList, so it must stay between 0 and 2. The default 1 selects 申购, and
     * direction() turns it into 41 + 1 = "42".
     */
    public int typeIndex = 1;
    /** 4128 的分红方式 */
    public List<String> dividendModes = Arrays.asList("红利再投资", "现金红利");
    /**
     * Index into dividendModes, 0 by default. fillOrder sends it as the DividendMode string "0" or
     * "1".
     */
    public int dividendIndex;

    public FundInTradeView(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, pageId, callback);
    }

    @Override
    protected String titleOf(int pageId) {
        return pageId == 4128 ? "基金分红方式" : "基金交易";
    }

    /**
     * The page kind is decided by pageConfig.code, not by the pageId passed to the constructor.
     */
    private boolean dividendPage() {
        return pageConfig.code == 4128;
    }

    private boolean redeem() {
        // Also true on the dividend page, so showFund fills the available field with held shares
        // (KYFE) rather than cash (KYJE).
        return dividendPage() || typeIndex == 2;
    }

    @Override
    protected String direction() {
        // For example, typeIndex 2 (赎回) gives 41 + 2 = "43". The dividend page also answers "43".
        return dividendPage() ? "43" : String.valueOf(41 + typeIndex);
    }

    @Override
    protected int orderAction() {
        return dividendPage() ? DIVIDEND : 7402;
    }

    @Override
    protected void initFields() {
        // Type -1 means first-time wiring. showLabels runs afterwards so the labels and the amount
        // hint match the initial typeIndex.
        triggerQuery(findViewWithTag("fundin_type"), -1, "");
        triggerQuery(findViewWithTag("fundin_other"), -1, "");
        triggerQuery(findViewWithTag("fundin_code"), -1, "");
        triggerQuery(findViewWithTag("fundin_query"), -1, "");
        showLabels();
    }

    @Override
    public void triggerQuery(View view, int type, String value) {
        // Views that are null or have no tag are ignored. The tag string is what routes every
        // branch below.
        String tag = view == null ? null : (String) view.getTag();
        if (AppResources.isEmpty(tag)) {
            return;
        }
        if (tag.equals("fundin_type") || tag.equals("fundin_other")) {
            // Builds the spinner from the matching list and restores the stored index before
            // attaching the selection listener.
            if (type == -1 && view instanceof tztSpinner) {
                List<String> items = tag.equals("fundin_type") ? typeList : dividendModes;
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((tztSpinner) view).setAdapter(adapter);
                ((tztSpinner) view).setSelection(tag.equals("fundin_type") ? typeIndex : dividendIndex);
                ((tztSpinner) view).setOnItemSelectedListener(new SpinnerSelectListener(this));
            } else if (type == 1 && tag.equals("fundin_type")) {
                // 换了业务类别: 可用资金或可赎份额跟着变, 已输入的代码重新查询
                showLabels();
                // Only a complete 6-character code is re-queried after a type change, so a partly
                // typed code sends nothing.
                if (fundCode.length() == 6) {
                    queryFund(fundCode);
                }
            }
        } else if (tag.equals("fundin_code")) {
            if (type == -1 && view instanceof tztEditText) {
                ((tztEditText) view).addTextChangedListener(new CodeTextWatcher(this, (tztEditText) view));
            } else if (type == 1) {
                // Unlike the query button, this path queries without checking the code length.
                queryFund(fundCode);
            }
        } else if (tag.equals("fundin_query")) {
            if (type == -1) {
                view.setOnClickListener(new ButtonClickListener(this));
            } else if (type == 1) {
                // The query button insists on exactly 6 characters and shows message 941
                // otherwise.
                if (fundCode.length() != 6) {
                    showMessage(941, "提示信息", "请输入6位基金代码", 1);
                } else {
                    queryFund(fundCode);
                }
            }
        } else if (type == 2) {
            // Any other tag with type 2 just has value written into it.
            FundHelper.setText(this, tag, value);
        }
    }

    /** 名称随业务类别 */
    private void showLabels() {
        // The dividend page has no amount fields, so its labels are left alone.
        if (!dividendPage()) {
            FundHelper.setText(this, "fundin_keyong_label", redeem() ? "可赎份额" : "可用资金");
            // With typeIndex 1 this reads "申购金额", and with typeIndex 2 it reads "赎回份额".
            FundHelper.setText(this, "fundin_amount_label", redeem() ? "赎回份额" : typeList.get(typeIndex) + "金额");
            View amount = findViewWithTag("fundin_amount");
            if (amount instanceof EditText) {
                ((EditText) amount).setHint("输入" + (redeem() ? "赎回份额" : typeList.get(typeIndex) + "金额"));
            }
        }
    }

    @Override
    protected void showFund(RequestPacket.ReplyData data) {
        FundHelper.setText(this, "fundin_name", data.getString("JJMC"));
        FundHelper.setText(this, "fundin_jingzhi", data.getString("JJJZ"));
        FundHelper.setText(this, "fundin_state", data.getString("JJZT"));
        // Redemption and dividend pages show shares available (KYFE), and subscription or purchase
        // pages show usable cash (KYJE).
        FundHelper.setText(this, "fundin_keyong", redeem() ? data.getString("KYFE") : data.getString("KYJE"));
        FundHelper.setText(this, "fundin_fhfs", data.getString("FHFS"));
    }

    @Override
    protected void clearFields() {
        // Clears exactly the five fields that showFund fills.
        for (String tag : new String[] { "fundin_name", "fundin_jingzhi", "fundin_state", "fundin_keyong", "fundin_fhfs" }) {
            FundHelper.setText(this, tag, "");
        }
    }

    @Override
    protected String checkInput() {
        // An empty return means "stop". A non-empty return is the confirmation text, for example
        // "基金申购 / 基金代码：… / 申购金额：1000 / 是否确认?" with each part ending in \r\n.
        if (!checkCode("fundin_code")) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (dividendPage()) {
            sb.append("基金分红方式设置\r\n");
        } else {
            sb.append("基金").append(typeList.get(typeIndex)).append("\r\n");
        }
        // Uses the inherited currentCode, the code last queried, not fundCode.
        sb.append("基金代码：").append(currentCode).append("\r\n");
        sb.append("基金名称：").append(text("fundin_name")).append("\r\n");
        if (dividendPage()) {
            sb.append("分红方式：").append(dividendModes.get(dividendIndex)).append("\r\n");
        } else {
            String what = redeem() ? "赎回份额" : typeList.get(typeIndex) + "金额";
            String amount = text("fundin_amount");
            // The amount is validated only on the trade page, and the dividend page skips it.
            if (!checkAmount(amount, what)) {
                return "";
            }
            sb.append(what).append("：").append(amount).append("\r\n");
        }
        return sb.append("是否确认?").toString();
    }

    @Override
    protected void fillOrder(RequestPacket packet) {
        packet.setParam("FUNDCODE", currentCode);
        packet.setParam("FUNDACCOUNT", tradeSession.accountId);
        if (dividendPage()) {
            packet.setParam("DividendMode", String.valueOf(dividendIndex));
        } else {
            packet.setParam("Direction", direction());
            // Volume carries either a money amount or a share count, depending on direction().
            packet.setParam("Volume", text("fundin_amount"));
        }
    }

    @Override
    protected void resetForm() {
        FundHelper.setText(this, "fundin_amount", "");
        FundHelper.setText(this, "fundin_code", "");
        clearState();
    }

    @Override
    public void refreshState() {
        View amount = findViewWithTag("fundin_amount");
        if (amount != null) {
            // The amount field is editable only while the inherited codeChecked flag is set.
            amount.setEnabled(codeChecked);
        }
    }
}
