/*
 * Static helpers shared across pages: resource lookup by name, the rise/fall palette and bordered
 * field backgrounds, a process-wide key/value store for passing parameters between pages, lenient
 * number parsing and formatting, and input checks for codes, prices and counts. init is called
 * from AppContext.setup, and the backgrounds stay null until it runs. The parse helpers catch
 * their own failures, so bad text gives 0 or the caller's default instead of an exception.
 */
package com.zalravel.android.simple.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 资源按名字查找、颜色和背景、页面之间传递的参数、数字的格式化和校验 */
public class AppResources {
    /** 涨为红, 跌为绿 */
    public static int colorUp = Color.rgb(220, 20, 20);
    public static int colorDown = Color.rgb(0, 140, 0);
    public static int colorNormal = Color.rgb(34, 34, 34);
    public static int colorVolume = Color.rgb(180, 120, 0);
    public static int backgroundColor = Color.WHITE;
    public static int normalTextColor = colorNormal;
    /** 深蓝标题栏(tzt_titlebarbg)上的文字 */
    public static int titleTextColor = Color.WHITE;
    public static int altTitleTextColor = Color.WHITE;
    public static int highlightColor = Color.rgb(0, 90, 200);
    public static int nameColor = Color.rgb(0x38, 0x59, 0x93);
    public static int accentColor = highlightColor;

    /** 选择框和输入框的背景(带边框的浅色方块) */
    public static Drawable accountBg, currencyBackground, directionBg, dropdownBackground, headerSpinnerBackground,
            modeBackground, selectBackground, selectBg, selectButtonBackground, selectorBackground, serialBackground,
            spinnerBackground, typeBg;

    /**
     * Shared by every page for the life of the process; an entry stays until it is read with
     * remove set or overwritten.
     */
    private static final Map<String, String> params = new HashMap<>();

    static void init(Context context) {
        // All the input backgrounds share one drawable instance and the selection backgrounds
        // share another, so changing one of these objects affects every view that uses it.
        accountBg = currencyBackground = directionBg = dropdownBackground = headerSpinnerBackground = modeBackground
                = spinnerBackground = typeBg = serialBackground = box(Color.rgb(245, 245, 245));
        selectBackground = selectBg = selectButtonBackground = selectorBackground = box(Color.rgb(230, 240, 255));
    }

    private static Drawable box(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A 2 px grey border around the fill.
        drawable.setStroke(2, Color.rgb(160, 160, 160));
        return drawable;
    }

    // ---- 资源 ----

    /** 按名字找资源号: 依次找控件号、图片、布局 */
    public static int getResourceId(Context context, String name) {
        // Order matters: a name that exists both as a view id and as a drawable returns the view
        // id. The result is 0 when no type matches.
        for (String type : new String[] { "id", "drawable", "layout" }) {
            int id = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    public static int getResId(Context context, String name) {
        return getResourceId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static Object parseStyle(Object style) {
        return style;
    }

    /** 工具栏设置 "名称,动作号|名称,动作号" */
    public static String[][] parseToolbar(Object bar) {
        return bar == null ? null : parseTable(bar.toString());
    }

    /** 设置表: 行以 '|' 分隔, 列以 ',' 分隔 */
    public static String[][] parseTable(String text) {
        // Null or empty text gives an empty table, never null.
        if (isEmpty(text)) {
            return new String[0][];
        }
        List<String[]> rows = new ArrayList<>();
        for (String row : text.split("\\|")) {
            // Empty rows, such as the one after a trailing '|', are skipped, while the -1 limit
            // keeps empty columns: "A,1|B,|" gives [[A,1],[B,""]].
            if (row.length() > 0) {
                rows.add(row.split(",", -1));
            }
        }
        return rows.toArray(new String[0][]);
    }

    // ---- 页面参数 ----

    public static void setParam(String key, String value) {
        params.put(key, value);
    }

    public static void putParam(String key, String value) {
        setParam(key, value);
    }

    /** 取页面参数; remove 为真时取后删除. 没有时为空串 */
    public static String getParam(String key, boolean remove) {
        // With remove set the value is consumed, so a second read returns the empty string.
        String value = remove ? params.remove(key) : params.get(key);
        return value == null ? "" : value;
    }

    public static String getParameter(String key, boolean remove) {
        return getParam(key, remove);
    }

    public static int mapPageType(int type) {
        int mapped = AppContext.provider.mapActionId(type);
        // The provider returns 0 for numbers it does not remap; those keep their original type.
        return mapped != 0 ? mapped : type;
    }

    // ---- 数字 ----

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int parseInt(String s) {
        try {
            // Plain integers parse here. Text such as "1,234.5" falls through to parseDouble,
            // which drops the comma, and the cast truncates the result to 1234. Null fails both
            // parsers and gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return (int) parseDouble(s, 0);
        }
    }

    public static int parseNumber(String s) {
        return parseInt(s);
    }

    public static int toInt(String s) {
        return parseInt(s);
    }

    public static double parseDouble(String s, double def) {
        try {
            // Commas are treated as thousands separators and removed first, so "12,345.6" gives
            // 12345.6. Null or non-numeric text gives def.
            return Double.parseDouble(s.trim().replace(",", ""));
        } catch (Exception e) {
            return def;
        }
    }

    public static double toDouble(String s, double def) {
        return parseDouble(s, def);
    }

    public static float parseFloat(String s) {
        return (float) parseDouble(s, 0);
    }

    public static boolean isNumber(String s) {
        // Accepts an optional sign, optional integer digits and an optional point followed by at
        // least one digit: "-.5" and "12" pass, "5." and "1e3" fail. Surrounding spaces are
        // ignored.
        return !isEmpty(s) && s.trim().matches("[-+]?\\d*\\.?\\d+");
    }

    public static boolean isNumeric(String s) {
        // Digits only, with no sign, point or spaces.
        return !isEmpty(s) && s.matches("\\d+");
    }

    /** 小数位数: "10.50" 为 100, "1.234" 为 1000, 没有小数时为 def */
    public static int getPriceScale(String price, int def) {
        // The scale is 10 to the power of the number of characters after the point. For "10.50"
        // the dot is at 2 and the length is 5, giving 10^2 = 100. A trailing point, as in "5.",
        // counts as having no decimals.
        int dot = price == null ? -1 : price.indexOf('.');
        if (dot < 0 || dot == price.length() - 1) {
            return def;
        }
        return (int) Math.pow(10, price.length() - dot - 1);
    }

    public static String formatValue(String value, int decimals) {
        // Non-numeric text comes back unchanged, and null comes back as the empty string, so
        // display fields can show it as it is.
        if (!isNumber(value)) {
            return value == null ? "" : value;
        }
        // BigDecimal keeps the decimal text exact, so "1.005" to 2 places rounds half up to
        // "1.01"; toPlainString avoids exponent notation.
        return new BigDecimal(value.trim()).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatDecimal(Object value, int decimals) {
        return formatValue(String.valueOf(value), decimals);
    }

    public static String formatNumber(String value, int decimals) {
        return formatValue(value, decimals);
    }

    public static String formatNumber(String value) {
        return formatValue(value, 2);
    }

    public static String formatMoney(String value) {
        return formatValue(value, 2);
    }

    public static String formatText(String text) {
        return text == null ? "" : text.trim();
    }

    // ---- 校验 ----

    public static boolean isValidCode(String code) {
        // Exactly six digits: "600000" passes, while "60000" and "60000A" fail.
        return isNumeric(code) && code.length() == 6;
    }

    public static boolean isValidStockCode(String code) {
        return isValidCode(code);
    }

    public static boolean isValidProductCode(String code, boolean strict) {
        // The non-strict check only requires some text.
        return strict ? isValidCode(code) : !isEmpty(code);
    }

    public static boolean requiresProductCodeCheck(int pageId) {
        return true;
    }

    /** 价格: 大于0的数, allowZero 时可为0 */
    public static boolean isValidPrice(String price, boolean allowZero) {
        if (!isNumber(price)) {
            return false;
        }
        double d = parseDouble(price, -1);
        // isNumber has already passed at this point, so the -1 fallback of parseDouble is not
        // reached.
        return allowZero ? d >= 0 : d > 0;
    }

    /** 数量: 正整数, allowDecimal 时可带小数 */
    public static boolean isValidCount(String count, boolean allowDecimal) {
        // Without decimals the text must be plain digits with a value above 0: "100" and "007"
        // pass, "0" and "1.5" fail. With decimals, any positive number passes.
        return allowDecimal ? isValidPrice(count, false) : isNumeric(count) && parseDouble(count, 0) > 0;
    }

    public static boolean isValidVolume(String count, boolean allowDecimal) {
        return isValidCount(count, allowDecimal);
    }

    public static boolean isValidNumber(String value, boolean allowDecimal) {
        return isValidCount(value, allowDecimal);
    }

    public static boolean isValidAmount(String value, boolean allowDecimal) {
        return isValidCount(value, allowDecimal);
    }

    // ---- 字符串 ----

    /** 按分隔符拆分, 保留空项 */
    public static String[] split(String s, String separator) {
        // Null gives an empty array.
        if (s == null) {
            return new String[0];
        }
        List<String> items = new ArrayList<>();
        int start = 0;
        int at;
        // Unlike String.split, the separator is literal text and every empty item is kept: "a,,b,"
        // split on "," gives [a, "", b, ""].
        while ((at = s.indexOf(separator, start)) >= 0) {
            items.add(s.substring(start, at));
            start = at + separator.length();
        }
        // The text after the last separator is always added, so text with no separator gives a
        // one-item array.
        items.add(s.substring(start));
        return items.toArray(new String[0]);
    }

    public static String[] split(String s, char separator) {
        return split(s, String.valueOf(separator));
    }
}
