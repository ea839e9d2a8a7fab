package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;

import java.util.List;

import standin.State;

/** 普通账户的委托: 买卖(2103/2104)、持仓选股(117/5173)、协议转让(178)、委托方式(2151) */
public class StockOrderTest extends AppTestBase {
    /**
     * Locks the shared server state while reading it; a code with no holding reads as 0 rather
     * than failing.
     */
    private long holding(String code) {
        synchronized (server.state()) {
            State.Holding h = server.state().client("000000012345").ordinary.shareholder("A100012345").holdings.get(code);
            return h == null ? 0 : h.quantity;
        }
    }

    private void code(String code) throws InterruptedException {
        edit("股票代码").setText(code);
        settle();
    }

    /** 点代码框右侧的选股图标, 返回列出的持仓 */
    private List<String> tapPicker() throws InterruptedException {
        EditText code = edit("股票代码");
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at x = the box width, y = 0 lands on the box's right edge, where the
        // picker icon is; no DOWN event precedes it.
        code.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, code.getWidth(), 0, 0));
        settle();
        return items();
    }

    /** 填数量, 按下单按钮, 确认 */
    private void order(String count, String button) throws InterruptedException {
        edit("委托数量").setText(count);
        click(button);
        ok();
    }

    @Test
    public void buyOn2103AndSellOn2104ChangeTheHolding() throws Exception {
        login("12345", "123456");
        open(2103);
        code("600036");
        assertTrue(screen(), screen().contains("招商银行"));
        order("100", "买入");
        assertTrue(dialogText(), dialogText().contains("委托成功"));
        assertEquals(1100, holding("600036"));

        open(2104);
        // Picker items read name(code) quantity, so after the 100-share buy the entry shows 1100.
        pick(tapPicker().indexOf("招商银行(600036) 1100"));
        assertEquals("600036", edit("股票代码").getText().toString());
        order("600", "卖出");
        assertTrue(dialogText(), dialogText().contains("委托成功"));
        assertEquals(500, holding("600036"));
    }

    @Test
    public void sellAboveTheHoldingIsRefusedWithTheServersMessage() throws Exception {
        login("12345", "123456");
        open(2104);
        code("600036");
        order("2000", "卖出");
        // The refusal text is the server's own and names the 1000 sellable shares; the holding
        // stays at 1000.
        assertTrue(dialogText(), dialogText().contains("可卖数量不足,可卖1000股"));
        assertEquals(1000, holding("600036"));
    }

    @Test
    public void holdingsPickerOfAgreementSaleListsTheHoldingsWithoutHeader() throws Exception {
        login("12345", "123456");
        open(50523);
        click("限价卖出");
        assertEquals("限价卖出", activity.getTitle().toString());
        List<String> items = tapPicker();
        // The server's 5173 grid begins with a header row that contains 证券名称; the picker must drop
        // it, leaving 9 holdings.
        assertEquals(items.toString(), 9, items.size());
        for (String item : items) assertFalse(item, item.contains("证券名称"));
        pick(items.indexOf("招商银行(600036) 1000"));
        assertEquals("600036", edit("股票代码").getText().toString());
        order("300", "卖出");
        assertTrue(dialogText(), dialogText().contains("委托成功"));
        assertEquals(700, holding("600036"));
    }

    @Test
    public void marketTypeOn2151LocksThePriceBoxAndIsSentAsMarketOrder() throws Exception {
        login("12345", "123456");
        open(2151);
        code("600036");
        EditText price = edit("委托价格");
        assertEquals("33.45", price.getText().toString());
        click("限价委托");
        // Item 1 is the market type: choosing it puts 市价委托 in the price box and disables the box,
        // and item 0 brings back 33.45 and re-enables it.
        assertEquals("最优五档即时成交剩余撤销", items().get(1));
        pick(1);
        assertEquals("市价委托", price.getText().toString());
        assertFalse(price.isEnabled());
        click("最优五档即时成交剩余撤销");
        pick(0);
        assertEquals("33.45", price.getText().toString());
        assertTrue(price.isEnabled());
        // 价格框不是价格: 只有按市价委托发出, 服务器才会接受
        click("限价委托");
        pick(1);
        order("100", "买入");
        assertTrue(dialogText(), dialogText().contains("委托成功"));
        assertEquals(1100, holding("600036"));
    }

    @Test
    public void maximumToBuyFollowsTheTypedPrice() throws Exception {
        login("12345", "123456");
        open(2103);
        code("600036");
        assertTrue(screen(), screen().contains("5900"));
        edit("委托价格").requestFocus();
        edit("委托价格").setText("30.00");
        // Focus leaves the price box before settling, so the recompute on leaving it is covered:
        // lowering 33.45 to 30.00 raises the shown maximum from 5900 to 6600.
        edit("委托数量").requestFocus();
        settle();
        assertTrue(screen(), screen().contains("6600"));
    }

    /** 券商 2100 的协议转让页面有转让类型一行, 报价之后查询(5124) */
    @Test
    public void transferTypeRowShowsTheTypeForOperator2100() throws Exception {
        com.zalravel.android.simple.app.AppContext.config.operatorId = 2100;
        login("12345", "123456");
        open(3005);
        code("600036");
        // The server's 5124 reply gives 协议转让 for any board whose name lacks 做市.
        assertTrue(screen(), screen().contains("转让类型|协议转让"));
    }

    /** 券商 3400 的确认卖出(3010): 选了第三条意向单再刷新, 价格和约定序号仍取自同一条意向单 */
    @Test
    public void refreshedIntentListKeepsPriceAndAgreementOfOneIntent() throws Exception {
        com.zalravel.android.simple.app.AppContext.config.operatorId = 3400;
        login("12345", "123456");
        open(3010);
        code("600036");
        clickHint(" 点击选择意向单"); // 查询意向单(5171), 第一条为缺省
        String price = edit("委托价格").getText().toString();
        String agreement = edit("约定序号").getText().toString();
        clickHint(" 点击选择意向单");
        pick(2);
        // The server's intent numbers step by n * 7919, so the third intent differs from the
        // first; this keeps the refresh check from passing vacuously.
        assertFalse(agreement.equals(edit("约定序号").getText().toString()));
        click("刷新");
        // Refresh must restore the first intent's pair. Its price is one cent below the last price
        // and the third intent's is one cent above (within the limit band), so a price and
        // agreement number taken from different intents would show up here.
        assertEquals(price + "|" + agreement,
                edit("委托价格").getText() + "|" + edit("约定序号").getText());
    }
}
