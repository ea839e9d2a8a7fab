/*
 * Login form for trading by customer number and password. The button calls doSubmit, which stores
 * the trimmed account and the password in fields, points AppContext.currentAccount at the ordinary
 * or credit UserAccount, sets loading and sends action 100 or 104. buildRequest then puts those
 * stored values, plus the current account's type and cell index, into the packet. onResponse ends
 * the progress display and copies the holder-account grid, the Account number and the Token into
 * the matching UserAccount, then sets its logged-in flag. For action 100 it also starts a fresh
 * credit account when the customer changed, and closes the page through doQuery.
 */
package com.zalravel.android.simple.layout.GjscStyleHq;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.app.UserAccount;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.SelectionDialog;
import com.zalravel.android.simple.config.tebonscuiphone.DialogState;
import com.zalravel.android.simple.config.tebonscuiphone.ResultHandler;

import java.io.IOException;

/**
 * 交易登录页面: 客户号和密码, 普通账号登录(100)或信用账号登录(104). 登录成功后记下账号和会话令牌.
 */
public class TradeLoginBase extends ResultHandler {
    /** 登录表单(布局 tzt_trade_login) */
    public View contentView;
    /** 正在等待登录应答 */
    public boolean loading;

    /**
     * Bound in initViews, so they stay null until rebuildLayout has inflated the form; doSubmit
     * reads them and must not run before that.
     */
    private EditText accountInput, passwordInput;
    /** 最近一次登录用的密码, 后台信用登录(104)沿用 */
    private String password = "";
    /** 最近一次登录输入的客户号, 后台信用登录(104)也用它; 登录成功时才记入账号(应答的 Account) */
    private String typedAccount = "";

    public TradeLoginBase(Activity context, View layoutParent, int pageId, PageCallback callback) {
        // Records pageId as the static current page; onResponse compares it with 4020 before
        // closing the page after a credit login.
        super(context, layoutParent, callback, pageId, false);
        DialogState.currentPage = pageId;
    }

    @Override
    public void rebuildLayout() {
        // Drops any earlier form so repeated rebuilds don't stack views; contentView must be set
        // before initViews, which finds the inputs inside it.
        removeAllViews();
        contentView = LayoutInflater.from(getContext()).inflate(AppResources.getLayoutId(getContext(), "tzt_trade_login"), this, false);
        addView(contentView);
        initViews();
        initLoginTitle();
    }

    @Override
    public void initViews() {
        accountInput = contentView.findViewById(AppResources.getViewId(getContext(), "tzt_login_account"));
        passwordInput = contentView.findViewById(AppResources.getViewId(getContext(), "tzt_login_password"));
        // The button always sends an ordinary login (margin false); an IOException from sending is
        // shown as a message on the current page.
        contentView.findViewById(AppResources.getViewId(getContext(), "tzt_login_button")).setOnClickListener(v -> {
            try {
                doSubmit(null, false);
            } catch (IOException e) {
                showMessage(DialogState.currentPage, "", e.getMessage(), 3);
            }
        });
    }

    public void initLoginTitle() {
        DialogState.title = "交易登录";
        refreshTitle();
    }

    public void refreshTitle() {
        setTitle(DialogState.title, "", "");
    }

    /** 账号的规范形式 */
    public String padAccount(String s) {
        return s;
    }

    public int getViewWidth() {
        return getPageWidth();
    }

    /**
     * 发送登录请求: margin 为真时登录信用账号(104), 否则普通账号(100).
     */
    public void doSubmit(RequestPacket request, boolean margin) throws IOException {
        // The account is trimmed, but the password is taken as typed; both are kept in fields
        // because buildRequest reads them later instead of the inputs.
        String account = padAccount(accountInput.getText().toString().trim());
        password = passwordInput.getText().toString();
        // Empty input stops here with a prompt in dialog 941, before any shared account state
        // changes or loading is set.
        if (AppResources.isEmpty(account) || AppResources.isEmpty(password)) {
            showMessage(941, "", "请输入客户号和密码", 1);
            return;
        }
        // currentAccount must point at the chosen UserAccount before the packet is sent, because
        // buildRequest reads its accountType and cellIndex from there.
        UserAccount user = margin ? AppContext.creditUser : AppContext.tradeAccount;
        typedAccount = account;
        user.accountType = margin ? "RZRQZJACCOUNT" : "ZJACCOUNT";
        AppContext.currentAccount = user;
        // loading lets onResponse close the progress display once for this submit.
        loading = true;
        setProgress(true, true, 0);
        RequestPacket packet = margin ? new RequestPacket(104, 1, this, 1) : new RequestPacket(100, 1, this);
        packet.send();
    }

    /** 登录成功: 记下普通账号并关闭登录页(closePage 为真时) */
    public void doQuery(RequestPacket reply, boolean closePage) throws IOException {
        // The reply is not read here; with closePage false nothing happens.
        if (closePage) {
            closeLoginPage();
        }
    }

    private void closeLoginPage() {
        // Going back needs both a callback and a live activity in AppContext; otherwise the login
        // page stays open.
        if (callback != null && AppContext.activity != null) {
            callback.goBack();
        }
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        // Only the two login actions get fields, taken from the last doSubmit and from
        // AppContext.currentAccount; any other action gets nothing put.
        if (packet.action == 100 || packet.action == 104) {
            packet.put("Account", typedAccount);
            packet.put("Password", password);
            packet.put("AccountType", AppContext.currentAccount.accountType);
            packet.put("CellIndex", String.valueOf(AppContext.currentAccount.cellIndex));
        }
        return null;
    }

    @Override
    public void onResponse(RequestPacket packet) {
        // A reply that arrives while loading is false leaves the progress display as it is.
        if (loading) {
            loading = false;
            setProgress(false, true, 100);
        }
        if (packet.action == 100) {
            UserAccount user = AppContext.tradeAccount;
            getAccountValue(packet, user, true);
            user.token = packet.data.getString("Token");
            AppContext.tradeLoggedIn = true;
            if (!user.account.equals(AppContext.creditUser.account)) { // 另一客户: 前一客户的信用会话结束
                AppContext.creditUser = new UserAccount();
                AppContext.rzrqLoggedIn = false;
            }
            try {
                doQuery(packet, true);
            } catch (IOException e) {
                showMessage(941, "", e.getMessage(), 1);
            }
        } else if (packet.action == 104) {
            UserAccount user = AppContext.creditUser;
            getAccountValue(packet, user, true);
            user.token = packet.data.getString("Token");
            AppContext.rzrqLoggedIn = true;
            // A credit reply closes the page only if this page sent it, it is not a background
            // request and the current page is 4020; otherwise the credit login succeeds without
            // leaving the page.
            if (DialogState.currentPage == 4020 && packet.owner == this && !packet.background) {
                closeLoginPage();
            }
        }
    }

    /** 应答里的股东账号表存入 account, 返回账号个数 */
    public String getAccountValue(RequestPacket reply, UserAccount account, boolean store) {
        // A missing or empty Grid returns "0" and leaves the account untouched, so the reply's
        // Account is not stored either.
        String grid = reply.data.getString("Grid");
        if (AppResources.isEmpty(grid)) {
            return "0";
        }
        // Row 0 is the header: a header plus three rows gives "3" and sets accountNo from row 1,
        // column 0; a header alone gives "0".
        String[][] rows = RequestPacket.parseGrid(grid, 0);
        if (store) {
            account.holderAccounts = rows;
            String number = reply.data.getString("Account");
            if (!AppResources.isEmpty(number)) {
                // account and fundAccount both take the reply's Account; when it is empty the
                // earlier values stay.
                account.account = account.fundAccount = number;
            }
            if (rows.length > 1) {
                account.accountNo = rows[1][0];
            }
        }
        return String.valueOf(Math.max(0, rows.length - 1));
    }

    /** 股东账号列表 */
    public void showAccountList() {
        // Reads only the ordinary trade account and needs a header plus at least one row.
        String[][] rows = AppContext.tradeAccount.holderAccounts;
        if (rows == null || rows.length < 2) {
            return;
        }
        String[] items = new String[rows.length - 1];
        for (int i = 1; i < rows.length; i++) {
            // Column 0, a space, then column 2 if the row has one; row {a, b, c} gives "a c", and
            // row {a, b} gives "a " with a trailing space.
            items[i - 1] = rows[i][0] + " " + (rows[i].length > 2 ? rows[i][2] : "");
        }
        new SelectionDialog(getContext(), this, 936, "股东账号", items);
    }

    public void showToast(String text, int duration) {
        // Any duration other than Toast.LENGTH_SHORT, including unknown ints, becomes LENGTH_LONG.
        Toast.makeText(getContext(), text, duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
