package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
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
public class MoreTransferPage extends BasePage {
    public static final int ACTION_FUND_TO_FUND = 7205;
    static final String[] JOB_NAMES = { "银行转证券", "证券转银行", "银行余额", "资金调拨" };
    static final String[] JOBS = { "bank2scmore", "sc2bankmore", "bankbalance", "zj2zj" };
    static final String[] LAYOUTS = { "tzt_trade_bank2scmore", "tzt_trade_sc2bankmore", "tzt_trade_bankbalancemore",
            "tzt_trade_zj2zj" };
    static final int[] ACTIONS = { BankTransferPage.ACTION_BANK_TO_SC, BankTransferPage.ACTION_SC_TO_BANK,
            BankTransferPage.ACTION_BANK_BALANCE, ACTION_FUND_TO_FUND };

    /** 按"银行代码+币种"记的资金账号和可取金额 */
    public static class AccountStore {
        private final Map<String, String[]> map = new HashMap<>();

        public void put(String key, String fundAccount, String amount) {
            map.put(key, new String[] { fundAccount, amount });
        }

        public String getFundAccount(String key) {
            String[] v = map.get(key);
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
    /** 当前业务(JOBS 的序号) */
    public int job;
    /** 银行列表: 每项 {银行代码, 银行名称, 币种, 币种名称, 资金账号, 可取金额} */
    public final List<String[]> banks = new ArrayList<>();
    private final List<String> moneyTypes = new ArrayList<>();
    /** 当前币种下的银行/资金账号, 和资金调拨的转入账号 */
    private final List<String[]> shownAccounts = new ArrayList<>(), targetAccounts = new ArrayList<>();
    public Spinner moneySpinner, accountSpinner;
    private SelectionRelay moneyRelay, accountRelay, targetRelay;
    private FrameLayout formHolder;

    public MoreTransferPage(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, callback, pageId, true);
        pageInfo.title = "多银行转账";
    }

    @Override
    public void rebuildView() {
        removeAllViews();
        addView(createTitleView(pageInfo.title));
        LinearLayout tabs = createRow(0, 0);
        for (int i = 0; i < JOBS.length; i++) {
            final int index = i;
            Button button = new Button(getContext());
            button.setText(JOB_NAMES[i]);
            button.setOnClickListener(v -> showJob(index));
            tabs.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(tabs);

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
        moneyRelay = new SelectionRelay(i -> fillAccounts(), new MoreBankTypeSelectListener(this));
        moneySpinner.setOnItemSelectedListener(moneyRelay);
        accountRelay = new SelectionRelay(i -> onAccountSelected(), new MoreAccountSelectListener(this),
                new ZjToZjFundAccountSelectListener(this));
        accountSpinner.setOnItemSelectedListener(accountRelay);

        formHolder = new FrameLayout(getContext());
        addView(formHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showJob(job);
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        setTitle(pageInfo.title, "", "");
    }

    /** 换业务: 换上表单, 按当前的银行/资金账号填好 */
    public void showJob(int index) {
        job = index;
        formHolder.removeAllViews();
        formHolder.addView(LayoutInflater.from(getContext())
                .inflate(AppResources.getLayoutId(getContext(), LAYOUTS[index]), formHolder, false));
        view("ok").setOnClickListener(v -> submit());
        Spinner target = (Spinner) view("zhuanrufundaccount");
        if (target != null) {
            targetRelay = new SelectionRelay(i -> onTargetSelected());
            target.setOnItemSelectedListener(targetRelay);
        }
        if (accountSpinner.getCount() > 0) {
            accountRelay.select(accountSpinner, Math.max(0, accountSpinner.getSelectedItemPosition()));
        }
    }

    /** 当前表单里 tag 为 "trade_"+业务+"_"+字段 的控件 */
    public View view(String field) {
        return findViewWithTag("trade_" + JOBS[job] + "_" + field);
    }

    private ArrayAdapter<String> adapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private void fillMoneyTypes() {
        moneyTypes.clear();
        List<String> names = new ArrayList<>();
        for (String[] b : banks) {
            if (!moneyTypes.contains(b[2])) {
                moneyTypes.add(b[2]);
                names.add(b[3]);
            }
        }
        moneySpinner.setAdapter(adapter(names));
        if (!names.isEmpty()) {
            moneyRelay.select(moneySpinner, 0);
        } else {
            fillAccounts();
        }
    }

    /** 当前币种的银行/资金账号 */
    private void fillAccounts() {
        shownAccounts.clear();
        List<String> names = new ArrayList<>();
        for (String[] b : banks) {
            if (b[2].equals(getSelectedAccountType())) {
                shownAccounts.add(b);
                names.add(b[1] + " " + b[4]);
            }
        }
        accountSpinner.setAdapter(adapter(names));
        if (!names.isEmpty()) {
            accountRelay.select(accountSpinner, 0);
        }
    }

    /** 选中的银行/资金账号 {代码, 名称, 币种, 币种名称, 资金账号, 可取金额}; 没有时为 null */
    public String[] getSelectedAccount() {
        int i = accountSpinner == null ? -1 : accountSpinner.getSelectedItemPosition();
        return i >= 0 && i < shownAccounts.size() ? shownAccounts.get(i) : null;
    }

    /** 选中的银行代码 */
    public String getSelectedBank() {
        String[] a = getSelectedAccount();
        return a == null ? "" : a[0];
    }

    /** 选中的币种 */
    public String getSelectedAccountType() {
        int i = moneySpinner == null ? -1 : moneySpinner.getSelectedItemPosition();
        return i >= 0 && i < moneyTypes.size() ? moneyTypes.get(i) : "0";
    }

    /** 选了银行/资金账号之后: 表单上显示银行和转出账号 */
    private void onAccountSelected() {
        String[] a = getSelectedAccount();
        if (a == null) {
            return;
        }
        setViewValue(view("banktype"), 2, a[1]);
        setViewValue(view("banktofundaccount"), 2, a[4]);
    }

    /** 选了转入资金账号: 显示它的银行 */
    private void onTargetSelected() {
        Spinner target = (Spinner) view("zhuanrufundaccount");
        int i = target == null ? -1 : target.getSelectedItemPosition();
        setViewValue(view("zhuanrubank"), 2, i >= 0 && i < targetAccounts.size() ? targetAccounts.get(i)[1] : "");
    }

    /** 选中的转入资金账号; 没有时为空串 */
    public String getTargetFundAccount() {
        Spinner target = (Spinner) view("zhuanrufundaccount");
        int i = target == null ? -1 : target.getSelectedItemPosition();
        return i >= 0 && i < targetAccounts.size() ? targetAccounts.get(i)[4] : "";
    }

    /**
     * 设置表单控件: mode 2 设内容(转入资金账号的下拉框以转出账号之外的账号重排), mode -1 或 1 清空.
     * 控件为 null 时不做什么.
     */
    public void setViewValue(View v, int mode, String value) {
        if (v == null) {
            return;
        }
        if (v instanceof Spinner) {
            if (mode == 2) {
                fillTargets((Spinner) v);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setText(mode == 2 ? value : "");
        }
    }

    /** 资金调拨的转入账号: 同币种、资金账号不是转出账号的(每个资金账号一次) */
    private void fillTargets(Spinner target) {
        targetAccounts.clear();
        List<String> names = new ArrayList<>();
        String[] source = getSelectedAccount();
        List<String> seen = new ArrayList<>();
        for (String[] b : banks) {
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

    private String text(String field) {
        View v = view(field);
        return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
    }

    // ---- 请求 ----

    @Override
    public void loadData(boolean showLoading) {
        new RequestPacket(BankTransferPage.ACTION_BANKS, 1, this).send();
    }

    @Override
    public void refresh() {
        loadData(false);
    }

    /** 确定: 检查输入后发出该业务的请求 */
    public void submit() {
        if (getSelectedAccount() == null) {
            showMessage(pageInfo.pageId, "温馨提示", "暂无转账银行", 3);
            return;
        }
        if (view("bankpwd") != null && text("bankpwd").length() == 0) {
            showMessage(941, "", "请输入银行密码", 1);
            return;
        }
        if (view("zjpwd") != null && text("zjpwd").length() == 0) {
            showMessage(941, "", "请输入资金密码", 1);
            return;
        }
        if (view("zhuanrufundaccount") != null && getTargetFundAccount().length() == 0) {
            showMessage(941, "", "没有可以转入的资金账号", 1);
            return;
        }
        if (view("amount") != null && AppResources.parseDouble(text("amount"), 0) <= 0) {
            showMessage(941, "", "请输入正确的金额", 1);
            return;
        }
        RequestPacket packet = new RequestPacket(ACTIONS[job], 1, this);
        packet.showProgress = true;
        packet.send();
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        packet.addCommonParams();
        if (packet.action == BankTransferPage.ACTION_BANKS) {
            packet.put("AllAccounts", "1");
            return null;
        }
        String[] a = getSelectedAccount();
        packet.put("BankCode", a == null ? "" : a[0]);
        packet.put("FundAccount", a == null ? "" : a[4]);
        packet.put("MoneyType", getSelectedAccountType());
        if (view("bankpwd") != null) {
            packet.put("BankPassword", text("bankpwd"));
        }
        if (view("zjpwd") != null) {
            packet.put("FundPassword", text("zjpwd"));
        }
        if (view("zhuanrufundaccount") != null) {
            packet.put("ToFundAccount", getTargetFundAccount());
        }
        if (view("amount") != null) {
            packet.put("Volume", text("amount"));
        }
        return null;
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        if (packet.action == BankTransferPage.ACTION_BANKS) {
            banks.clear();
            accountStore.clear();
            String[][] grid = RequestPacket.parseGrid(packet.data.getString("Grid"), 0);
            int[] col = { packet.data.getInt("BankCodeIndex", 0), packet.data.getInt("BankNameIndex", 1),
                    packet.data.getInt("MoneyTypeIndex", 2), packet.data.getInt("MoneyNameIndex", 3),
                    packet.data.getInt("FundAccountIndex", 4), packet.data.getInt("KQJEIndex", 5) };
            for (int r = 1; r < grid.length; r++) {
                String[] b = new String[col.length];
                for (int c = 0; c < col.length; c++) {
                    b[c] = col[c] < grid[r].length ? grid[r][col[c]] : "";
                }
                banks.add(b);
                accountStore.put(b[0] + b[2], b[4], b[5]);
            }
            if (formHolder != null) {
                int keep = accountSpinner.getSelectedItemPosition();
                fillMoneyTypes();
                if (keep > 0 && keep < accountSpinner.getCount()) {
                    accountRelay.select(accountSpinner, keep);
                }
            }
            return;
        }
        if (packet.action == BankTransferPage.ACTION_BANK_BALANCE) {
            setViewValue(view("result"), 2, packet.data.getString("BankBalance"));
        }
        setViewValue(view("bankpwd"), -1, "");
        setViewValue(view("zjpwd"), -1, "");
        setViewValue(view("amount"), -1, "");
        showMessage(941, "温馨提示", packet.message, 1);
        // 可取金额变了: 重新取银行列表
        if (packet.action != BankTransferPage.ACTION_BANK_BALANCE) {
            loadData(false);
        }
    }
}
