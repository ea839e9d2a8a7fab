/*
 * Base for Robolectric tests: before each test it starts the test server on its default port and
 * builds StartActivity, and after each test it stops the server. Helpers find views by text or
 * hint by walking the whole view tree, click them, and read or drive the latest AlertDialog. Each
 * helper that can cause a request ends with settle, which runs the main looper until RequestPacket
 * reports nothing pending, so assertions see the finished screen.
 */
package com.zalravel.android.simple;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.app.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** 启动应用和替身服务器; 在屏幕上找字、点按、等应答 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected StartActivity activity;

    @Before
    public void startApp() throws Exception {
        // The server is started before the activity, because settle then waits for replies to
        // requests made during setup.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 处理主线程的消息, 直到没有等待中的应答 */
    protected void settle() throws InterruptedException {
        // Waits at most ten seconds of wall time: each pass runs queued main-thread work, returns
        // once nothing is pending, else sleeps 5 ms so replies can arrive.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (RequestPacket.pending() == 0) {
                return;
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        // Reaching the deadline with requests still pending fails the test.
        fail("no reply from the stand-in server");
    }

    protected View page() {
        return activity.viewGroup.currentView;
    }

    protected void open(int pageId) throws InterruptedException {
        activity.viewGroup.openPage(pageId, true);
        settle();
    }

    /** 屏幕上文字为 text 的控件(第一个) */
    protected TextView text(String text) {
        // The search is depth-first in child order, so when two views show the same text the
        // earlier one wins; hidden views are searched too.
        for (TextView v : texts(activity.viewGroup)) {
            if (text.contentEquals(v.getText())) {
                return v;
            }
        }
        // fail throws, so the return below is never reached.
        fail("no view shows " + text + " in " + screen());
        return null;
    }

    protected void click(String text) throws InterruptedException {
        text(text).performClick();
        settle();
    }

    /** 屏幕上所有文字, 以 | 分隔 */
    protected String screen() {
        StringBuilder sb = new StringBuilder();
        for (TextView v : texts(activity.viewGroup)) {
            // Only shown views with non-empty text are listed, each followed by '|', so tests can
            // match runs such as "label|value|".
            if (v.getText().length() > 0 && v.isShown()) sb.append(v.getText()).append('|');
        }
        return sb.toString();
    }

    protected static List<TextView> texts(View root) {
        List<TextView> list = new ArrayList<>();
        // A TextView is treated as a leaf; buttons and edit fields extend TextView and are found
        // the same way.
        if (root instanceof TextView) {
            list.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return list;
    }

    protected void type(int viewId, String text) {
        // Looks the id up in the current page only, unlike the text and hint helpers, which search
        // the whole view group.
        EditText edit = page().findViewById(viewId);
        assertNotNull(edit);
        // Sets the text without settling; any request it triggers is waited for by the next helper
        // that settles.
        edit.setText(text);
    }

    /** 最近的提示框的文字 */
    protected String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** 提示文字为 hint 的输入框 */
    protected EditText edit(String hint) {
        for (TextView v : texts(activity.viewGroup)) {
            // Unlike clickHint, this does not require the field to be shown.
            if (v instanceof EditText && v.getHint() != null && hint.contentEquals(v.getHint())) {
                return (EditText) v;
            }
        }
        fail("no input " + hint + " in " + screen());
        return null;
    }

    /** 点提示文字为 hint 的控件 */
    protected void clickHint(String hint) throws InterruptedException {
        for (TextView v : texts(activity.viewGroup)) {
            if (v.isShown() && v.getHint() != null && hint.contentEquals(v.getHint())) {
                v.performClick();
                settle();
                return;
            }
        }
        fail("no view with hint " + hint);
    }

    /** 点最近的提示框的"确定" */
    protected void ok() throws InterruptedException {
        // Clicks the positive button of the latest dialog; tests use it both to confirm orders and
        // to close result dialogs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** 选最近的列表框的第 index 项 */
    protected void pick(int index) throws InterruptedException {
        // Clicks the item through the shadow dialog, then settles for any request that the choice
        // sends.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    /** 最近的列表框的各项 */
    protected List<String> items() {
        List<String> list = new ArrayList<>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            list.add(item.toString());
        }
        return list;
    }

    /** 以客户号和密码在交易登录页(2050)登录 */
    protected void login(String account, String password) throws InterruptedException {
        open(2050);
        // Account and password are filled by their resource ids on the login page.
        type(com.tebonsc.R.id.tzt_login_account, account);
        type(com.tebonsc.R.id.tzt_login_password, password);
        click("登录");
    }
}
