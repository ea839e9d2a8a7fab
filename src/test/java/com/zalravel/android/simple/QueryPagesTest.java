/*
 * Covers the entrust lists, the ranking list and the quote home page, mostly after one buy of
 * 600036 has been placed through 2103. buy600036 logs in, enters the code and count, presses 买入
 * and confirms, so each test that calls it starts with exactly one order for the day. drag feeds a
 * horizontal swipe to a view as raw touch events, and the test then settles so the pager and the
 * page can react.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalravel.android.simple.layout.GjscStyleHq.HqHomeView;
import com.zalravel.android.simple.layout.hkstocktong.Gjviewpager;
import com.zalravel.android.simple.layout.hkstocktong.StockDetailView;

import org.junit.Test;

/** 查询列表(1551、1501 via 2517、1021)和行情首页(2001) */
public class QueryPagesTest extends AppTestBase {
    private void buy600036() throws InterruptedException {
        login("12345", "123456");
        open(2103);
        edit("股票代码").setText("600036");
        settle();
        edit("委托数量").setText("100");
        click("买入");
        ok();
    }

    @Test
    public void entrustListShowsTheOrderJustPlacedAndOpensItsStock() throws Exception {
        buy600036();
        open(1551);
        assertTrue(screen(), screen().contains("当日委托 (1条)|1.|招商银行|"));
        assertTrue(screen(), screen().contains("买卖 买入  委托价格 33.45  委托数量 100"));
        ((View) text("招商银行").getParent().getParent().getParent()).performClick();
        settle();
        assertTrue(page() instanceof StockDetailView);
        assertTrue(screen(), screen().contains("600036"));
    }

    @Test
    public void changeLayoutViewIsCompactForTodaysEntrustsAndFullOtherwise() throws Exception {
        buy600036();
        open(2517);
        click("当日委托");
        // 2517's 当日委托 uses the compact row, which starts with the name followed by the status "
        // 已发".
        assertTrue(screen(), screen().startsWith("招商银行| 已发|已成交|买卖 买入"));
        open(1501);
        assertTrue(screen(), screen().contains("当日委托 (1条)|1.|招商银行|"));
        // 1501 shows the full layout, without the compact status text.
        assertFalse(screen(), screen().contains(" 已发"));
    }

    @Test
    public void rankListRequeriesForTheChosenRanking() throws Exception {
        open(1021);
        assertTrue(screen(), screen().contains("涨幅榜 (20条)|1.|宁德时代|"));
        click("跌幅榜");
        assertTrue(screen(), screen().contains("跌幅榜 (20条)|1.|汇丰法兴购B|"));
    }

    @Test
    public void hqHomePagesByDragAndReportsTheSelection() throws Exception {
        open(2001);
        HqHomeView home = (HqHomeView) page();
        Gjviewpager pager = home.pager;
        assertFalse(screen(), screen().contains("恒生指数"));
        // A swipe left from three quarters to one quarter of the width moves the pager to its
        // second page.
        drag(pager, pager.getWidth() * 3 / 4, pager.getWidth() / 4);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, home.selectedPage);
        // 港股面板第一次翻到时才建立并取数据
        assertTrue(screen(), screen().contains("恒生指数|17654.32"));
        click("沪深");
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, home.selectedPage);
    }

    /**
     * The gesture is a down at from, four moves in equal steps 10 ms apart, and an up at to after
     * 50 ms, all at y 10. For a width of 480, from 360 to 120, the moves land at 300, 240, 180 and
     * 120.
     */
    private void drag(View v, float from, float to) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 10, 0));
        settle();
    }
}
