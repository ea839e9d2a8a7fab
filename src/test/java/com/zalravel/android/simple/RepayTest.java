/*
 * Exercises direct repayment on 4024 after a credit login on 4020 and compares the server's state
 * with what the page and its dialogs show. Amounts are in cents, so repaying "1000" lowers debt
 * and cash by 100000. The helpers find views by walking the page tree and work with the newest
 * alert dialog still showing. repay types an amount, presses 还款, checks the confirmation and
 * confirms it, and chooseMode switches between automatic and named-contract repayment. newContract
 * writes a financing contract straight into the state, so it must run before openRepay for the
 * page to see it.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.config.tebonscuiphone.RepayPanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Margin;
import standin.Money;

/** 直接还款 (4024): 自动顺序还款、指定合约还款、超过可还金额 */
public class RepayTest extends AppTestBase {
    private static final String CLIENT = "000000012345";

    /** 融资融券登录(4020), 然后打开直接还款 */
    private void openRepay() throws Exception {
        open(4020);
        type(com.tebonsc.R.id.tzt_login_account, "12345");
        type(com.tebonsc.R.id.tzt_login_password, "123456");
        click("登录");
        assertTrue(AppContext.rzrqLoggedIn);
        open(4024);
        assertTrue(page() instanceof RepayPanel);
    }

    private Margin.Credit credit() {
        // The record is looked up on each call, so values read before and after an action can be
        // compared.
        return server.state().margin.credit(CLIENT);
    }

    private long debt() {
        synchronized (server.state()) {
            return credit().financingDebt();
        }
    }

    private long cash() {
        synchronized (server.state()) {
            return credit().account().cash;
        }
    }

    /** 标签右边的值 (可还金额, 需还款额) */
    private String valueOf(String label) {
        ViewGroup row = (ViewGroup) text(label).getParent();
        // The value is the second child of the label's row.
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    private <T extends View> List<T> find(View root, Class<T> type) {
        List<T> list = new ArrayList<>();
        // The walk is depth-first and includes the root, so results come in view-tree order.
        if (type.isInstance(root)) {
            list.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                list.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return list;
    }

    private void typeAmount(String amount) {
        for (EditText e : find(page(), EditText.class)) {
            // Takes the first EditText whose hint is 输入金额 and stops there.
            if ("输入金额".contentEquals(e.getHint())) {
                e.setText(amount);
                return;
            }
        }
        throw new AssertionError("no amount input in " + screen());
    }

    /** 最近显示着的提示框或选择框(进度框除外) */
    private AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards and skips progress dialogs and dialogs
        // already closed, so a result dialog shown over a confirmation is found first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog");
    }

    private String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        // Settling after the click lets the page's follow-up requests finish before the test reads
        // the screen.
        settle();
    }

    /** 还款额, 工具栏"还款", 确认框(4024)"确定" */
    private void repay(String amount) throws Exception {
        typeAmount(amount);
        click("还款");
        assertTrue(message(), message().contains("还款金额:  " + amount + " 元"));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** 还款方式: 0 系统自动顺序还款, 1 指定合约还款 */
    private void chooseMode(int position) throws Exception {
        for (Spinner s : find(page(), Spinner.class)) {
            // The mode spinner is recognised as the two-item spinner whose second item is 指定合约还款.
            if (s.getCount() == 2 && "指定合约还款".equals(s.getItemAtPosition(1))) {
                s.setSelection(position);
                // the selection reaches the listener (SpinnerItemListener) on the next layout pass
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                settle();
                // The test fails here if the selection never reached the panel.
                assertEquals(position, ((RepayPanel) page()).modeIndex);
                return;
            }
        }
        throw new AssertionError("no mode spinner in " + screen());
    }

    /** 给客户加一笔较新的融资合约(自动还款不会先还它) */
    private String newContract(long cents) {
        synchronized (server.state()) {
            Margin.Credit cr = credit();
            // The contract is on 600030 for 100 shares, and the given cents become its amount due,
            // so 300000 shows as 3000.00; the method returns the contract's serial.
            return cr.open('F', cr.account().shareholder("E900012345"), "600030", 100, cents).serial;
        }
    }

    private long owed(String serial) {
        synchronized (server.state()) {
            return credit().contract(serial).due();
        }
    }

    @Test
    public void automaticRepaymentLowersTheDebt() throws Exception {
        openRepay();
        assertTrue(text("直接还款").isShown());
        long debt = debt();
        long cash = cash();
        assertEquals(Money.fmt(cash), valueOf("可还金额"));
        assertEquals(Money.fmt(debt), valueOf("需还款额"));

        repay("1000");
        assertTrue(message(), message().contains("还款成功"));
        assertEquals(debt - 100000, debt());
        // Both fall by 100000 cents, the 1000 yuan repaid.
        assertEquals(cash - 100000, cash());
        // the page asks again and shows the new amounts
        assertEquals(Money.fmt(cash - 100000), valueOf("可还金额"));
        assertEquals(Money.fmt(debt - 100000), valueOf("需还款额"));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the result dialog is closed, the page still shows the lowered debt.
        assertEquals(Money.fmt(debt - 100000), valueOf("需还款额"));
    }

    @Test
    public void repayingAChosenContractLowersThatContract() throws Exception {
        String serial = newContract(300000);
        openRepay();
        // The serial button stays hidden until named-contract mode is chosen.
        assertFalse(text("点击选择流水号").isShown());
        chooseMode(1);
        // the first contract is taken at once; the button offers the list (445)
        click("RZ000001");
        assertEquals(List.of("RZ000001", serial), items());
        shadowOf(dialog()).clickOnItem(1);
        settle();
        assertEquals(serial, text(serial).getText().toString());
        assertEquals("3000.00", valueOf("需还款额"));

        long first = owed("RZ000001");
        repay("1200");
        assertTrue(message(), message().contains("合约" + serial));
        // 3000.00 minus 1200 leaves 1800.00, that is 180000 cents, and RZ000001 is untouched.
        assertEquals(180000, owed(serial));
        assertEquals(first, owed("RZ000001"));
        // the contract list asked again shows the lower amount
        press(DialogInterface.BUTTON_POSITIVE);
        click(serial);
        shadowOf(dialog()).clickOnItem(1);
        settle();
        assertEquals("1800.00", valueOf("需还款额"));
    }

    /** 工具栏"刷新"重新查询: 页面显示服务器上的新数额 */
    @Test
    public void refreshShowsTheNewAmounts() throws Exception {
        openRepay();
        synchronized (server.state()) {
            // Cuts the cash by 500 yuan without going through the page, so only a fresh query can
            // show the change.
            credit().account().cash -= 50000;
        }
        click("刷新");
        assertEquals(Money.fmt(cash()), valueOf("可还金额"));
    }

    @Test
    public void amountAboveTheCashIsRefused() throws Exception {
        openRepay();
        long debt = debt();
        long cash = cash();
        repay("400000");
        // 400000 yuan is more than the cash, so the refusal quotes the cash and neither amount
        // changes.
        assertEquals("可还金额不足,可还金额" + Money.fmt(cash) + "元", message());
        assertEquals(debt, debt());
        assertEquals(cash, cash());
    }

    /** 券商 3400: 合约列表取自 9417 (流水号), 资金账号取自 194 */
    @Test
    public void broker3400PicksTheSerialFrom9417() throws Exception {
        // With versionCode 3400, the page takes the contract list from 9417 and the account from
        // 194.
        AppContext.config.versionCode = 3400;
        String serial = newContract(250000);
        openRepay();
        chooseMode(1);
        // the first data row, not the header, is taken at once
        assertNotNull(text("RZ000001"));
        click("RZ000001");
        assertEquals(List.of("RZ000001", serial), items());
        shadowOf(dialog()).clickOnItem(1);
        settle();
        assertEquals(serial, text(serial).getText().toString());
        assertEquals("2500.00", valueOf("需还款额"));

        repay("500");
        assertTrue(message(), message().contains("合约" + serial));
        // 2500.00 minus 500 leaves 2000.00, that is 200000 cents.
        assertEquals(200000, owed(serial));
    }
}
