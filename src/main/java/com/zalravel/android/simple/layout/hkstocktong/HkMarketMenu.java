/*
 * Builds and reads the '|'-separated menu button strings of the market list pages. getMenuButtons
 * returns a fixed string for each group. parse splits any such string into four fields per button.
 * indexOf uses parse to find a button first by name, then by menu number.
 */
package com.zalravel.android.simple.layout.hkstocktong;

/**
 * 行情列表页(1505)顶部的菜单按钮. 按钮串: 各按钮以 '|' 分隔, 按钮为 "名称,菜单号,功能号,代码串"
 * (代码串在最后, 本身可带逗号). 分组: 3 沪深, 4 板块, 6 港股, 13 排名; 其他分组没有按钮.
 */
public class HkMarketMenu {
    /** 沪深市场的按钮, 菜单号以分组的前缀开头 */
    private static final String HUSHEN = "沪深A股,%1$s2,20191,1101,1201,1206,120B|上证A股,%1$s3,20191,1101"
            + "|深证A股,%1$s4,20191,1201|中小板,%1$s5,20191,1206|创业板,%1$s6,20191,120B";

    public static String getMenuButtons(String group) {
        // A null group is switched on as "", so it falls to default instead of throwing from a
        // switch on a null String.
        switch (group == null ? "" : group) {
            case "3":
                // The prefix fills every %1$s, so "30" gives menu numbers 302 to 306, and "135" in
                // the next case gives 1352 to 1356.
                return String.format(HUSHEN, "30");
            case "13":
                return String.format(HUSHEN, "135");
            case "4":
                return "行业,413,20196,4661";
            case "6":
                return "香港指数,601,20192,香港指数|红筹股,603,20192,红筹股|蓝筹股,604,20192,蓝筹股"
                        + "|国企股,605,20192,国企股|香港主板,606,20191,2104|创业板,607,20191,210A"
                        + "|AH股,608,20194,AH股|恒指成分,609,20192,恒指成份|认证股,610,20191,2103";
            default:
                return "";
        }
    }

    /** 按钮串拆成 [按钮][名称, 菜单号, 功能号, 代码串] */
    public static String[][] parse(String buttons) {
        if (buttons == null || buttons.length() == 0) {
            return new String[0][];
        }
        String[] items = buttons.split("\\|");
        String[][] result = new String[items.length][];
        for (int i = 0; i < items.length; i++) {
            // Limit 4 keeps the commas of the code string in the last field, so
            // "沪深A股,302,20191,1101,1201" becomes four fields, the last being "1101,1201".
            String[] f = items[i].split(",", 4);
            // Pre-filling with "" means a button with fewer than four fields gets empty strings,
            // not nulls, in the fields it lacks, which indexOf relies on when it calls equals.
            result[i] = new String[] { "", "", "", "" };
            System.arraycopy(f, 0, result[i], 0, f.length);
        }
        return result;
    }

    /** 名称为 title 的按钮序号; 没有时找菜单号为 code 的; 都没有时为 0 */
    public static int indexOf(String buttons, String title, String code) {
        String[][] items = parse(buttons);
        for (int i = 0; i < items.length; i++) {
            // A name match wins even when an earlier button has the matching menu number.
            if (items[i][0].equals(title)) return i;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i][1].equals(code)) return i;
        }
        // Also 0 when the string is empty, so callers get index 0 even with no buttons.
        return 0;
    }
}
