/*
 * Callbacks for native actions requested from a page; TztWebView itself calls only OnLoadingUrl,
 * whose true return stops the load.
 */
package com.zalravel.android.simple.tool.web;

import java.util.Map;

/** 网页请求的本地动作 */
@SuppressWarnings("rawtypes")
public interface TztWebViewClientUrlDealListener {
    boolean OnActionCall(String tel, Map map);

    boolean OnActionPageType(int type, String url, Map map);

    boolean OnActionStock(String stkcode, String stkname);

    boolean OnFinishCurrentView();

    boolean OnLoadingUrl(String url, Map map);

    boolean OnReturenBack();
}
