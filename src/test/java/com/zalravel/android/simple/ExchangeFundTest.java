/*
 * End-to-end tests of the exchange-fund pages, driven through the UI and checked against the
 * server's state. Each test logs in as client 12345, types into fields found by their hints and
 * confirms through the toolbar and dialogs. It then checks both the dialog texts and the server's
 * cash and holdings for client 000000012345 on shareholder account SZ.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.State;

/** 交易所基金: 申购和赎回(4651), 分拆(4652)和盘中合并(4253) */
public class ExchangeFundTest extends AppTestBase {
    private static final String SZ = "0100012345";

    private long cash() {
        // Reads under the state object's lock so they do not overlap a request the server is
        // handling.
        synchronized (server.state()) {
            // Cash is kept in hundredths: entering 10000 lowers it by 1000000.
            return server.state().client("000000012345").ordinary.cash;
        }
    }

    private long shares(String code) {
        synchronized (server.state()) {
            State.Holding h = server.state().client("000000012345").ordinary.shareholder(SZ).holdings.get(code);
            // A code with no holding counts as zero shares.
            return h == null ? 0 : h.quantity;
        }
    }

    /** 输入代码, 数量, 工具栏"确定", 确认框"确定"; 返回结果提示 */
    private String order(String code, String hint, String volume) throws Exception {
        edit("输入基金代码").setText(code);
        // Settling after the code lets the fund lookup finish before the quantity is typed.
        settle();
        edit(hint).setText(volume);
        click("确定");
        // ok confirms the order dialog; the text returned is then the message of the result
        // dialog.
        ok();
        return dialogText();
    }

    @Test
    public void subscriptionLowersCashAndRaisesTheFundHolding() throws Exception {
        login("12345", "123456");
        open(4651);
        long cash = cash();
        long held = shares("160106");
        edit("输入基金代码").setText("160106");
        settle();
        // The lookup fills name, account, available cash and subscription cap as label|value
        // pairs.
        assertTrue(screen(), screen().contains("基金名称|南方高增长LOF|股东账号|" + SZ + "|可用资金|200000.00|申购上限|200000.00|"));

        edit("输入申购金额").setText("10000");
        click("确定");
        assertTrue(dialogText(), dialogText().contains("股东账号：" + SZ));
        assertTrue(dialogText(), dialogText().contains("股票代码：160106"));
        assertTrue(dialogText(), dialogText().contains("委托金额：10000"));
        ok();
        assertTrue(dialogText(), dialogText().startsWith("申购委托成功"));
        assertEquals(cash - 1000000, cash());
        // 10000 / 1.2345 = 8100 whole shares
        assertEquals(held + 8100, shares("160106"));
        // After success the form is cleared, so the fund name no longer shows.
        assertFalse(screen(), screen().contains("南方高增长LOF"));
    }

    @Test
    public void redemptionAboveTheHoldingIsRefused() throws Exception {
        login("12345", "123456");
        open(4651);
        // the operation picker (928) switches to redeem
        click("基金申购");
        // Item 1 of the picker is redeem.
        assertEquals("基金赎回", items().get(1));
        pick(1);
        assertTrue(screen(), screen().startsWith("交易所基金赎回|操作类别|基金赎回|"));
        long cash = cash();

        // 5001 against a holding of 5000 is refused, leaving shares and cash unchanged.
        assertEquals("可赎回份额不足,可赎回5000份", order("160106", "输入赎回份额", "5001"));
        assertEquals(5000, shares("160106"));
        assertEquals(cash, cash());

        // Closes the refusal dialog before the second order.
        ok();
        assertTrue(order("160106", "输入赎回份额", "1000").startsWith("赎回委托成功"));
        assertEquals(4000, shares("160106"));
        // 1000 x 1.2345
        assertEquals(cash + 123450, cash());
    }

    @Test
    public void splitTurnsParentSharesIntoChildSharesAndMergeTurnsThemBack() throws Exception {
        login("12345", "123456");
        open(4652);
        edit("输入基金代码").setText("161022");
        settle();
        assertTrue(screen(), screen().contains("基金名称|创业板分级|股东账号|" + SZ + "|可分拆数量|20000|"));
        edit("输入分拆数量").setText("1000");
        click("确定");
        assertTrue(dialogText(), dialogText().contains("分拆数量:1000"));
        ok();
        assertTrue(dialogText(), dialogText().startsWith("分拆委托成功"));
        assertEquals(19000, shares("161022"));
        assertEquals(3500, shares("150152"));
        assertEquals(3500, shares("150153"));

        // in hours (GradedFundView 4253): 2000 A and B shares back into the parent
        open(4253);
        assertTrue(screen(), screen().startsWith("分级基金盘中合并|"));
        edit("输入基金代码").setText("161022");
        settle();
        // 7000 equals 3500 + 3500, the two child holdings after the split.
        assertTrue(screen(), screen().contains("可合并数量|7000|"));
        edit("输入合并数量").setText("2000");
        click("确定");
        ok();
        assertTrue(dialogText(), dialogText().startsWith("合并委托成功"));
        // Merging 2000 adds 2000 parent shares and takes 1000 from each child: 19000 becomes
        // 21000, and 3500 becomes 2500.
        assertEquals(21000, shares("161022"));
        assertEquals(2500, shares("150152"));
        assertEquals(2500, shares("150153"));
    }

    /** 代码改了之后才到的上一个代码的应答: 它的基金名称不显示在新代码旁边 */
    @Test
    public void lateReplyForAReplacedCodeShowsNotItsName() throws Exception {
        login("12345", "123456");
        open(4652);
        // Two codes are typed without settling in between, so the first lookup's reply arrives
        // after the code has changed.
        edit("输入基金代码").setText("161022");
        edit("输入基金代码").setText("160106");
        settle();
        // Only the first code's fund name is checked to be absent.
        assertFalse(screen(), screen().contains("创业板分级"));
    }
}
