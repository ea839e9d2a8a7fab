package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.config.tebonscuiphone.TransferPage;
import com.zalravel.android.simple.layout.page.HkIndexView;

import org.junit.Test;

import java.util.List;

import standin.BankBook;
import standin.Money;
import standin.State;

/** 银证转账(2121)、修改交易密码(2123)、自选股同步(2124) */
public class TransferTest extends AppTestBase {
    private static final String CLIENT = "000000012345";

    private State.Client client() {
        return server.state().client(CLIENT);
    }

    /** {证券可用资金, 工商银行余额} (分) */
    private long[] money() {
        // Reads both values under one lock. The call bank(..., "1", CLIENT) takes the client's
        // bank coded 1 that is tied to the main fund account, which is the client number itself.
        synchronized (server.state()) {
            return new long[] { client().ordinary.cash,
                    BankBook.of(server.state()).bank(client(), "1", CLIENT).balance };
        }
    }

    /** 登录, 打开银证转账, 在银行转证券表单(第一家银行: 工商银行)输入密码和金额, 点确定 */
    private void bankToSecurities(String amount) throws Exception {
        login("12345", "123456");
        open(2121);
        edit("请输入银行密码").setText("111111");
        edit("请输入转账金额").setText(amount);
        click("确定");
    }

    @Test
    public void bankToSecuritiesRaisesCashAndLowersTheBankBalance() throws Exception {
        long[] before = money();
        bankToSecurities("1000");
        assertTrue(dialogText(), dialogText().contains("银行转证券成功"));
        long[] after = money();
        // Typing 1000 moves 100000 cents: that amount is added to the cash and taken from the
        // bank.
        assertEquals(before[0] + 100000, after[0]);
        assertEquals(before[1] - 100000, after[1]);
        // 银行余额页面看到的是转账后的余额
        click("银行余额");
        edit("请输入银行密码").setText("111111");
        click("查询");
        // Money.fmt renders the cent balance as the query page is expected to print it.
        assertTrue(screen(), screen().contains(Money.fmt(after[1])));
    }

    @Test
    public void creditAccountTransferOn4030MovesTheCreditCash() throws Exception {
        login("12345", "123456");
        long credit = client().credit.cash;
        long ordinary = client().ordinary.cash;
        open(4030);
        edit("请输入银行密码").setText("111111");
        edit("请输入转账金额").setText("500");
        click("确定");
        assertTrue(dialogText(), dialogText().contains("银行转证券成功"));
        synchronized (server.state()) {
            assertEquals(credit + 50000, client().credit.cash);
            // A credit-account transfer lands on the credit cash only: typing 500 adds 50000 cents
            // there and leaves the ordinary cash untouched.
            assertEquals(ordinary, client().ordinary.cash);
        }
    }

    @Test
    public void transferAboveTheBankBalanceIsRefused() throws Exception {
        long[] before = money();
        bankToSecurities("90000");
        assertTrue(dialogText(), dialogText().contains("银行余额不足"));
        long[] after = money();
        // A refused transfer moves nothing on either side.
        assertEquals(before[0], after[0]);
        assertEquals(before[1], after[1]);
    }

    @Test
    public void passwordChangeTakesEffectAtTheNextLogin() throws Exception {
        login("12345", "123456");
        open(2123);
        edit("原交易密码").setText("123456");
        edit("新密码(至少6位)").setText("135790");
        edit("确认新密码").setText("135790");
        click("确定");
        assertTrue(dialogText(), dialogText().contains("修改成功"));
        // clearLogin drops the current login, so the following login is a fresh one that is
        // checked against the changed password.
        AppContext.clearLogin();
        login("12345", "123456");
        assertFalse(AppContext.tradeLoggedIn);
        assertTrue(dialogText(), dialogText().contains("密码错误"));
        login("12345", "135790");
        assertTrue(AppContext.tradeLoggedIn);
    }

    @Test
    public void mergeJoinsTheLocalAndStoredWatchLists() throws Exception {
        login("12345", "123456");
        synchronized (server.state()) {
            BankBook.of(server.state()).setWatchList(client(), List.of("600000|1", "000001|2"));
        }
        // The local list holds code|n entries joined with a trailing comma; 000001|2 is in both
        // this list and the stored one.
        HkIndexView.setWatchList(activity, "000001|2,601318|1,");
        open(2124);
        click("同步");
        TransferPage page = (TransferPage) page();
        assertTrue(page.popupWindow.isShowing());
        for (TextView item : texts(page.menuView)) {
            if ("合并".contentEquals(item.getText())) {
                item.performClick();
            }
        }
        settle();
        assertFalse(page.popupWindow.isShowing());
        // Merge keeps the local order and appends stored entries not yet present: local 000001|2
        // and 601318|1, plus stored 600000|1, with the shared 000001|2 kept once.
        assertEquals("000001|2,601318|1,600000|1,", HkIndexView.getWatchList(activity));
        synchronized (server.state()) {
            // The merged list is also stored on the server in the same order, without the trailing
            // empty entry.
            assertEquals(List.of("000001|2", "601318|1", "600000|1"),
                    BankBook.of(server.state()).watchList(client()));
        }
        assertTrue(screen(), screen().contains("本机自选股: 000001 601318 600000|"));
    }
}
