/*
 * Tests the fund plan pages through the UI against the server's plan records for client
 * 000000012345. choose opens the spinner beside a label, returns the listed items and picks one,
 * and plans reads a copy of the server's plan list. The tests cover registering with a count-based
 * expiry, changing an amount, cancelling a plan and refusing an amount under the fund minimum.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.FundActions;

/** 基金定投: 登记(2604), 修改(2605), 销户(2606); 客户已有协议1: 519066, 500元, 截止日期20301231, 每月15日 */
public class FundPlanTest extends AppTestBase {
    private List<FundActions.Plan> plans() {
        synchronized (server.state()) {
            // The list is copied while locked, so later server changes do not alter what the test
            // reads.
            return new ArrayList<>(server.state().funds.plansOf("000000012345"));
        }
    }

    /** 点开标签右边的下拉框, 选第 index 项; 返回列出的各项 */
    private List<String> choose(String label, int index) throws Exception {
        // The spinner is taken as the second child of the label's parent row.
        Spinner spinner = (Spinner) ((ViewGroup) text(label).getParent()).getChildAt(1);
        // Clicking opens a dialog listing the choices, which items and pick then read as the
        // latest AlertDialog.
        spinner.performClick();
        List<String> items = items();
        pick(index);
        return items;
    }

    @Test
    public void openedPlanIsInThePlanList() throws Exception {
        login("12345", "123456");
        open(2604);
        edit("输入基金代码").setText("110022");
        settle();
        assertTrue(screen(), screen().contains("基金名称|易方达消费行业|基金净值|3.4560|最低金额|10.00|"));
        edit("输入定投金额").setText("300");
        // the expiry-type picker shows only the field of the chosen type
        assertEquals(List.of("截止日期", "成功金额", "成功次数"), choose("期满类型", 2));
        assertTrue(screen(), screen().contains("|期满类型|成功次数|成功次数|扣款日期|"));
        edit("输入成功次数").setText("12");
        // Item 4 of the deduction-day list shows up as day 5 in the confirmation.
        choose("扣款日期", 4);
        click("确定");
        assertTrue(dialogText(), dialogText().contains("成功次数:12"));
        assertTrue(dialogText(), dialogText().contains("扣款日期:5"));
        ok();
        assertEquals("定投登记成功,协议号:2", dialogText());
        // The new plan comes second, after the client's existing plan 1.
        FundActions.Plan plan = plans().get(1);
        assertEquals("110022", plan.code);
        // Amounts are stored in hundredths: 300 becomes 30000.
        assertEquals(30000, plan.amount);
        // Type 2 matches index 2 picked from the expiry list, the count-based choice.
        assertEquals(2, plan.type);
        assertEquals("12", plan.param);
        assertEquals(5, plan.day);

        // the 553 list on 2605 offers it; picking it fills the form with its own expiry
        open(2605);
        // Picking item 1, the new plan, fills the form from its stored values.
        assertEquals(List.of("519066", "110022"), choose("基金代码", 1));
        assertTrue(screen(), screen().contains("基金名称|易方达消费行业|基金净值|3.4560|最低金额|10.00|定投金额|300.00"
                + "|期满类型|成功次数|成功次数|12|扣款日期|每月05日|"));
    }

    @Test
    public void modifyingAPlanChangesItsAmount() throws Exception {
        login("12345", "123456");
        open(2605);
        assertTrue(screen(), screen().contains("|519066|基金名称|汇添富蓝筹稳健|"));
        edit("输入定投金额").setText("800");
        click("确定");
        assertTrue(dialogText(), dialogText().contains("定投金额:800"));
        assertTrue(dialogText(), dialogText().contains("截止日期:20301231"));
        ok();
        assertEquals("定投修改成功,协议号:1", dialogText());
        FundActions.Plan plan = plans().get(0);
        assertEquals(80000, plan.amount);
        // Changing only the amount keeps the plan's expiry date and day 15.
        assertEquals("20301231", plan.param);
        assertEquals(15, plan.day);
        // confirming the result asks for the list again: the form shows the new amount
        ok();
        assertTrue(screen(), screen().contains("|定投金额|800.00|"));
    }

    @Test
    public void cancellingAPlanRemovesIt() throws Exception {
        login("12345", "123456");
        open(2606);
        assertTrue(screen(), screen().contains("|519066|基金名称|汇添富蓝筹稳健|"));
        // On the cancel page the amount field is disabled.
        assertFalse(edit("输入定投金额").isEnabled());
        click("确定");
        // the confirmation names the plan's expiry
        assertTrue(dialogText(), dialogText().contains("期满类型:截止日期"));
        assertTrue(dialogText(), dialogText().contains("截止日期:20301231"));
        ok();
        assertEquals("定投销户成功,协议号:1", dialogText());
        // The client's only plan is gone after cancelling.
        assertTrue(plans().isEmpty());
        ok();
        // Closing the result reloads the list, which no longer offers 519066.
        assertFalse(screen(), screen().contains("519066"));
    }

    @Test
    public void amountBelowTheFundsMinimumIsRefused() throws Exception {
        login("12345", "123456");
        open(2604);
        edit("输入基金代码").setText("519066");
        settle();
        assertTrue(screen(), screen().contains("|最低金额|100.00|"));
        edit("输入定投金额").setText("50");
        click("确定");
        ok();
        // The refusal comes after confirming, and the plan count stays at 1.
        assertEquals("定投金额不能低于最低申购金额100.00元", dialogText());
        assertEquals(1, plans().size());
    }
}
