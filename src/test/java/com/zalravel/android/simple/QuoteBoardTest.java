/*
 * Checks the Shanghai/Shenzhen quote board 1191 against rankings worked out from the securities in
 * the server's state. ranked keeps the SH and SZ stocks on the 主板, 中小板 and 创业板 boards, sorts them
 * by a key and returns the first n names, so the expected lists follow whatever prices a test has
 * set beforehand. rows reads a group's rows through the panel's adapter, tapHeader clicks a group
 * header at a chosen x, and listed reads the names on the full list page; each test compares these
 * with ranked.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalravel.android.simple.layout.hkstocktong.HkStockPanel;
import com.zalravel.android.simple.layout.hkstocktong.HotStockView;
import com.zalravel.android.simple.layout.hkstocktong.StockDetailView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

import standin.Money;
import standin.State;

/** 沪深行情(1191): 排名按替身的价格, 分组标题的"更多"打开 1505, 点一行打开个股 1003 */
public class QuoteBoardTest extends AppTestBase {

    /** 沪深A股(主板、中小板、创业板)按 key 排, descending 为降序; 前 n 只的名称 */
    private List<String> ranked(ToDoubleFunction<State.Security> key, boolean descending, int n) {
        // The securities are copied out inside the state's monitor, and sorting happens after the
        // lock is released.
        List<State.Security> list = new ArrayList<>();
        synchronized (server.state()) {
            for (State.Security s : server.state().securities()) {
                if ((s.market == State.Market.SH || s.market == State.Market.SZ) && s.kind == State.Kind.STOCK
                        && s.board.matches("主板|中小板|创业板")) {
                    list.add(s);
                }
            }
        }
        Comparator<State.Security> order = Comparator.comparingDouble(key);
        // reversed() gives descending order, and because List.sort is stable, equal keys keep the
        // order of securities().
        list.sort(descending ? order.reversed() : order);
        List<String> names = new ArrayList<>();
        // subList throws if fewer than n securities qualify.
        for (State.Security s : list.subList(0, n)) {
            names.add(s.name);
        }
        return names;
    }

    /** 按涨幅排 */
    private List<String> ranked(boolean descending, int n) {
        // The key is the change ratio (last - prevClose) / prevClose; the cast to double keeps the
        // division from truncating to zero.
        return ranked(s -> (double) (s.last - s.prevClose) / s.prevClose, descending, n);
    }

    private HkStockPanel openBoard() throws Exception {
        open(1191);
        assertTrue(page() instanceof HkStockPanel);
        return (HkStockPanel) page();
    }

    /** 分组 group 各行显示的名称(经面板的适配器, 即滚到那里时看到的行) */
    private List<String> rows(HkStockPanel panel, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < panel.groupAdapter.getChildrenCount(group); i++) {
            // Passing null as the convert view builds a fresh row, so rows scrolled out of sight
            // are read as well.
            View row = panel.groupAdapter.getChildView(group, i, false, null, panel.groupListView);
            names.add(texts(row).get(0).getText().toString());
        }
        return names;
    }

    /** 在横坐标 x 处点分组 group 的标题 */
    private void tapHeader(HkStockPanel panel, int group, int x) throws Exception {
        ExpandableListView list = panel.groupListView;
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt counts from the first visible row, so the flat position is shifted by it.
        View header = list.getChildAt(flat - list.getFirstVisiblePosition());
        // The down and cancel pair passes a touch at x through the list without completing a tap,
        // so the panel has seen x when performItemClick then delivers the click.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, header.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, header.getTop() + 5, 0));
        list.performItemClick(header, flat, group);
        settle();
    }

    /** 1505 列出的名称 */
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        for (TextView v : texts(page())) {
            // An entry is a name, a newline and a six-digit code; only such entries are kept, and
            // the code is dropped.
            if (v.getText().toString().matches(".+\\n\\d{6}")) {
                names.add(v.getText().toString().split("\\n")[0]);
            }
        }
        return names;
    }

    @Test
    public void rankingsFollowTheStandInPrices() throws Exception {
        synchronized (server.state()) {
            State.Security s = server.state().security("000001");
            // The integer division truncates, so the rise shown is 9.98% rather than a full 10%.
            s.last = s.prevClose * 11 / 10; // 平安银行涨停, 排到涨幅榜第一
        }
        HkStockPanel panel = openBoard();
        assertTrue(screen().contains("|涨幅榜|平安银行|000001|12.01|9.98%|"));
        // Group 2 lists the top ten gainers and group 3 the top ten losers.
        assertEquals(ranked(true, 10), rows(panel, 2));
        assertEquals(ranked(false, 10), rows(panel, 3));
    }

    /** 点标题左边收起该组; 点右边四分之一打开完整的列表(1505), 按同样的顺序 */
    @Test
    public void headerTogglesAndItsMoreOpensTheFullList() throws Exception {
        HkStockPanel panel = openBoard();
        assertTrue(screen().contains(ranked(true, 1).get(0)));
        tapHeader(panel, 2, 10);
        assertFalse(panel.groupListView.isGroupExpanded(2));
        assertFalse(screen().contains(ranked(true, 1).get(0)));
        // An x just inside the right edge falls in the right quarter, so the tap opens 1505
        // instead of collapsing the group.
        tapHeader(panel, 3, panel.getPageWidth() - 5);
        assertTrue(page() instanceof HotStockView);
        assertTrue(screen(), screen().startsWith("沪深A股|"));
        // 1505 keeps the losers' order from the header it came from, here for twelve names.
        assertEquals(ranked(false, 12), listed());
        click("最新价"); // 点列头按该列降序排
        assertEquals(ranked(s -> s.last, true, 12), listed());
    }

    /** 热门板块(1208)单独打开列出行业, 点一行列出该行业的股票 */
    @Test
    public void hotBlocksAloneListBlocks() throws Exception {
        open(1208);
        assertTrue(screen(), screen().startsWith("行业|行业|"));
        assertEquals("行业", activity.getTitle().toString());
        assertTrue(listed().toString(), listed().contains("银行") && !listed().contains(ranked(true, 1).get(0)));
        ((View) text("银行\n881101").getParent()).performClick();
        settle();
        assertTrue(listed().toString(), listed().contains("招商银行"));
    }

    @Test
    public void rowOpensTheStock() throws Exception {
        HkStockPanel panel = openBoard();
        String top = ranked(true, 1).get(0);
        ExpandableListView list = panel.groupListView;
        // The first child of group 2 is the top gainer.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        assertEquals(top, texts(row).get(0).getText().toString());
        list.performItemClick(row, flat, 0);
        settle();
        assertTrue(page() instanceof StockDetailView);
        State.Security s = server.state().securities().stream().filter(x -> x.name.equals(top)).findFirst().get();
        // The detail page starts with the name, two spaces and the code, followed by the last
        // price formatted by Money.fmt.
        assertTrue(screen(), screen().startsWith(top + "  " + s.code + "|" + Money.fmt(s.last) + "|"));
    }
}
