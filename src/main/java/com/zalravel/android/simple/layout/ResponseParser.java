/*
 * UI helper shared through one instance and also used statically. It holds text sizes and titles
 * and converts dp to pixels using the display density of AppContext.context. It also hides the
 * keyboard, reports login state through AppContext, finds the page group under the activity's
 * content view, and reads values from grids and key=value text. instance() reloads webServer from
 * settings on every call.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.app.PadViewGroup;
import com.zalravel.android.simple.app.PhoneViewGroup;
import com.zalravel.android.simple.app.RequestPacket;

/**
 * 界面辅助: 尺寸换算、字号、提示标题、软键盘、登录状态. 页面的 app/uiHelper/responseParser/parser
 * 都是这一个对象, 也可以静态使用.
 */
public class ResponseParser {
    private static final ResponseParser INSTANCE = new ResponseParser();

    /** 字号(sp) */
    public static float textSize = 16, smallTextSize = 14, valueTextSize = 16;
    public static int labelTextSize = 16, fontSize = 16;
    /**
     * Computed when the class loads; if there is no context yet, density 1 is used and the height
     * is 44 px.
     */
    public static int rowHeight = dip(44);
    public static String alertTitle = "提示", tipTitle = "提示", errorTitle = "错误", titleText = "";
    /** 资讯网页服务器(设置资源 webServer) */
    public static String webServer = "";
    public static boolean accountChanged;
    public static PopupWindow popupHelper;

    /**
     * Each call reloads webServer from the settings when settings exist.
     */
    public static ResponseParser instance() {
        if (AppContext.settings != null) {
            webServer = AppContext.settings.getValue("webServer", 0);
        }
        return INSTANCE;
    }

    public static int dip(int dp) {
        Context context = AppContext.context;
        float density = context == null ? 1 : context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        return (int) (dp * density + 0.5f);
    }

    public static int scale(int dp) {
        return dip(dp);
    }

    public static int toPixels(int dp) {
        return dip(dp);
    }

    public static void hideKeyboard() {
        Activity activity = AppContext.activity;
        View focus = activity == null ? null : activity.getCurrentFocus();
        // Only hides the keyboard when some view has focus, since its window token is needed.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput() {
        hideKeyboard();
    }

    public static boolean isDarkTheme() {
        return false;
    }

    public static boolean isResponseValid(RequestPacket packet) {
        // Any non-negative error code counts as a valid response.
        return packet.errorCode >= 0;
    }

    public static boolean isNotLoggedIn() {
        return !AppContext.tradeLoggedIn;
    }

    public static void clearAccountData() {
        AppContext.clearLogin();
    }

    public static void resetMainAccount(Object host) {
        accountChanged = false;
    }

    /** 指数的市场类型 */
    public static boolean isIndexType(int stockType) {
        return stockType == QuotePanelView.INDEX_TYPE;
    }

    /** 板块的市场类型 */
    public static boolean isSectorType(int stockType) {
        return stockType == 0x1200;
    }

    public static PhoneViewGroup getViewGroup(Object host) {
        // instanceof is false for null, so a null host gives null.
        return host instanceof PhoneViewGroup ? (PhoneViewGroup) host : null;
    }

    /** 当前界面的页面组 */
    public static PadViewGroup getPadGroup(int groupId) {
        // Takes the first child of the activity's content view; the result is null without an
        // activity or when that child is not a PadViewGroup.
        View root = AppContext.activity == null ? null
                : ((ViewGroup) AppContext.activity.findViewById(android.R.id.content)).getChildAt(0);
        return root instanceof PadViewGroup ? (PadViewGroup) root : null;
    }

    public static PadViewGroup getPageView(int index) {
        return getPadGroup(index);
    }

    public static void switchPage(int pageId, Object param, Object extra, PadViewGroup group) {
        if (group != null) {
            group.switchPage(pageId);
        }
    }

    /** 应答的持仓表(去掉表头) */
    public static String[][] parseHoldings(Object owner, RequestPacket packet) {
        // Drops the header line of the Grid and keeps only the records.
        String[][] grid = RequestPacket.parseGrid(packet.data.getString("Grid"), 0);
        String[][] rows = new String[Math.max(0, grid.length - 1)][];
        System.arraycopy(grid, 1, rows, 0, rows.length);
        return rows;
    }

    /** 登录应答的账号表 */
    public static Object parse(Object owner, RequestPacket packet) {
        // Reads the Grid from packet.response, unlike parseHoldings, which reads packet.data.
        return RequestPacket.parseGrid(packet.response.getString("Grid"), 0);
    }

    /** "key=value" 串里取 key 的值(以 & 或换行或 | 分隔) */
    public static String getValue(String text, String key) {
        if (text != null) {
            // Pairs are split on &, CR, LF or |, and the first pair whose trimmed key matches
            // ignoring case wins; the value is returned untrimmed. For "a=1&B=2" with key "b" the
            // result is "2". A pair starting with = has no key and is skipped.
            for (String pair : text.split("[&\\r\\n|]")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        // Returns the empty string for null text or when no key matches.
        return "";
    }
}
