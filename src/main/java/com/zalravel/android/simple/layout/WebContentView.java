/*
 * Hosts one TztWebView in a WebFrame and routes its events. URLs that begin with "action:" are
 * parsed into a page number and parameters and sent, in order of preference, to the enclosing
 * TitleFramePage, the host view group, or openPage. Relative URLs are resolved against
 * ResponseParser.webServer, back steps through web history before leaving, and the page's title is
 * passed up to the frame.
 */
package com.zalravel.android.simple.layout;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.IPageCallback;
import com.zalravel.android.simple.layout.frame.title.TitleFramePage;
import com.zalravel.android.simple.tool.Logger;
import com.zalravel.android.simple.tool.web.TztWebView;
import com.zalravel.android.simple.tool.web.TztWebViewClientUrlDealListener;
import com.zalravel.android.simple.tool.web.TztWebViewProgressListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页内容页面(标题框架的内容): webView 是装网页的容器, getCurWebView() 为当前网页. 缺省载入资讯
 * 服务器(设置 webServer)上的 /page/页面号.htm. 网页里 "action:动作号?键=值&..." 的链接是本地动作:
 * 在标题框架里交给框架的 handleAction, 否则打开那个页面.
 */
public class WebContentView extends BasePage implements TztWebViewClientUrlDealListener, TztWebViewProgressListener {
    private static final String TAG = "WebContentView";
    /** 本地动作链接的开头 */
    public static final String ACTION_PREFIX = "action:";

    public WebFrame webView;
    /** 所在的标题框架(不在框架里为 null) */
    public TitleFramePage frame;

    public WebContentView(Context context, View parent, IPageCallback callback, int pageId) {
        super(context, parent, callback, pageId, false);
        // The page loads as soon as it is constructed; page 1206 opens webServer +
        // "/page/1206.htm".
        buildLayout();
    }

    @Override
    public void buildLayout() {
        removeAllViews();
        webView = new WebFrame(getContext(), this);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadPageUrl("/page/" + getPageId() + ".htm");
    }

    /** 载入网址: "/" 开头的是资讯服务器上的地址, "javascript:" 在当前网页里执行 */
    public void loadPageUrl(String url) {
        if (AppResources.isEmpty(url)) {
            return;
        }
        if (url.startsWith("/")) {
            // Only paths starting with "/" get the server prefix; "http..." and "javascript:" URLs
            // pass through unchanged, and an empty url does nothing.
            url = ResponseParser.webServer + url;
        }
        webView.getCurWebView().loadUrl(url);
    }

    /** 返回: 网页有历史时在网页里后退 */
    @Override
    public void onDetach() {
        // One back press per history entry; super.onDetach() runs only once the history is used
        // up.
        if (webView.getCurWebView().canGoBack()) {
            webView.getCurWebView().goBack();
        } else {
            super.onDetach();
        }
    }

    @Override
    public void onRefreshChanged(boolean timer) {
        webView.reload();
    }

    // ---- 网页的本地动作 ----

    /** "action:1191?url=...&title=..." → 动作号和参数 */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public boolean OnLoadingUrl(String url, Map map) {
        // Returns false for null or any other URL, so only action links are handled here.
        if (url == null || !url.startsWith(ACTION_PREFIX)) {
            return false;
        }
        String rest = url.substring(ACTION_PREFIX.length());
        int q = rest.indexOf('?');
        // The number is everything before '?', or the whole rest when there is no '?'.
        int type = AppResources.parseInt(q < 0 ? rest : rest.substring(0, q));
        // A supplied map is filled in place; otherwise a new one is used.
        Map params = map == null ? new HashMap<String, String>() : map;
        if (q >= 0) {
            for (String pair : rest.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty key are skipped. For
                // "action:1191?url=a%2Fb&title=x" this gives type 1191 and params {url=a/b,
                // title=x}, and "a/b" is passed on as the url.
                if (eq > 0) {
                    params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
                }
            }
        }
        Logger.debug(TAG, "action " + type + " " + params);
        return OnActionPageType(type, (String) params.get("url"), params);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean OnActionPageType(int type, String url, Map map) {
        // A type of 0 or below is refused with false; any positive type counts as handled, even if
        // the receiver ignores it.
        if (type <= 0) {
            return false;
        }
        if (frame != null) {
            frame.onWebAction(this, type, url, map);
        } else if (ResponseParser.getViewGroup(hostContext) != null) {
            ResponseParser.getViewGroup(hostContext).handlePageAction(this, type, url);
        } else {
            openPage(type, true);
        }
        return true;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean OnActionCall(String tel, Map map) {
        return false;
    }

    @Override
    public boolean OnActionStock(String stkcode, String stkname) {
        return false;
    }

    @Override
    public boolean OnFinishCurrentView() {
        return false;
    }

    @Override
    public boolean OnReturenBack() {
        // true tells the caller the back step was taken inside the page.
        if (webView.getCurWebView().canGoBack()) {
            webView.getCurWebView().goBack();
            return true;
        }
        return false;
    }

    // ---- 进度: 网页自己显示, 不弹等待框 ----

    @Override
    public void StartPageProgress() {
    }

    @Override
    public void StartProgress() {
    }

    @Override
    public void StopPageProgress() {
    }

    @Override
    public void StopProgress() {
    }

    /** 装网页的容器 */
    public static class WebFrame extends FrameLayout {
        private final TztWebView web;

        WebFrame(Context context, final WebContentView owner) {
            super(context);
            // One web view per frame, so getCurWebView() always returns this same instance.
            web = new TztWebView(context);
            // The server is read once here; a later change to ResponseParser.webServer reaches
            // loadPageUrl but not this setting.
            web.setWebServer(ResponseParser.webServer);
            web.getSettings().setJavaScriptEnabled(true);
            web.setTztWebViewProgressListener(owner);
            web.setTztWebViewClientUrlDealListener(owner);
            web.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // frame is set by TitleFramePage.switchContent; outside a frame the title is
                    // dropped.
                    if (owner.frame != null) {
                        owner.frame.setContentTitle(title);
                    }
                }
            });
            addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        /** 当前网页 */
        public TztWebView getCurWebView() {
            return web;
        }

        public void reload() {
            web.reload();
        }
    }
}
