/*
 * TztWebView calls StartPageProgress on page start and StopPageProgress on finish.
 */
package com.zalravel.android.simple.tool.web;

/** 网页加载进度 */
public interface TztWebViewProgressListener {
    void StartPageProgress();

    void StartProgress();

    void StopPageProgress();

    void StopProgress();
}
