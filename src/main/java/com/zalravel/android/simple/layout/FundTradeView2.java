/*
 * Handles five trade pages with one class. Codes 2501, 2502 and 2503 are over-the-counter
 * subscription, purchase and redemption through the inherited queryFund and order 7402. Codes 2505
 * and 2506 are listed purchase and redemption, which query 150 or 151 for holder accounts and
 * order with 110. prefix() picks the view-tag family for the page, so the same logic drives five
 * layouts. triggerQuery dispatches by tag and type, onDataReceived routes each reply by action,
 * checkInput builds the confirmation text and fillOrder fills the order. After every reply a
 * RefreshRunnable is posted, and refreshState enables the amount field from codeChecked.
 */
package com.zalravel.android.simple.layout;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.SelectionDialog;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.tool.tztSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金认购(2501)、申购(2502)、赎回(2503): 场外基金, 查询 7401, 委托 7402, 代码框右侧的图标列出可办理的
 * 基金(7403); 场内基金申购(2505)、赎回(2506): 查询 150/151 得股东账号, 委托 110.
 */
public class FundTradeView2 extends OtcFundPage {
    /** 代码选择表 */
    public static final int CODE_LIST = 7403;
    /** 代码选择框、收费方式选择框 */
    static final int CODE_DIALOG = 960, CHARGE_DIALOG = 962;
    /**
     * Index 0 maps to chargeType "A" and index 1 to "B" in onSelectionResult.
     */
    static final String[] CHARGES = { "前端收费", "后端收费" };

    /** 场内页面的股东账号行: 账号, 类别, 可用(资金或份额) */
    public List<String[]> accountRows = new ArrayList<>();
    /** 代码表到达后要选中的代码; null 时不弹出选择框 */
    public String pendingCode;
    /** 收费方式: A 前端, B 后端; 空为未选 */
    private String chargeType = "";
    /**
     * BankLsh from the 150/151 reply, shown as usable cash on the listed purchase page.
     */
    private String cash = "";

    public FundTradeView2(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, pageId, callback);
    }

    @Override
    protected String titleOf(int pageId) {
        // The default branch covers 2506 and any other code.
        switch (pageId) {
            case 2501:
                return "基金认购";
            case 2502:
                return "基金申购";
            case 2503:
                return "基金赎回";
            case 2505:
                return "场内基金申购";
            default:
                return "场内基金赎回";
        }
    }

    private boolean listed() {
        return pageConfig.code == 2505 || pageConfig.code == 2506;
    }

    private boolean redeem() {
        return pageConfig.code == 2503 || pageConfig.code == 2506;
    }

    /**
     * For example, page 2502 reads its amount from "tradefund_shengou_jine". The default branch
     * covers 2506.
     */
    private String prefix() {
        switch (pageConfig.code) {
            case 2501:
                return "tradefund_rengou_";
            case 2502:
                return "tradefund_shengou_";
            case 2503:
                return "tradefund_shuhui_";
            case 2505:
                return "tradefundin_shengou_";
            default:
                return "tradefundin_shuhui_";
        }
    }

    private String codeTag() {
        // Over-the-counter pages keep the code in a field ending in "kerengou" and listed pages in
        // one ending in "code". Page 2503, for example, gives "tradefund_shuhui_kerengou".
        return prefix() + (listed() ? "code" : "kerengou");
    }

    /** 办理的业务: 认购, 申购, 赎回 */
    private String business() {
        // 2501 is 认购, 2503 and 2506 are 赎回, and every other code is 申购.
        return pageConfig.code == 2501 ? "认购" : redeem() ? "赎回" : "申购";
    }

    @Override
    protected String direction() {
        // Listed pages also get a value here, but fillOrder sends "B" or "S" for them instead.
        return pageConfig.code == 2501 ? "41" : redeem() ? "43" : "42";
    }

    @Override
    protected int orderAction() {
        // Listed pages order with action 110, and the rest with 7402.
        return listed() ? 110 : 7402;
    }

    @Override
    protected void initFields() {
        triggerQuery(findViewWithTag(codeTag()), -1, "");
        triggerQuery(findViewWithTag(prefix() + "shoufei"), -1, "");
        triggerQuery(findViewWithTag(prefix() + "account"), -1, "");
    }

    @Override
    public void triggerQuery(View view, int type, String value) {
        String tag = view == null ? null : (String) view.getTag();
        if (AppResources.isEmpty(tag)) {
            return;
        }
        if (tag.equals(codeTag())) {
            // Every page watches the code field. Only over-the-counter pages get the right-hand
            // icon and panel.
            if (type == -1 && view instanceof tztEditText) {
                tztEditText edit = (tztEditText) view;
                edit.addTextChangedListener(new SearchCodeWatcher(this, edit));
                if (!listed()) {
                    // 右侧图标列出可办理的基金
                    edit.setRightDrawable(getResources().getDrawable(
                            AppResources.getDrawableId(AppContext.context, "tzt_edittext_dlgbg")), true);
                    edit.setPanel(new PurchaseCallback(this, ""));
                }
            } else if (type == 1) {
                // A passed value takes precedence, and otherwise the field's current text is
                // queried.
                queryFund(AppResources.isEmpty(value) ? text(tag) : value);
            } else if (type == 2) {
                FundHelper.setText(this, tag, value);
            }
        } else if (tag.equals(prefix() + "shoufei")) {
            // Hint colour and prompt text mark the charge type as unchosen until onSelectionResult
            // sets the normal colour.
            if (type == -1) {
                view.setOnClickListener(new ActionClickListener(this));
                ((TextView) view).setTextColor(((TextView) view).getHintTextColors());
                ((TextView) view).setText("选择收费方式");
            } else if (type == 1) {
                // The choice comes back through onSelectionResult with CHARGE_DIALOG.
                new SelectionDialog(getContext(), this, CHARGE_DIALOG, "选择收费方式", CHARGES);
            }
        } else if (tag.equals(prefix() + "account")) {
            if (type == -1 && view instanceof tztSpinner) {
                ((tztSpinner) view).setOnItemSelectedListener(new ItemIndexSelectListener(this));
            } else if (type == 1) {
                // 选中的账号: 赎回时显示该账号的可赎份额
                if (redeem() && selectedIndex < accountRows.size()) {
                    FundHelper.setText(this, prefix() + "keyongjine", accountRows.get(selectedIndex)[2]);
                }
            } else if (type == 2 && view instanceof tztSpinner) {
                // Type 2 rebuilds the spinner from accountRows, column 0. selectedIndex is reset
                // to 0 to match the first row, and an empty list leaves an empty spinner.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                for (String[] row : accountRows) {
                    adapter.add(row[0]);
                }
                selectedIndex = 0;
                ((tztSpinner) view).setAdapter(adapter);
            }
        } else if (type == 2) {
            FundHelper.setText(this, tag, value);
        }
    }

    @Override
    public void queryFund(String code) {
        // Listed pages record the code and clear codeChecked before sending, so the amount stays
        // disabled until the reply arrives.
        if (!listed()) {
            super.queryFund(code);
            return;
        }
        currentCode = code;
        codeChecked = false;
        tradeSession.refresh();
        send(new RequestPacket(redeem() ? 151 : 150, 1, this));
    }

    /** 代码选择表(可认购/可申购/可赎回基金): 有表时选择, 没有时先查询 */
    public void showCodeList(String title) {
        // "可认购基金" becomes "可赎回基金" on redemption pages and "可申购基金" on purchase pages.
        String name = title.replace("认购", business());
        // With an empty list a message is shown and no dialog opens.
        if (codeList.isEmpty()) {
            showMessage(941, "提示信息", "没有" + name, 1);
            return;
        }
        String[] items = new String[codeList.size()];
        for (int i = 0; i < items.length; i++) {
            // nameList is parallel to codeList, so entry i reads "code name" from the same grid
            // row.
            items[i] = codeList.get(i) + " " + nameList.get(i);
        }
        new SelectionDialog(getContext(), this, CODE_DIALOG, name, items);
        showPopup();
    }

    /** 查询代码选择表; 到达后弹出选择框 */
    public void queryCodeList(boolean showLoading) {
        RequestPacket packet = new RequestPacket(CODE_LIST, 1, this);
        packet.showProgress = showLoading;
        send(packet);
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        switch (packet.action) {
            case 150:
            case 151:
                packet.clearParams();
                // The account query starts at position 1, unlike the 145 query, which starts at 0.
                packet.setParam("startpos", "1");
                packet.setParam("maxcount", "100");
                packet.setParam("StockCode", currentCode);
                return null;
            case CODE_LIST:
                packet.clearParams();
                // The code list is filtered by the page's direction, 41, 42 or 43.
                packet.setParam("Direction", direction());
                return null;
            default:
                return super.buildRequest(packet);
        }
    }

    @Override
    protected void fillOrder(RequestPacket packet) {
        String amount = text(prefix() + "jine");
        if (listed()) {
            // When there is no account row, a two-element empty row gives empty account
            // parameters.
            String[] row = selectedIndex < accountRows.size() ? accountRows.get(selectedIndex) : new String[] { "", "" };
            packet.setParam("WTAccountType", row[1]);
            packet.setParam("WTAccount", row[0]);
            packet.setParam("StockCode", currentCode);
            // The price is left empty, and PriceType differs between purchase and redemption.
            packet.setParam("Price", "");
            packet.setParam("Volume", amount);
            packet.setParam("Direction", redeem() ? "S" : "B");
            packet.setParam("CommBatchEntrustInfo", "0");
            packet.setParam("PriceType", redeem() ? "4" : "3");
        } else {
            packet.setParam("FUNDCODE", currentCode);
            packet.setParam("FUNDACCOUNT", tradeSession.accountId);
            packet.setParam("Direction", direction());
            packet.setParam("Volume", amount);
            packet.setParam("ChargeType", chargeType);
        }
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        switch (packet.action) {
            case 150:
            case 151:
                // Both account actions clear requesting before their rows are handled.
                requesting = false;
                onAccounts(packet);
                break;
            case CODE_LIST:
                requesting = false;
                codeList.clear();
                nameList.clear();
                // The loop below starts at 1 to skip header row 0.
                String[][] grid = RequestPacket.parseGrid(packet.response.getString("Grid"), 0);
                int codeColumn = packet.response.getInt("JJDMIndex", 0);
                // The default columns are 0 for the code and 1 for the name.
                int nameColumn = packet.response.getInt("JJMCIndex", 1);
                for (int i = 1; i < grid.length; i++) {
                    // Rows too short for either column are skipped, which keeps codeList and
                    // nameList the same length.
                    if (grid[i].length > Math.max(codeColumn, nameColumn)) {
                        codeList.add(grid[i][codeColumn]);
                        nameList.add(grid[i][nameColumn]);
                    }
                }
                // A non-null pendingCode means the list should pop up on arrival. codeIndex
                // becomes the code's position, or 0 when indexOf returns -1.
                if (pendingCode != null) {
                    codeIndex = Math.max(0, codeList.indexOf(pendingCode));
                    pendingCode = null;
                    showCodeList("可认购基金");
                }
                break;
            default:
                super.onDataReceived(packet);
                break;
        }
        // Posted after every reply, including the inherited ones, so the amount field follows
        // codeChecked.
        post(new RefreshRunnable(this));
    }

    /** 150/151 的应答: 名称, 股东账号, 可用资金或可赎份额 */
    private void onAccounts(RequestPacket packet) {
        // A reply for a code that is no longer current is dropped, so a slow earlier answer cannot
        // overwrite newer data.
        if (!currentCode.equals(packet.response.getString("StockCode"))) {
            return;
        }
        accountRows.clear();
        // Rows are parsed only when MaxCount is positive. Rows need three columns because column 2
        // is read.
        if (packet.response.getInt("MaxCount") > 0) {
            for (String[] row : RequestPacket.parseGrid(packet.response.getString("Grid"), 0)) {
                if (row.length >= 3) {
                    accountRows.add(row);
                }
            }
        }
        // The code counts as checked when the reply has a buysell field, whether or not any
        // accounts came back.
        codeChecked = packet.response.getString("buysell") != null;
        cash = packet.response.getString("BankLsh");
        FundHelper.setText(this, prefix() + "jjname", packet.response.getString("Title"));
        triggerQuery(findViewWithTag(prefix() + "account"), 2, "");
        // Redemption shows the first row's shares, matching selectedIndex 0 after the spinner
        // rebuild, or "0" when there are no rows. Purchase shows cash.
        FundHelper.setText(this, prefix() + "keyongjine", redeem()
                ? (accountRows.isEmpty() ? "0" : accountRows.get(0)[2]) : cash);
        if (accountRows.isEmpty()) {
            showMessage(941, "提示信息", "无股东号", 1);
        }
    }

    @Override
    protected void showFund(RequestPacket.ReplyData data) {
        FundHelper.setText(this, prefix() + "jjname", data.getString("JJMC"));
        FundHelper.setText(this, prefix() + "jjstate", data.getString("JJZT"));
        FundHelper.setText(this, prefix() + "jjjingzhi", data.getString("JJJZ"));
        FundHelper.setText(this, prefix() + "keyongjine", data.getString("KYJE"));
        FundHelper.setText(this, prefix() + "keyongfene", data.getString("KYFE"));
    }

    @Override
    protected void clearFields() {
        for (String field : new String[] { "jjname", "jjstate", "jjjingzhi", "keyongjine", "keyongfene" }) {
            FundHelper.setText(this, prefix() + field, "");
        }
        // Emptying the rows and then calling type 2 leaves the account spinner empty.
        accountRows.clear();
        triggerQuery(findViewWithTag(prefix() + "account"), 2, "");
    }

    @Override
    protected String checkInput() {
        // Checks run in this order: code, account, charge type, amount. The first failure returns
        // "" and stops the order.
        if (!checkCode(codeTag())) {
            return "";
        }
        if (listed() && accountRows.isEmpty()) {
            showMessage(941, "提示信息", "请选择股东账号", 1);
            return "";
        }
        // A charge type is required only for over-the-counter subscription and purchase.
        if (!redeem() && !listed() && AppResources.isEmpty(chargeType)) {
            showMessage(941, "提示信息", "请选择收费方式", 1);
            return "";
        }
        String amount = text(prefix() + "jine");
        String what = redeem() ? "赎回份额" : business() + "金额";
        if (!checkAmount(amount, what)) {
            return "";
        }
        StringBuilder sb = new StringBuilder("基金" + business() + "\r\n");
        if (listed()) {
            sb.append("股东账号：").append(accountRows.get(selectedIndex)[0]).append("\r\n");
        }
        sb.append("基金代码：").append(currentCode).append("\r\n");
        sb.append("基金名称：").append(text(prefix() + "jjname")).append("\r\n");
        if (!redeem() && !listed()) {
            // chargeType is non-empty here because of the earlier check. Any value other than "A"
            // is shown as 后端收费.
            sb.append("收费方式：").append(chargeType.equals("A") ? CHARGES[0] : CHARGES[1]).append("\r\n");
        }
        sb.append(what).append("：").append(amount).append("\r\n");
        sb.append("是否同意发出该笔委托?");
        return sb.toString();
    }

    @Override
    protected void resetForm() {
        // Clears the query results and choices so the next order starts unchecked, with no account
        // or charge type.
        codeChecked = false;
        accountRows.clear();
        codeList.clear();
        nameList.clear();
        chargeType = "";
        new FormResetRunnable(this).run();
        // 场内页面的代码栏不在复位的栏位里
        FundHelper.setText(this, codeTag(), "");
    }

    @Override
    public void onSelectionResult(int dialogId, int which, String text) {
        // Out-of-range indexes fall through to the superclass. A valid choice records codeIndex
        // and writes the code into the field.
        if (dialogId == CODE_DIALOG && which >= 0 && which < codeList.size()) {
            codeIndex = which;
            FundHelper.setText(this, codeTag(), codeList.get(which));
        } else if (dialogId == CHARGE_DIALOG && which >= 0 && which < CHARGES.length) {
            // The page is switched to the normal colour so the choice no longer looks like a
            // prompt.
            chargeType = which == 0 ? "A" : "B";
            TextView view = (TextView) findViewWithTag(prefix() + "shoufei");
            view.setTextColor(AppResources.colorNormal);
            view.setText(CHARGES[which]);
        } else {
            super.onSelectionResult(dialogId, which, text);
        }
    }

    /** 输入框随代码查询的结果可用 */
    @Override
    public void refreshState() {
        // The field is enabled only when it is an EditText, and then only while codeChecked is
        // set.
        View amount = findViewWithTag(prefix() + "jine");
        if (amount instanceof EditText) {
            amount.setEnabled(codeChecked);
        }
    }
}
