/*
 * Reuses the after-hours split/merge page for the intraday pages: 4252 maps to 4652 and any other
 * id to 4653, then the real page id is restored.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.view.View;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.config.tebonscuiphone.FundSplitMergeView;

/**
 * 分级基金盘中分拆(4252)、合并(4253): 与盘后分拆(4652)、合并(4653)同一个表单和同一组功能号(150 股东号,
 * 6001 可用数量, 633 分拆, 632 合并), 只是标题不同.
 */
public class GradedFundView extends FundSplitMergeView {
    public GradedFundView(Activity activity, View view, int pageId, PageCallback callback) {
        // kindOf runs as a super argument, so PARAM_TITLE is set before the superclass constructor
        // starts.
        super(activity, view, kindOf(pageId), callback);
        pageInfo.pageId = pageId;
    }

    /** 盘后页面的业务类别; 标题经 PARAM_TITLE 交给 initTitle */
    private static int kindOf(int pageId) {
        // Any id other than 4252 counts as merge, for both the title and the kind.
        AppResources.setParam("PARAM_TITLE", pageId == 4252 ? "分级基金盘中分拆" : "分级基金盘中合并");
        return pageId == 4252 ? 4652 : 4653;
    }
}
