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
 * 银证转账: 银行转证券、证券转银行、查询银行余额. 表单随应用发布(布局 tzt_trade_bank2sc、
 * tzt_trade_sc2bank、tzt_trade_bankbalance), 控件按 tag "trade_业务_字段" 找. 银行和币种来自服务器的
 * 银行列表(功能号 7201); 换币种时重排银行(BankTypeSelectListener), 换银行时清掉密码
 * (BankPasswordSelectListener); 没有转账银行时点银行提示"暂无转账银行".
 */
public class BankTransferPage extends BasePage {
    public static final int ACTION_BANKS = 7201, ACTION_BANK_TO_SC = 7202, ACTION_SC_TO_BANK = 7203,
            ACTION_BANK_BALANCE = 7204;
    /** 业务: 名称、tag 中的业务名、布局 */
    static final String[] JOB_NAMES = { "银行转证券", "证券转银行", "银行余额" };
    static final String[] JOBS = { "bank2sc", "sc2bank", "bankbalance" };
    static final String[] LAYOUTS = { "tzt_trade_bank2sc", "tzt_trade_sc2bank", "tzt_trade_bankbalance" };

    /** tag 的账号前缀: 普通账号 trade_, 信用账号(页面 4030) traderzrq_ */
    public String prefix = "trade_";
    /** 请求的账号通道: 0 普通, 1 信用 */
    private int channel;
    /** 当前业务(JOBS 的序号) */
    public int job;
    /** 银行列表: 每项 {银行代码, 银行名称, 币种, 币种名称, 资金账号, 可取金额} */
    public final List<String[]> banks = new ArrayList<>();
    /** 银行列表到了没有 */
    public boolean banksLoaded;
    /** 当前币种下的银行 */
    private final List<String[]> shownBanks = new ArrayList<>();
    private final List<String> moneyTypes = new ArrayList<>();
    private FrameLayout formHolder;
    private SelectionRelay moneyRelay, bankRelay;

    public BankTransferPage(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, callback, pageId, true);
        pageInfo.title = "银证转账";
        if (pageId == 4030) {
            prefix = "traderzrq_";
            channel = 1;
            pageInfo.title = "信用银证转账";
        }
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
        formHolder = new FrameLayout(getContext());
        addView(formHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showJob(job);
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
                .inflate(AppResources.getLayoutId(getContext(), LAYOUTS[index]), formHolder, false);
        formHolder.addView(form);
        retag(form);
        Spinner money = (Spinner) view("moneytype");
        Spinner bank = (Spinner) view("banktype");
        moneyRelay = new SelectionRelay(null, new BankTypeSelectListener(this));
        money.setOnItemSelectedListener(moneyRelay);
        bankRelay = new SelectionRelay(null, new BankPasswordSelectListener(this));
        bank.setOnItemSelectedListener(bankRelay);
        switch (index) {
            case 0:
                bank.setOnTouchListener(new TransferBankWarnTouchListener(this));
                break;
            case 1:
                bank.setOnTouchListener(new TransferBankWarnTouchListenerB(this));
                break;
            default:
                bank.setOnTouchListener(new TransferBankWarnTouchListenerC(this));
                break;
        }
        view("ok").setOnClickListener(v -> submit());
        fillMoneyTypes();
    }

    /** 表单布局的 tag 以 trade_ 开头, 换成本页的前缀 */
    private void retag(View v) {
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
        return findViewWithTag(prefix + JOBS[job] + "_" + field);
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
        Spinner money = (Spinner) view("moneytype");
        money.setAdapter(adapter(names));
        if (!names.isEmpty()) {
            moneyRelay.select(money, 0);
        } else {
            setTagViewValue(view("banktype"), 2, "");
        }
    }

    private ArrayAdapter<String> adapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** 选中的币种代码 */
    public String getSelectedMoneyType() {
        Spinner money = (Spinner) view("moneytype");
        int i = money == null ? -1 : money.getSelectedItemPosition();
        return i >= 0 && i < moneyTypes.size() ? moneyTypes.get(i) : "0";
    }

    /** 选中的银行 {代码, 名称, ...}; 没有时为 null */
    public String[] getSelectedBank() {
        Spinner bank = (Spinner) view("banktype");
        int i = bank == null ? -1 : bank.getSelectedItemPosition();
        return i >= 0 && i < shownBanks.size() ? shownBanks.get(i) : null;
    }

    /**
     * 设置表单控件: mode 2 设内容(银行下拉框以当前币种的银行重排, value 为空时选第一家), mode 1 或 -1
     * 清空输入. 控件为 null 时不做什么.
     */
    public void setTagViewValue(View v, int mode, String value) {
        if (v == null) {
            return;
        }
        if (mode == 2 && v instanceof Spinner) {
            shownBanks.clear();
            List<String> names = new ArrayList<>();
            String moneyType = getSelectedMoneyType();
            int selected = 0;
            for (String[] b : banks) {
                if (b[2].equals(moneyType)) {
                    if (b[0].equals(value)) {
                        selected = shownBanks.size();
                    }
                    shownBanks.add(b);
                    names.add(b[1]);
                }
            }
            Spinner spinner = (Spinner) v;
            spinner.setAdapter(adapter(names));
            if (!names.isEmpty() && spinner == view("banktype")) {
                bankRelay.select(spinner, selected);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setText(mode == 2 ? value : "");
        }
    }

    /** 银行列表到了而且是空的 */
    public boolean hasNoTransferBank() {
        return banksLoaded && banks.isEmpty();
    }

    public void showAlert(int dialogId, String title, String text, int style) {
        showMessage(dialogId, title, text, style);
    }

    private String text(String field) {
        View v = view(field);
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
        if (getSelectedBank() == null) {
            showAlert(pageInfo.pageId, "温馨提示", "暂无转账银行", 3);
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
        if (view("amount") != null && AppResources.parseDouble(text("amount"), 0) <= 0) {
            showMessage(941, "", "请输入正确的转账金额", 1);
            return;
        }
        int[] actions = { ACTION_BANK_TO_SC, ACTION_SC_TO_BANK, ACTION_BANK_BALANCE };
        RequestPacket packet = new RequestPacket(actions[job], 1, this, channel);
        packet.showProgress = true;
        packet.send();
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        packet.addCommonParams();
        if (packet.action == ACTION_BANKS) {
            return null;
        }
        String[] bank = getSelectedBank();
        packet.put("BankCode", bank == null ? "" : bank[0]);
        packet.put("MoneyType", getSelectedMoneyType());
        if (view("bankpwd") != null) {
            packet.put("BankPassword", text("bankpwd"));
        }
        if (view("zjpwd") != null) {
            packet.put("FundPassword", text("zjpwd"));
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
            }
            banksLoaded = true;
            if (formHolder != null) {
                fillMoneyTypes();
            }
            return;
        }
        if (packet.action == ACTION_BANK_BALANCE) {
            setTagViewValue(view("result"), 2, packet.data.getString("BankBalance"));
        }
        // 成功: 提示, 清掉密码和金额
        setTagViewValue(view("bankpwd"), 1, "");
        setTagViewValue(view("zjpwd"), 1, "");
        setTagViewValue(view("amount"), 1, "");
        showMessage(941, "温馨提示", packet.message, 1);
    }
}
