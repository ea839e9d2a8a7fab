/*
 * Runs a transfer page: a row of job buttons swaps in that job's inflated form, and its controls
 * are found by tag as prefix + job + "_" + field. loadData asks for the bank list (7201) on
 * channel. Its reply fills banks, and once the form exists fillMoneyTypes and fillBanks turn that
 * list into the two spinners through their SelectionRelays. submit() validates only the fields the
 * current form has and sends actions[job]; buildRequest reads the selected bank and those same
 * fields, and a success reply clears passwords and amount.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

/**
 * 转账页(BankTransferPage、MoreTransferPage)共用: 上面一排业务按钮, 下面是业务的表单(控件按 tag
 * 前缀+业务+"_"+字段 找); 银行列表来自功能号 7201, 按币种排进币种和银行下拉框; 确定时检查表单里有的
 * 密码、转入账号和金额, 成功后清掉密码和金额.
 */
abstract class TransferFormPage extends BasePage {
    public static final int ACTION_BANKS = 7201, ACTION_BANK_TO_SC = 7202, ACTION_SC_TO_BANK = 7203,
            ACTION_BANK_BALANCE = 7204;
    /** 业务: 名称、tag 中的业务名、布局、功能号 */
    private final String[] jobNames, jobs, layouts;
    /**
     * jobNames, jobs, layouts and actions are parallel by job index and each needs at least
     * jobs.length entries.
     */
    private final int[] actions;
    /** tag 的账号前缀: 普通账号 trade_, 信用账号(页面 4030) traderzrq_ */
    public String prefix = "trade_";
    /** 请求的账号通道: 0 普通, 1 信用 */
    int channel;
    /** 多银行: 银行列表取所有资金账号的, 请求带资金账号, 成功后重取银行列表 */
    boolean perAccount;
    /** 当前业务(jobs 的序号) */
    public int job;
    /** 银行列表: 每项 {银行代码, 银行名称, 币种, 币种名称, 资金账号, 可取金额} */
    public final List<String[]> banks = new ArrayList<>();
    /** 银行列表到了没有 */
    public boolean banksLoaded;
    final List<String> moneyTypes = new ArrayList<>();
    /** 当前币种下的银行(或银行/资金账号), 和资金调拨的转入账号 */
    final List<String[]> shownBanks = new ArrayList<>(), targetAccounts = new ArrayList<>();
    /** 币种和银行(或银行/资金账号)的下拉框 */
    public Spinner moneySpinner, accountSpinner;
    SelectionRelay moneyRelay, accountRelay;
    FrameLayout formHolder;

    TransferFormPage(Activity activity, View parent, int pageId, PageCallback callback, String[] jobNames,
            String[] jobs, String[] layouts, int[] actions) {
        super(activity, parent, callback, pageId, true);
        this.jobNames = jobNames;
        this.jobs = jobs;
        this.layouts = layouts;
        this.actions = actions;
    }

    @Override
    public void rebuildView() {
        removeAllViews();
        addView(createTitleView(pageInfo.title));
        LinearLayout tabs = createRow(0, 0);
        for (int i = 0; i < jobs.length; i++) {
            final int index = i;
            Button button = new Button(getContext());
            button.setText(jobNames[i]);
            button.setOnClickListener(v -> showJob(index));
            tabs.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(tabs);
        addSelectors();
        formHolder = new FrameLayout(getContext());
        addView(formHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Re-shows the job last selected, so a rebuild keeps the current job; it depends on
        // formHolder having been created just above.
        showJob(job);
    }

    /** 业务按钮和表单之间的控件(缺省没有) */
    void addSelectors() {
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        setTitle(pageInfo.title, "", "");
    }

    /** 换业务: 换上该业务的表单 */
    public void showJob(int index) {
        job = index;
        formHolder.removeAllViews();
        View form = LayoutInflater.from(getContext())
                .inflate(AppResources.getLayoutId(getContext(), layouts[index]), formHolder, false);
        formHolder.addView(form);
        retag(form);
        // Each form layout needs a control tagged for field "ok"; otherwise view() returns null
        // and this call throws.
        view("ok").setOnClickListener(v -> submit());
    }

    /** 表单布局的 tag 以 trade_ 开头, 换成本页的前缀 */
    private void retag(View v) {
        // Walks the whole inflated tree. With prefix "traderzrq_", tag "trade_in_amount" becomes
        // "traderzrq_in_amount", which view("amount") finds while jobs[job] is "in"; tags that do
        // not start with trade_ stay as they are.
        if (v.getTag() instanceof String && ((String) v.getTag()).startsWith("trade_")) {
            v.setTag(prefix + ((String) v.getTag()).substring("trade_".length()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                retag(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** 当前表单里 tag 为 前缀+业务+"_"+字段 的控件 */
    public View view(String field) {
        // Searches the whole page, not just the form, using the current job index.
        return findViewWithTag(prefix + jobs[job] + "_" + field);
    }

    ArrayAdapter<String> adapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** 下拉框选中的那一项; 没有时为 none */
    static <T> T selected(Spinner spinner, List<T> items, T none) {
        // Gives none for a missing spinner, for INVALID_POSITION (-1), or for a position past the
        // end of items, as when the adapter and the list differ in length.
        int i = spinner == null ? -1 : spinner.getSelectedItemPosition();
        return i >= 0 && i < items.size() ? items.get(i) : none;
    }

    /** 银行列表里的币种排进币种下拉框, 选中第一个; 没有币种时银行也清空 */
    void fillMoneyTypes() {
        moneyTypes.clear();
        List<String> names = new ArrayList<>();
        for (String[] b : banks) {
            // Codes and names are added together, so index i of moneyTypes matches spinner row i.
            // For bank currencies "1", "2", "1" the list is {"1", "2"}, with each name taken from
            // the first bank of that code.
            if (!moneyTypes.contains(b[2])) {
                moneyTypes.add(b[2]);
                names.add(b[3]);
            }
        }
        moneySpinner.setAdapter(adapter(names));
        if (!names.isEmpty()) {
            // select() delivers position 0 even if 0 was already selected before the adapter
            // changed, so the relay's listeners still hear about the new list.
            moneyRelay.select(moneySpinner, 0);
        } else {
            // names is empty only when banks is empty, so this empties shownBanks and the bank
            // spinner.
            fillBanks(null);
        }
    }

    /** 当前币种的银行(多银行时带资金账号)排进银行下拉框, 选中代码为 code 的(没有时第一家) */
    void fillBanks(String code) {
        shownBanks.clear();
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (String[] b : banks) {
            if (b[2].equals(getSelectedMoneyType())) {
                if (b[0].equals(code)) {
                    // Each matching bank overwrites selected, so with repeated codes (one bank
                    // under several fund accounts) the last match wins; a null code never matches
                    // and leaves the first bank selected.
                    selected = shownBanks.size();
                }
                shownBanks.add(b);
                names.add(perAccount ? b[1] + " " + b[4] : b[1]);
            }
        }
        accountSpinner.setAdapter(adapter(names));
        if (!names.isEmpty()) {
            accountRelay.select(accountSpinner, selected);
        }
    }

    /** 选中的币种代码 */
    public String getSelectedMoneyType() {
        // Falls back to "0" when nothing is selected, and buildRequest then sends that value.
        return selected(moneySpinner, moneyTypes, "0");
    }

    /** 选中的银行(或银行/资金账号) {代码, 名称, 币种, 币种名称, 资金账号, 可取金额}; 没有时为 null */
    public String[] getSelectedAccount() {
        return selected(accountSpinner, shownBanks, null);
    }

    /** 选中的转入资金账号; 没有时为空串 */
    public String getTargetFundAccount() {
        // The target spinner is looked up in the current form; a missing spinner, no selection or
        // an empty targetAccounts all give "".
        String[] target = selected((Spinner) view("zhuanrufundaccount"), targetAccounts, null);
        return target == null ? "" : target[4];
    }

    /**
     * 设置表单控件: mode 2 设内容(下拉框由 fillSpinner 重排), mode 1 或 -1 清空输入. 控件为 null 时不做什么.
     */
    public void setViewValue(View v, int mode, String value) {
        // A null v matches neither branch. A Spinner is left alone unless mode is 2, while a
        // TextView (including edit boxes) gets value only for mode 2 and "" for any other mode.
        if (v instanceof Spinner) {
            if (mode == 2) {
                fillSpinner((Spinner) v, value);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setText(mode == 2 ? value : "");
        }
    }

    /** 表单里的下拉框按 value 重排 */
    abstract void fillSpinner(Spinner spinner, String value);

    String text(String field) {
        View v = view(field);
        // Trimmed, so "  " counts as empty in submit; a missing field or a non-text control gives
        // "".
        return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
    }

    // ---- 请求 ----

    @Override
    public void loadData(boolean showLoading) {
        new RequestPacket(ACTION_BANKS, 1, this, channel).send();
    }

    @Override
    public void refresh() {
        loadData(false);
    }

    /** 确定: 检查输入后发出该业务的请求 */
    public void submit() {
        // Checks run in this order and stop at the first failure, and each field rule applies only
        // when the current form has that control. The amount parses with default 0, so "abc", "0"
        // and "-5" are all refused.
        if (getSelectedAccount() == null) {
            showMessage(pageInfo.pageId, "温馨提示", "暂无转账银行", 3);
        } else if (view("bankpwd") != null && text("bankpwd").length() == 0) {
            showMessage(941, "", "请输入银行密码", 1);
        } else if (view("zjpwd") != null && text("zjpwd").length() == 0) {
            showMessage(941, "", "请输入资金密码", 1);
        } else if (view("zhuanrufundaccount") != null && getTargetFundAccount().length() == 0) {
            showMessage(941, "", "没有可以转入的资金账号", 1);
        } else if (view("amount") != null && AppResources.parseDouble(text("amount"), 0) <= 0) {
            showMessage(941, "", perAccount ? "请输入正确的金额" : "请输入正确的转账金额", 1);
        } else {
            RequestPacket packet = new RequestPacket(actions[job], 1, this, channel);
            packet.showProgress = true;
            packet.send();
        }
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        packet.addCommonParams();
        // The bank-list request carries only the common params, plus AllAccounts=1 on multi-bank
        // pages.
        if (packet.action == ACTION_BANKS) {
            if (perAccount) {
                packet.put("AllAccounts", "1");
            }
            return null;
        }
        // Every value is read from the controls at build time; with no selection an empty BankCode
        // is sent.
        String[] a = getSelectedAccount();
        packet.put("BankCode", a == null ? "" : a[0]);
        if (perAccount) {
            packet.put("FundAccount", a == null ? "" : a[4]);
        }
        packet.put("MoneyType", getSelectedMoneyType());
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
        if (packet.action == ACTION_BANKS) {
            banks.clear();
            // Row 0 of the grid is skipped, and column positions come from the reply with defaults
            // 0 to 5.
            String[][] grid = RequestPacket.parseGrid(packet.data.getString("Grid"), 0);
            int[] col = { packet.data.getInt("BankCodeIndex", 0), packet.data.getInt("BankNameIndex", 1),
                    packet.data.getInt("MoneyTypeIndex", 2), packet.data.getInt("MoneyNameIndex", 3),
                    packet.data.getInt("FundAccountIndex", 4), packet.data.getInt("KQJEIndex", 5) };
            for (int r = 1; r < grid.length; r++) {
                String[] b = new String[col.length];
                for (int c = 0; c < col.length; c++) {
                    // Short rows are padded with "": with the default columns, row {"A", "B"}
                    // becomes {"A", "B", "", "", "", ""}.
                    b[c] = col[c] < grid[r].length ? grid[r][col[c]] : "";
                }
                banks.add(b);
            }
            // The flag is set even when the form is not built yet; in that case onBanksLoaded
            // leaves the spinners alone.
            banksLoaded = true;
            onBanksLoaded();
            return;
        }
        if (packet.action == ACTION_BANK_BALANCE) {
            // A balance reply also runs the clearing below, so passwords and amount are emptied
            // after a balance query too.
            setViewValue(view("result"), 2, packet.data.getString("BankBalance"));
        }
        // 成功: 提示, 清掉密码和金额
        setViewValue(view("bankpwd"), 1, "");
        setViewValue(view("zjpwd"), 1, "");
        setViewValue(view("amount"), 1, "");
        showMessage(941, "温馨提示", packet.message, 1);
        // 多银行: 可取金额变了, 重新取银行列表
        if (perAccount && packet.action != ACTION_BANK_BALANCE) {
            loadData(false);
        }
    }

    /** 银行列表到了: 表单已建好时重排币种和银行 */
    void onBanksLoaded() {
        // formHolder stays null until rebuildView has run.
        if (formHolder != null) {
            fillMoneyTypes();
        }
    }
}
