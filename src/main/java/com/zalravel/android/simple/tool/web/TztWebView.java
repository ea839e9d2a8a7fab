/*
 * WebView that installs its own WebViewClient: page start and finish are reported to the progress
 * listener, and each URL load is first offered to the URL listener. The web server string is
 * stored for callers and is never null. goBack records in a static flag that history stepped back.
 */
package com.zalravel.android.simple.tool.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/** 网页控件: 加载进度和网页里的本地动作交给监听者 */
public class TztWebView extends WebView {
    /** 返回键时网页在历史里后退了一步(页面保留) */
    public static boolean steppedBack;

    private String webServer = "";
    private TztWebViewProgressListener progressListener;
    private TztWebViewClientUrlDealListener urlDealListener;

    public TztWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; with no listener
                // every URL loads normally, and each call gets a new empty map.
                return urlDealListener != null && urlDealListener.OnLoadingUrl(url, new HashMap<>());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressListener != null) progressListener.StartPageProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressListener != null) progressListener.StopPageProgress();
            }
        });
    }

    public void setWebServer(String server) {
        // Null is stored as an empty string, so getWebServer never returns null.
        webServer = server == null ? "" : server;
    }

    public String getWebServer() {
        return webServer;
    }

    public void setTztWebViewProgressListener(TztWebViewProgressListener listener) {
        progressListener = listener;
    }

    public void setTztWebViewClientUrlDealListener(TztWebViewClientUrlDealListener listener) {
        urlDealListener = listener;
    }

    @Override
    public void goBack() {
        // The flag is static, shared by all instances, and this class only ever sets it to true.
        steppedBack = true;
        super.goBack();
    }
}
