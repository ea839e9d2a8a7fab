/*
 * Builds a menu page from the raw resource tzt_menu. loadMenu reads the file line by line and
 * keeps only the lines in the section whose header number equals this page id, taking the page
 * title from that header. rebuildLayout turns each kept entry into a row: a bold grey group
 * heading for a one-element entry, or a tappable row that opens the entry's page id.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜单页面: 菜单项随应用发布(res/raw/tzt_menu.txt, 以 "[页面号]" 开始一个菜单, "#名称" 为分组,
 * "名称|页面号" 为菜单项), 点击打开该页面.
 */
public class GeneralPageView extends BasePage {
    public GeneralPageView(Activity activity, View parent, int pageId, PageCallback callback) {
        super(activity, parent, callback, pageId, true);
    }

    @Override
    public void rebuildLayout() {
        removeAllViews();
        LinearLayout list = addScrollList();
        for (String[] item : loadMenu(pageInfo.pageId)) {
            TextView row = createLabel(item[0], -1, app.textSize, LayoutParams.MATCH_PARENT, VISIBLE);
            // Entries with one element come from "#" lines and act as group headings. Others carry
            // the page id in element 1.
            if (item.length < 2) {
                // 分组标题
                row.setTypeface(Typeface.DEFAULT_BOLD);
                row.setBackgroundColor(Color.rgb(230, 230, 230));
            } else {
                final int pageId = AppResources.parseInt(item[1]);
                row.setMinHeight(app.dip(44));
                // Rows are at least 44 dp high, and a tap opens the page id parsed from element 1.
                row.setOnClickListener(v -> openPage(pageId, true));
            }
            list.addView(row);
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        setTitle(pageInfo.title, "", "");
    }

    /** 读出该页面号的菜单: 每项 {名称, 页面号}, 分组只有 {名称} */
    private List<String[]> loadMenu(int pageId) {
        List<String[]> items = new ArrayList<>();
        // getIdentifier returns 0 when no such raw resource exists.
        int id = getResources().getIdentifier("tzt_menu", "raw", getContext().getPackageName());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getResources().openRawResource(id), StandardCharsets.UTF_8))) {
            // True while inside this page's section. Each new "[" header resets it, so only one
            // section contributes.
            boolean mine = false;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("[")) {
                    // "[2000|交易]" gives head {"2000", "交易"}: the section belongs to page 2000 and
                    // its title becomes 交易.
                    String[] head = line.substring(1, line.length() - 1).split("\\|");
                    mine = AppResources.parseInt(head[0]) == pageId;
                    if (mine && head.length > 1) {
                        pageInfo.title = head[1];
                    }
                } else if (mine && line.startsWith("#")) {
                    items.add(new String[] { line.substring(1) });
                } else if (mine && line.contains("|")) {
                    // "行情|2001" gives {"行情", "2001"}. Any further "|" fields are kept but not
                    // used.
                    items.add(line.split("\\|"));
                }
            }
        } catch (IOException e) {
            // On a read error the error is logged and the entries read so far are returned.
            com.zalravel.android.simple.tool.Logger.error("menu", e.getMessage());
        }
        return items;
    }
}
