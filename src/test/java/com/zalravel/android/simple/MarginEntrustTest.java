/*
 * Places margin orders and runs credit-account operations through pages 4001, 4002, 4025 and 4026,
 * then checks the result both on screen and in the server's state. credit() looks up client
 * 000000012345's margin record on each call, so a count taken before an action can be compared
 * with one taken after. The spinner helper finds the two-item selectors that 4025 and 4026 use to
 * switch mode, and a selection is followed by settle so the page reacts before the next step.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;

import standin.Margin;
import standin.State;

public class MarginEntrustTest extends AppTestBase {
    private Margin.Credit credit() {
        return server.state().margin.credit("000000012345");
    }

    @Test
    public void marginBuyOn4001OpensAFinancingContract() throws Exception {
        login("12345", "123456");
        open(4001);
        // The count is taken before the order so the test can expect exactly one new financing
        // contract after it.
        int before = credit().financing(null).size();
        edit("输入证券代码").setText("600030");
        settle();
        assertTrue(screen(), screen().contains("中信证券"));
        edit("输入买入数量").setText("1000");
        click("买入");
        assertTrue(dialogText(), dialogText().contains("融资买入"));
        ok();
        assertTrue(dialogText(), dialogText().contains("委托成功"));
        assertEquals(before + 1, credit().financing(null).size());
    }

    @Test
    public void countAboveTheMaximumIsRefused() throws Exception {
        login("12345", "123456");
        open(4002);
        edit("输入证券代码").setText("600036");
        settle();
        edit("输入卖出数量").setText("9999900");
        click("卖出");
        assertTrue(dialogText(), dialogText().contains("超过"));
    }

    @Test
    public void returnOfSecuritiesOn4025ReducesTheDebt() throws Exception {
        login("12345", "123456");
        open(4025);
        // 系统自动顺序还券: 从融券合约里选证券, 应还数量是它的欠券合计
        clickHint("点击选择持仓证券");
        pick(0);
        // The only entry to choose from is 600036, which owes 1000 shares across its contracts.
        assertTrue(screen(), screen().contains("600036|应还数量|1000.00|"));
        edit("输入还券数量").setText("400");
        click("还券");
        ok();
        // 1000 shares owed minus the 400 returned leaves 600.
        assertEquals(600, credit().owedShares("600036"));
    }

    @Test
    public void namedContractOn4025ShowsItsDueAndRefusesMore() throws Exception {
        login("12345", "123456");
        open(4025);
        spinner(activity.viewGroup, "指定合约还券").setSelection(1);
        settle();
        clickHint("点击选择合约");
        pick(1);
        assertTrue(screen(), screen().contains("RQ000003|证券代码|000001|平安银行|应还数量|300.00|"));
        edit("输入还券数量").setText("400");
        click("还券");
        // 400 is more than the 300 due on RQ000003, so the page refuses with this exact message.
        assertEquals("超出欠券数量，不可委托", dialogText());
    }

    @Test
    public void collateralTransferOn4026MovesSharesBothWays() throws Exception {
        login("12345", "123456");
        open(4026);
        clickHint("点击选择持仓股票");
        pick(0);
        edit("输入划转数量").setText("300");
        click("划转");
        ok();
        State.Client client = server.state().client("000000012345");
        // Position 0 of the direction spinner moves 300 shares from the ordinary account to the
        // credit shareholder account, leaving 900 on the credit side and 700 on the ordinary side.
        assertEquals(900, client.credit.shareholder("E900012345").holdings.get("600036").quantity);
        assertEquals(700, client.ordinary.shareholder("A100012345").holdings.get("600036").quantity);
        // 信用->普通
        spinner(activity.viewGroup, "信用->普通").setSelection(1);
        settle();
        clickHint("点击选择持仓股票");
        pick(1);
        edit("输入划转数量").setText("100");
        click("划转");
        ok();
        // Moving 100 back from credit to ordinary lowers the credit holding from 900 to 800.
        assertEquals(800, client.credit.shareholder("E900012345").holdings.get("600036").quantity);
    }

    /** 第二项为 item 的两项下拉框 */
    private static Spinner spinner(View root, String item) {
        // Matches only a spinner with exactly two items whose second item equals the text.
        // Otherwise it searches the children depth-first and returns the first match, or null when
        // nothing in the tree matches.
        if (root instanceof Spinner && ((Spinner) root).getCount() == 2
                && item.equals(String.valueOf(((Spinner) root).getItemAtPosition(1)))) {
            return (Spinner) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Spinner found = spinner(((ViewGroup) root).getChildAt(i), item);
                if (found != null) return found;
            }
        }
        return null;
    }
}
