package com.zalravel.android.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.config.tebonscuiphone.InfoWebPanel;
import com.zalravel.android.simple.config.tebonscuiphone.MenuPageView;
import com.zalravel.android.simple.config.tebonscuiphone.TitleBarLayout;
import com.zalravel.android.simple.layout.QuotePanelView;
import com.zalravel.android.simple.layout.WebContentView;
import com.zalravel.android.simple.layout.hkstocktong.HotStockView;
import com.zalravel.android.simple.layout.hkstocktong.StockDetailView;
import com.zalravel.android.simple.layout.page.HkIndexView;
import com.zalravel.android.simple.layout.page.IndexListView;
import com.zalravel.android.simple.tool.web.TztWebView;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.WebStandIn;

/** 标题框架(1131): 市场/自选股标签, 查询(1107), 编辑自选股(1518), 资讯网页(1039) */
public class TitleFrameTest extends AppTestBase {

    private TitleBarLayout frame() {
        // Asserting the type first turns a wrong page into a failed assertion rather than a
        // ClassCastException.
        assertTrue(page() instanceof TitleBarLayout);
        return (TitleBarLayout) page();
    }

    /** 在查询页输入 text, 点结果中的 row 那一行 */
    private void search(String text, String row) throws Exception {
        assertTrue(page() instanceof QuotePanelView);
        edit("输入股票代码或名称").setText(text);
        settle();
        ((View) text(row).getParent()).performClick();
        settle();
    }

    @Test
    public void tabsSwitchBetweenMarketAndWatchList() throws Exception {
        open(1131);
        assertTrue(frame().contentView instanceof IndexListView);
        assertTrue(screen(), screen().startsWith("市场|自选股|上海|上证指数\n1A0001|3051.23|"));
        assertTrue(screen().contains("|香港|恒生指数\nHSI|"));
        click("自选股");
        assertTrue(frame().contentView instanceof HkIndexView);
        assertTrue(screen(), screen().contains("还没有自选股"));
        click("市场");
        assertTrue(frame().contentView instanceof IndexListView);
        assertFalse(screen().contains("还没有自选股"));
    }

    @Test
    public void backToTheFrameGivesTheWindowItsTitleAgain() throws Exception {
        open(1131);
        open(50524);
        assertEquals("国债逆回购", activity.getTitle().toString());
        activity.onBackPressed();
        // Opening 50524 over the frame retitles the window, and back must put the frame's 证券交易
        // title back.
        assertEquals("证券交易", activity.getTitle().toString());
    }

    @Test
    public void searchFindsAStockByPartOfItsCodeAndOpensIt() throws Exception {
        open(1131);
        frame().searchButton.performClick();
        settle();
        // A partial code matches: 0036 finds 600036, listed as the name, two spaces, then the
        // code.
        search("0036", "招商银行  600036");
        assertTrue(page() instanceof StockDetailView);
        assertTrue(screen(), screen().startsWith("招商银行  600036|33.45|"));
    }

    @Test
    public void stockAddedOnTheEditPageShowsOnTheWatchList() throws Exception {
        open(1131);
        click("自选股");
        click("编辑自选股");
        assertTrue(page() instanceof MenuPageView);
        click("添加");
        edit("输入股票代码或名称").setText("茅台");
        settle();
        click("+自选");
        activity.onBackPressed();
        settle();
        // Back from the add page leaves MenuPageView showing the new stock with its 删除 button; a
        // second back reaches the watch-list tab.
        assertTrue(page() instanceof MenuPageView);
        assertTrue(screen(), screen().contains("贵州茅台  600519|删除|"));
        activity.onBackPressed();
        settle();
        assertTrue(frame().contentView instanceof HkIndexView);
        // The tab now lists 600519 with its quote figures, so the add reached both the edit list
        // and the watch list.
        assertTrue(screen(), screen().contains("贵州茅台\n600519|1688.00|12.50|0.75%|"));
    }

    @Test
    public void infoPageLoadsFromTheWebServerSetting() throws Exception {
        WebStandIn web = WebStandIn.start(WebStandIn.DEFAULT_PORT, server.state());
        try {
            open(1107);
            search("600036", "招商银行  600036");
            open(1039);
            assertTrue(page() instanceof InfoWebPanel);
            TztWebView view = (TztWebView) ((InfoWebPanel) page()).getChildAt(0);
            String url = view.getUrl();
            assertTrue(url, url.startsWith(activity.getString(com.tebonsc.R.string.webServer) + "/"));
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("招商银行 (600036)"));
            }
            // 网页里点了链接: 返回先在网页里后退
            shadowOf(view).pushEntryToHistory(url);
            // Two history entries let the web view go back once. The first back steps from
            // 1035.htm to the stock page and keeps the panel; the second back leaves the panel for
            // the stock detail page.
            shadowOf(view).pushEntryToHistory(activity.getString(com.tebonsc.R.string.webServer) + "/page/1035.htm");
            activity.onBackPressed();
            assertTrue(page() instanceof InfoWebPanel);
            assertEquals(url, view.getUrl());
            activity.onBackPressed();
            settle();
            assertTrue(page() instanceof StockDetailView);
        } finally {
            web.stop();
        }
    }

    /** 网页里点 action 链接 */
    private void link(TztWebView web, String url) throws Exception {
        // Calls the web view client directly; true means the client handled the action: URL itself
        // instead of letting the view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        settle();
    }

    /** 网页里的本地动作: 1191 沪深A股, 10090 先登录再载入网页, 4000 没有信用账户时提示, 2128 退出登录 */
    @Test
    public void webLinksRunTheFrameActions() throws Exception {
        open(1035);
        assertEquals("行情|", screen());
        TztWebView web = ((WebContentView) frame().contentView).webView.getCurWebView();
        link(web, "action:1191");
        assertTrue(page() instanceof HotStockView);
        assertTrue(screen(), screen().startsWith("沪深A股|"));
        activity.onBackPressed();
        // The url parameter is URL-encoded; after login the web view loads it decoded, under the
        // webServer root, as /page/account.htm.
        link(web, "action:10090?url=%2Fpage%2Faccount.htm");
        type(com.tebonsc.R.id.tzt_login_account, "23456");
        type(com.tebonsc.R.id.tzt_login_password, "654321");
        click("登录");
        assertTrue(page() instanceof TitleBarLayout);
        assertEquals(activity.getString(com.tebonsc.R.string.webServer) + "/page/account.htm", web.getUrl());
        link(web, "action:4000");
        assertEquals("请开通融资融券业务", dialogText());
        ok();
        // Title and content are passed URL-encoded; the dialog shows the decoded content, and
        // confirming it ends the trade login.
        link(web, "action:2128?title=" + Uri.encode("退出") + "&content=" + Uri.encode("确定要退出登录吗?"));
        assertEquals("确定要退出登录吗?", dialogText());
        ok();
        assertFalse(AppContext.tradeLoggedIn);
    }
}
