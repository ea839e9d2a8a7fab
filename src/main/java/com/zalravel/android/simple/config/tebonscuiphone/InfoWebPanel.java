/*
 * Page that shows a stock information web page for the current stock inside one full-page web
 * view. The constructor records the page type and builds the layout, which creates the web view,
 * attaches the progress and URL listeners, and loads the page once. Back presses walk the web
 * history before the page detaches.
 */
package com.zalravel.android.simple.config.tebonscuiphone;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.PhoneViewGroup;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.FormBase;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.frame.MainFrameView;
import com.zalravel.android.simple.frame.SubFrameView;
import com.zalravel.android.simple.tool.web.TztWebView;
import com.zalravel.android.simple.tool.web.TztWebViewClientUrlDealListener;
import com.zalravel.android.simple.tool.web.TztWebViewProgressListener;
import com.zalravel.android.simple.layout.ListPageView;

public class InfoWebPanel extends BasePage {
    private TztWebView webView;

    /**
     * Field initializers run after super(...) and before buildLayout in the constructor body, so
     * both listeners exist when buildLayout attaches them.
     */
    private TztWebViewClientUrlDealListener urlDealListener = new InfoUrlDealListener(this);

    private TztWebViewProgressListener progressListener = new InfoProgressListener(this);

    public InfoWebPanel(Context context, View oldView, int type, PageCallback ac) {
        super(context, oldView, ac, type, false);
        businessKind.kind = type;
        buildLayout();
    }

    @Override
    public void loadPage(boolean isRef) {
        String url;
        // Host refresh runs on every call, refresh or not. It happens only when the current view
        // is one of the listed frame, menu or list views, or when it matches the configured
        // matcher.
        if (AppContext.isRefreshEnabled() && responseParser.getViewGroup(hostContext) != null) {
            PhoneViewGroup vp = responseParser.getViewGroup(hostContext);
            if (vp.currentView instanceof MainFrameView || vp.currentView instanceof SubFrameView || vp.currentView instanceof MenuPageView || vp.currentView instanceof ListPageView || (AppContext.config.getViewMatcher() != null && AppContext.config.getViewMatcher().matches(vp))) {
                AppContext.refreshHost(hostContext);
            }
        }
        // Refreshes stop here; only an initial load builds and loads the URL. For example,
        // stockCode 600000 gives webServer + /info/index.htm?stockcode=600000.
        if (!isRef) {
            url = responseParser.webServer + "/info/index.htm?stockcode=%s";
            String code = "";
            boolean isIndexOrSector = responseParser.isIndexType(FormBase.stockType) || responseParser.isSectorType(FormBase.stockType);
            // Index and sector stocks all load the fixed code 1A0001 instead of their own code.
            if (isIndexOrSector) {
                code = "1A0001";
            } else {
                code = FormBase.stockCode;
            }
            url = String.format(url, code);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDetach() {
        // Each back press pops one web history entry. The page detaches only once there is nothing
        // left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onDetach();
        }
    }

    @Override
    public void buildLayout() {
        // Clearing first means a repeated call replaces the web view with a new one and loads the
        // page again, rather than stacking a second view.
        this.removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        webView = new TztWebView(this.getContext());
        webView.setWebServer(responseParser.webServer);
        webView.setLayoutParams(new LinearLayout.LayoutParams(getPageWidth(), getPageHeight()));
        webView.setTztWebViewProgressListener(progressListener);
        webView.setTztWebViewClientUrlDealListener(urlDealListener);
        this.addView(webView);
        loadPage(false);
    }
}
