/*
 * Runs the over-the-counter fund pages for purchase, subscription, redemption and code lookup
 * against the server, then checks cash and holdings in its state. Cash is kept in cents and fund
 * shares in hundredths, so 1000 yuan reads as 100000 and 289.35 shares reads as 28935. Both
 * helpers read the state inside its monitor, as the other reads of the state in these tests do.
 * The purchase test keeps one cash baseline across 2502 and 2501, so its second check subtracts
 * both amounts.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalravel.android.simple.layout.FundInfoView;

import org.junit.Test;

import java.util.List;

/** 场外基金: 认购(2501), 申购(2502), 赎回(2503), 快速赎回(2504), 基金代码查询(2524 → 2525) */
public class OtcFundTest extends AppTestBase {
    private static final String CLIENT = "000000012345";

    private long cash() {
        synchronized (server.state()) {
            // This is the client's ordinary cash, in cents.
            return server.state().client(CLIENT).ordinary.cash;
        }
    }

    /** OTC shares in hundredths */
    private long shares(String code) {
        synchronized (server.state()) {
            return server.state().funds.otcShares(CLIENT, code);
        }
    }

    @Test
    public void subscriptionsLowerCashAndRaiseTheHolding() throws Exception {
        login("12345", "123456");
        open(2502);
        long cash = cash();
        edit("输入基金代码").setText("110022");
        settle();
        assertTrue(screen(), screen().contains("基金名称|易方达消费行业|基金状态|正常|基金净值|3.4560|可用资金|200000.00|"));
        click("选择收费方式");
        pick(0);
        edit("输入申购金额").setText("1000");
        click("确定");
        assertTrue(dialogText(), dialogText().contains("收费方式：前端收费"));
        assertTrue(dialogText(), dialogText().contains("申购金额：1000"));
        ok();
        assertTrue(dialogText(), dialogText().startsWith("申购委托成功"));
        // 1000 yuan is 100000 cents.
        assertEquals(cash - 100000, cash());
        // 1000 / 3.456 = 289.35 shares
        assertEquals(100000 + 28935, shares("110022"));
        // the form is reset
        assertFalse(screen(), screen().contains("易方达消费行业"));
        assertTrue(screen(), screen().contains("|收费方式|选择收费方式|"));

        // 认购 (2501) of a fund in its offer period resets its own form
        open(2501);
        edit("输入基金代码").setText("018888");
        settle();
        click("选择收费方式");
        pick(1);
        edit("输入认购金额").setText("2000");
        click("确定");
        assertTrue(dialogText(), dialogText().contains("收费方式：后端收费"));
        ok();
        assertTrue(dialogText(), dialogText().startsWith("认购委托成功"));
        // The baseline was taken before the 2502 purchase, so 1000 plus 2000 yuan gives 300000
        // cents.
        assertEquals(cash - 300000, cash());
        assertEquals(200000, shares("018888"));
        assertTrue(screen(), screen().contains("|收费方式|选择收费方式|认购金额|确定|"));
    }

    @Test
    public void redemptionOn2503AndRedeemAllOn2504() throws Exception {
        login("12345", "123456");
        open(2503);
        long cash = cash();
        // the icon of the code field lists the funds one can redeem (7403)
        EditText code = edit("输入基金代码");
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at x equal to the field's width and y 1 lands on the field's right
        // edge, where the icon is.
        code.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, code.getWidth(), 1, 0));
        settle();
        assertEquals(List.of("110022 易方达消费行业", "519066 汇添富蓝筹稳健"), items());
        pick(0);
        assertTrue(screen(), screen().contains("|110022|基金名称|易方达消费行业|可赎份额|1000.00|"));
        edit("输入赎回份额").setText("100");
        click("确定");
        ok();
        assertTrue(dialogText(), dialogText().startsWith("赎回委托成功"));
        // 1000.00 shares minus the 100 redeemed leaves 900.00, that is 90000 hundredths.
        assertEquals(90000, shares("110022"));
        // 100 x 3.456
        assertEquals(cash + 34560, cash());

        open(2504);
        edit("输入基金代码").setText("519066");
        settle();
        click("全部赎回");
        // 全部赎回 fills the share field with the whole 519066 holding, 500.00.
        assertEquals("500.00", edit("输入赎回份额").getText().toString());
        click("确定");
        assertTrue(dialogText(), dialogText().contains("赎回份额：500.00"));
        ok();
        assertTrue(dialogText(), dialogText().startsWith("赎回委托成功"));
        assertEquals(0, shares("519066"));
        // 500 x 2.118
        assertEquals(cash + 34560 + 105900, cash());
    }

    @Test
    public void aCodeThatIsNotAFundIsRefused() throws Exception {
        login("12345", "123456");
        open(2502);
        long cash = cash();
        edit("输入基金代码").setText("123456");
        settle();
        assertEquals("基金代码123456不存在", dialogText());
        // After the unknown code the amount field is disabled, and 确定 then gives a lookup error
        // without touching the cash.
        assertFalse(edit("输入申购金额").isEnabled());
        click("确定");
        assertEquals("基金代码信息查询错误!", dialogText());
        assertEquals(cash, cash());
    }

    @Test
    public void fundCodeViewOpensTheFundInfoPage() throws Exception {
        login("12345", "123456");
        open(2524);
        // The code input is the second child of the row that holds the 基金代码 label.
        EditText code = (EditText) ((ViewGroup) text("基金代码").getParent()).getChildAt(1);
        code.setText("110022");
        click("确定");
        assertTrue(page() instanceof FundInfoView);
        assertTrue(screen(), screen().contains("基金代码|110022|基金名称|易方达消费行业|基金净值|3.4560|最低申购金额|10.00"
                + "|基金公司|易方达基金|基金状态|正常|交易市场|场外|"));
    }
}
