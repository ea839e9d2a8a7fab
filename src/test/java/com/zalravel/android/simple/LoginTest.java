/*
 * Drives the login screens through AppTestBase's helpers and checks the session flags and accounts
 * that login leaves in AppContext's static fields. Each test reads those fields right after its
 * steps, so the order of steps matters: a later login in the same test replaces what an earlier
 * one set. The cases cover both sessions succeeding, a rejected password, a client without a
 * margin account, a credit-only login on 4020, a second client ending the credit session, and the
 * account-opening button.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.StartActivity;
import com.zalravel.tebonkh.android.app.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {
    @Test
    public void loginPadsTheAccountAndLogsInBothAccounts() throws Exception {
        login("12345", "123456");
        assertTrue(AppContext.tradeLoggedIn);
        // The typed account is left-padded with zeros to twelve digits, so "12345" becomes
        // "000000012345".
        assertEquals("000000012345", AppContext.tradeAccount.account);
        // 后台的信用账号登录(104)随后成功
        assertTrue(AppContext.rzrqLoggedIn);
        assertFalse(AppContext.creditUser.token.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("12345", "000000");
        assertFalse(AppContext.tradeLoggedIn);
        assertTrue(dialogText(), dialogText().contains("密码错误"));
    }

    @Test
    public void clientWithoutMarginAccountGetsAccountStateZero() throws Exception {
        login("23456", "654321");
        assertTrue(AppContext.tradeLoggedIn);
        assertFalse(AppContext.rzrqLoggedIn);
        // Only the ordinary trade login holds for this client, and accountState is 0.
        assertEquals(0, AppContext.accountState);
    }

    @Test
    public void marginLoginOn4020() throws Exception {
        open(4020);
        assertEquals("融资融券登录", activity.getTitle().toString());
        type(com.tebonsc.R.id.tzt_login_account, "34567");
        type(com.tebonsc.R.id.tzt_login_password, "666666");
        click("登录");
        assertTrue(AppContext.rzrqLoggedIn);
        assertEquals("000000034567", AppContext.creditUser.account);
        // A login on 4020 sets only the credit session, and the ordinary trade session stays
        // logged out.
        assertFalse(AppContext.tradeLoggedIn);
    }

    @Test
    public void anotherClientsLoginEndsTheCreditSession() throws Exception {
        login("12345", "123456");
        login("23456", "654321");
        // Logging in as 23456 drops the credit session that 12345's login opened.
        assertFalse(AppContext.rzrqLoggedIn);
        open(4030);
        assertTrue(dialogText(), dialogText().contains("请先登录"));
        // 4020 上另一客户的信用登录: 被拒时不改会话, 成功后是该客户的信用账号
        login("12345", "123456");
        open(4020);
        type(com.tebonsc.R.id.tzt_login_account, "34567");
        type(com.tebonsc.R.id.tzt_login_password, "000000");
        click("登录");
        // The wrong password for 34567 is refused, so the credit account is still the one from
        // 12345's login.
        assertEquals("000000012345", AppContext.creditUser.account);
        type(com.tebonsc.R.id.tzt_login_password, "666666");
        click("登录");
        assertEquals("000000034567", AppContext.creditUser.account);
    }

    @Test
    public void openAccountButtonStartsTheAccountOpening() throws Exception {
        open(2050);
        click("开户");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The button starts MainActivity, and the test builds that activity from the captured
        // intent to look at its title.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // 开户模块的替身, 不是本应用的启动界面
        Activity opening = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(opening instanceof StartActivity);
        assertEquals("开户", opening.getTitle().toString());
    }
}
