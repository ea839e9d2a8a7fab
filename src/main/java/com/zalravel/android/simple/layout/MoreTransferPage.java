/*
 * Adds currency and bank/fund-account spinners above TransferFormPage's job forms and routes their
 * selections through SelectionRelay, both to local handlers and to the listener classes. When the
 * bank list arrives, onBanksLoaded fills accountStore from its rows and keeps the chosen account.
 * showJob re-applies the current account to the new form. On a form that has a zhuanrufundaccount
 * spinner, it lists the other fund accounts of the same currency as targets.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalravel.android.simple.base.PageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多银行转账和资金调拨: 客户的每个资金账号各有转账银行. 上面选币种(MoreBankTypeSelectListener)和
 * 银行/资金账号(MoreAccountSelectListener, 资金调拨时 ZjToZjFundAccountSelectListener), 下面是业务的
 * 表单(布局 tzt_trade_bank2scmore、tzt_trade_sc2bankmore、tzt_trade_bankbalancemore、tzt_trade_zj2zj,
 * 控件按 tag 找). 银行列表来自功能号 7201(所有资金账号), 资金账号和可取金额按"银行代码+币种"记在
 * accountStore.
 */
public class MoreTransferPage extends TransferFormPage {
    public static final int ACTION_FUND_TO_FUND = 7205;
    static final String[] JOB_NAMES = { "银行转证券", "证券转银行", "银行余额", "资金调拨" };
    static final String[] JOBS = { "bank2scmore", "sc2bankmore", "bankbalance", "zj2zj" };
    static final String[] LAYOUTS = { "tzt_trade_bank2scmore", "tzt_trade_sc2bankmore", "tzt_trade_bankbalancemore",
            "tzt_trade_zj2zj" };
    /**
     * Index i of JOB_NAMES, JOBS, LAYOUTS and ACTIONS describes one job, so the four arrays must
     * keep the same length and order.
     */
    static final int[] ACTIONS = { ACTION_BANK_TO_SC, ACTION_SC_TO_BANK, ACTION_BANK_BALANCE, ACTION_FUND_TO_FUND };

    /** 按"银行代码+币种"记的资金账号和可取金额 */
    public static class AccountStore {
        private final Map<String, String[]> map = new HashMap<>();

        public void put(String key, String fundAccount, String amount) {
            // A repeated key replaces the earlier pair.
            map.put(key, new String[] { fundAccount, amount });
        }

        public String getFundAccount(String key) {
            String[] v = map.get(key);
            // Unknown keys give an empty string rather than null.
            return v == null ? "" : v[0];
        }

        public String getAvailableAmount(String key) {
            String[] v = map.get(key);
            return v == null ? "" : v[1];
        }

        public void clear() {
            map.clear();
        }
    }

    public final AccountStore accountStore = new AccountStore();
    private SelectionRelay targetRelay;

    public MoreTransferPage(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, pageId, callback, JOB_NAMES, JOBS, LAYOUTS, ACTIONS);
        pageInfo.title = "多银行转账";
        perAccount = true;
    }

    /** 业务按钮下面: 币种和银行/资金账号的下拉框 */
    @Override
    void addSelectors() {
        LinearLayout row = createRow(0, 0);
        row.addView(createLabel("币种", -1, app.textSize, app.dip(96), VISIBLE));
        moneySpinner = new Spinner(getContext());
        row.addView(moneySpinner, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
        row = createRow(0, 0);
        row.addView(createLabel("银行/资金账号", -1, app.textSize, app.dip(96), VISIBLE));
        accountSpinner = new Spinner(getContext());
        row.addView(accountSpinner, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
        // Currency changes refill the bank list with fillBanks(null); account changes fill the
        // form through onAccountSelected and are also passed to both listener objects.
        moneyRelay = new SelectionRelay(i -> fillBanks(null), new MoreBankTypeSelectListener(this));
        moneySpinner.setOnItemSelectedListener(moneyRelay);
        accountRelay = new SelectionRelay(i -> onAccountSelected(), new MoreAccountSelectListener(this),
                new ZjToZjFundAccountSelectListener(this));
        accountSpinner.setOnItemSelectedListener(accountRelay);
    }

    /** 换业务: 换上表单, 按当前的银行/资金账号填好 */
    @Override
    public void showJob(int index) {
        // view() is used only after the superclass call, so it finds the newly shown form's
        // controls.
        super.showJob(index);
        Spinner target = (Spinner) view("zhuanrufundaccount");
        // Only forms with a target-account spinner get a targetRelay, and it is replaced on every
        // job switch; until then fillTargets skips selecting its first item.
        if (target != null) {
            targetRelay = new SelectionRelay(i -> onTargetSelected());
            target.setOnItemSelectedListener(targetRelay);
        }
        if (accountSpinner.getCount() > 0) {
            // Re-selecting the current position, or 0 when nothing is selected (-1), pushes the
            // account into the freshly shown form.
            accountRelay.select(accountSpinner, Math.max(0, accountSpinner.getSelectedItemPosition()));
        }
    }

    /** 选中的银行代码 */
    public String getSelectedBank() {
        String[] a = getSelectedAccount();
        // Column 0 of the selected row is the bank code; empty when no account is selected.
        return a == null ? "" : a[0];
    }

    /** 选了银行/资金账号之后: 表单上显示银行和转出账号 */
    private void onAccountSelected() {
        String[] a = getSelectedAccount();
        if (a == null) {
            return;
        }
        // Column 1 goes to the bank field and column 4, the fund account, to the outgoing-account
        // field.
        setViewValue(view("banktype"), 2, a[1]);
        setViewValue(view("banktofundaccount"), 2, a[4]);
    }

    /** 选了转入资金账号: 显示它的银行 */
    private void onTargetSelected() {
        // selected() reads the row from targetAccounts, which fillTargets keeps in the same order
        // as the spinner items.
        String[] target = selected((Spinner) view("zhuanrufundaccount"), targetAccounts, null);
        setViewValue(view("zhuanrubank"), 2, target == null ? "" : target[1]);
    }

    /** 转入资金账号的下拉框以转出账号之外的账号重排 */
    @Override
    void fillSpinner(Spinner spinner, String value) {
        fillTargets(spinner);
    }

    /** 资金调拨的转入账号: 同币种、资金账号不是转出账号的(每个资金账号一次) */
    private void fillTargets(Spinner target) {
        targetAccounts.clear();
        List<String> names = new ArrayList<>();
        String[] source = getSelectedAccount();
        List<String> seen = new ArrayList<>();
        for (String[] b : banks) {
            // With source currency X and fund account F1, rows (X,F2), (X,F2), (Y,F3), (X,F1) give
            // the single target F2; with no source account the list is empty.
            if (source != null && b[2].equals(source[2]) && !b[4].equals(source[4]) && !seen.contains(b[4])) {
                seen.add(b[4]);
                targetAccounts.add(b);
                names.add(b[4]);
            }
        }
        target.setAdapter(adapter(names));
        if (!names.isEmpty() && targetRelay != null) {
            targetRelay.select(target, 0);
        }
    }

    /** 银行列表到了: 记下各账号, 重排后仍选原来的银行/资金账号 */
    @Override
    void onBanksLoaded() {
        accountStore.clear();
        for (String[] b : banks) {
            // Key is bank code plus currency, e.g. bank "B" and currency "C" give "BC";
            // fundAccount is column 4 and the amount is column 5.
            accountStore.put(b[0] + b[2], b[4], b[5]);
        }
        // The position is read before super.onBanksLoaded() refills the spinner, because the
        // refill can change it.
        int keep = accountSpinner == null ? -1 : accountSpinner.getSelectedItemPosition();
        super.onBanksLoaded();
        // Only a kept position above 0 that still exists in the new list is restored.
        if (keep > 0 && keep < accountSpinner.getCount()) {
            accountRelay.select(accountSpinner, keep);
        }
    }
}
