/*
 * Shows the details of one fund. The code is read once from PARAM_JIJIN_CHAXUNDAIMA at
 * construction, and rebuildView lays out the page and writes that code. loadData sends request
 * 145, whose parameters come from buildRequest. onDataReceived looks for the grid row whose code
 * column equals the code and fills six fields from columns named by the reply's index keys.
 */
package com.zalravel.android.simple.layout;

import android.content.Context;
import android.view.View;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.RequestPacket;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;

/**
 * 基金信息(2525): 显示 PARAM_JIJIN_CHAXUNDAIMA 所指的基金(145 基金明细): 代码、名称、净值、最低申购金额、
 * 基金公司、状态、交易市场.
 */
public class FundInfoView extends BasePage {
    /**
     * Fixed for the life of the page, so showing another fund needs a new instance.
     */
    private final String fundCode;

    public FundInfoView(Context context, View parent, int pageId, PageCallback callback) {
        super(context, parent, callback, pageId, true);
        fundCode = AppResources.getParam("PARAM_JIJIN_CHAXUNDAIMA", true);
        pageInfo.title = AppResources.getParam("PARAM_TITLE", true);
        // A missing title, or the generic "基金代码", falls back to "基金信息".
        if (AppResources.isEmpty(pageInfo.title) || pageInfo.title.equals("基金代码")) {
            pageInfo.title = "基金信息";
        }
    }

    @Override
    public void rebuildView() {
        removeAllViews();
        if (!AppContext.config.hideTitle) {
            addView(createTitleView(pageInfo.title));
        }
        FundHelper.loadLayout(this, "", pageInfo.pageId, null);
        FundHelper.setText(this, "fundinfo_code", fundCode);
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (active) {
            setTitle(pageInfo.title, "", "");
        }
    }

    @Override
    public void loadData(boolean showLoading) {
        // Codes that are not exactly 6 characters long send no request.
        if (fundCode.length() != 6) {
            showMessage(941, "提示信息", "请输入6位基金代码", 1);
            return;
        }
        new RequestPacket(145, 1, this).send();
    }

    @Override
    public byte[] buildRequest(RequestPacket packet) {
        // Clearing first keeps parameters from an earlier use of the packet out of this request.
        packet.clearParams();
        packet.setParam("StartPos", "0");
        // Asks for at most 100 rows, starting at position 0.
        packet.setParam("MaxCount", "100");
        packet.setParam("FUNDCODE", fundCode);
        return null;
    }

    @Override
    public void onDataReceived(RequestPacket packet) {
        RequestPacket.ReplyData data = packet.response;
        String[][] grid = RequestPacket.parseGrid(data.getString("Grid"), 0);
        // Defaults to column 0 when the reply has no JJDMIndex.
        int codeColumn = data.getInt("JJDMIndex", 0);
        String[] tags = { "fundinfo_name", "fundinfo_jingzhi", "fundinfo_minmoney", "fundinfo_company", "fundinfo_state",
                "fundinfo_market" };
        String[] keys = { "JJMCIndex", "PriceIndex", "propriceindex", "JJGSMCIndex", "JJZTIndex", "MarketIndex" };
        // 第0行为表头
        for (int i = 1; i < grid.length; i++) {
            // The length check skips rows too short to hold the code column.
            if (codeColumn < grid[i].length && grid[i][codeColumn].equals(fundCode)) {
                for (int k = 0; k < tags.length; k++) {
                    // A missing index key gives -1, so that field is set to "" instead of keeping
                    // an old value.
                    int column = data.getInt(keys[k], -1);
                    FundHelper.setText(this, tags[k], column >= 0 && column < grid[i].length ? grid[i][column] : "");
                }
                return;
            }
        }
        // Reached when no row matches, including when the grid has only a header or nothing at
        // all.
        showMessage(941, "提示信息", "查无此基金:" + fundCode, 1);
    }
}
