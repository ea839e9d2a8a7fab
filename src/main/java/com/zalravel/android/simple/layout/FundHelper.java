/*
 * Keeps one form spec per page id and builds a scrollable form from it, one row per field. Every
 * field view gets its spec tag, so the text and selection helpers find it with findViewWithTag.
 * Several public methods are aliases that call one shared implementation. createPage is a separate
 * factory that maps fund page ids to their view classes.
 */
package com.zalravel.android.simple.layout;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppContext;
import com.zalravel.android.simple.app.AppResources;
import com.zalravel.android.simple.base.BasePage;
import com.zalravel.android.simple.base.PageCallback;
import com.zalravel.android.simple.base.tztEditText;
import com.zalravel.android.simple.tool.tztSpinner;

import java.util.HashMap;
import java.util.Map;

/**
 * 基金页面的表单工具: 按标签(tag)读写栏位, 按页面号建立表单和工具栏, 以及框架工厂里基金页面的建立.
 * <p>
 * 表单说明每页一串: 各栏以 '|' 分隔, 栏内 "标签,名称,类别[,行号[,名称标签]]". 类别: text 显示文字,
 * edit 金额输入, int 整数输入, code 6位代码输入, select 点击选择的文字, date 点击选日期的文字,
 * spinner 下拉框, hidden 隐藏的代码输入(不带名称), button 按钮(名称为按钮文字).
 */
public class FundHelper {
    /**
     * Page id to form spec, filled once by the static block below.
     */
    private static final Map<Integer, String> FORMS = new HashMap<>();

    static {
        // In "trade_maxmoney,可用资金,text,3000,trade_maxmoney_lable" the row gets id 3000 and its
        // name label gets the last tag. In "trade_max,申购上限,text,,trade_max_view" the empty fourth
        // part gives the row no id, while the name label is still tagged.
        String exchange = "trade_type,操作类别,select|trade_code,基金代码,code|trade_name,基金名称,text"
                + "|trade_account,股东账号,select|trade_maxmoney,可用资金,text,3000,trade_maxmoney_lable"
                + "|trade_max,申购上限,text,,trade_max_view|trade_money,申购金额,edit,,trade_money_view";
        // Pages 4631, 4651 and 4671 share one spec, so their forms have identical tags.
        FORMS.put(4631, exchange);
        FORMS.put(4651, exchange);
        FORMS.put(4671, exchange);
        FORMS.put(4652, "fundpanhou_fenchai_code,基金代码,code|fundpanhou_fenchai_name,基金名称,text"
                + "|fundpanhou_fenchai_account,股东账号,spinner|fundpanhou_fenchai_cancount,可分拆数量,text"
                + "|fundpanhou_fenchai_amount,分拆数量,int");
        FORMS.put(4653, "fundpanhou_hebing_code,基金代码,code|fundpanhou_hebing_name,基金名称,text"
                + "|fundpanhou_hebing_account,股东账号,spinner|fundpanhou_hebing_cancount,可合并数量,text"
                + "|fundpanhou_hebing_amount,合并数量,int");
        FORMS.put(2604, "funddtkh_fundcode,基金代码,code|funddtkh_name,基金名称,text|tradedtkh_jingzhi,基金净值,text"
                + "|tradedtkh_minmoney,最低金额,text|funddtkh_touzijine,定投金额,edit|funddtkh_qimantype,期满类型,spinner"
                + "|funddtkh_jiezhidate,截止日期,date,6000|funddtkh_succmoney,成功金额,edit,7000"
                + "|funddtkh_succcount,成功次数,int,8000|funddtkh_koukuandate,扣款日期,spinner");
        // The modify and cancel forms have the same fields as 2604 under their own prefix, but
        // pick the code from a spinner and add a hidden code input.
        FORMS.put(2605, plan("funddtmodify"));
        FORMS.put(2606, plan("funddtcancel"));
        FORMS.put(2501, "tradefund_rengou_kerengou,基金代码,code|tradefund_rengou_jjname,基金名称,text"
                + "|tradefund_rengou_jjstate,基金状态,text|tradefund_rengou_jjjingzhi,基金净值,text"
                + "|tradefund_rengou_keyongjine,可用资金,text|tradefund_rengou_shoufei,收费方式,select"
                + "|tradefund_rengou_jine,认购金额,edit");
        FORMS.put(2502, "tradefund_shengou_kerengou,基金代码,code|tradefund_shengou_jjname,基金名称,text"
                + "|tradefund_shengou_jjstate,基金状态,text|tradefund_shengou_jjjingzhi,基金净值,text"
                + "|tradefund_shengou_keyongjine,可用资金,text|tradefund_shengou_shoufei,收费方式,select"
                + "|tradefund_shengou_jine,申购金额,edit");
        FORMS.put(2503, "tradefund_shuhui_kerengou,基金代码,code|tradefund_shuhui_jjname,基金名称,text"
                + "|tradefund_shuhui_keyongfene,可赎份额,text|tradefund_shuhui_jine,赎回份额,edit");
        FORMS.put(2505, "tradefundin_shengou_code,基金代码,code|tradefundin_shengou_jjname,基金名称,text"
                + "|tradefundin_shengou_account,股东账号,spinner|tradefundin_shengou_keyongjine,可用资金,text"
                + "|tradefundin_shengou_jine,申购金额,edit");
        FORMS.put(2506, "tradefundin_shuhui_code,基金代码,code|tradefundin_shuhui_jjname,基金名称,text"
                + "|tradefundin_shuhui_account,股东账号,spinner|tradefundin_shuhui_keyongjine,可赎份额,text"
                + "|tradefundin_shuhui_jine,赎回份额,int");
        FORMS.put(2504, "tzttradefund_otc_shuhui_code,基金代码,code|tzttradefund_otc_shuhui_query,查询基金,button"
                + "|tzttradefund_otc_shuhui_jjname,基金名称,text|tzttradefund_otc_shuhui_jingzhi,基金净值,text"
                + "|tzttradefund_otc_shuhui_kequjine,可赎份额,text|tzttradefund_otc_shuhui_all,全部赎回,button"
                + "|tzttradefund_otc_shuhui_count,赎回份额,edit|tzttradefund_otc_shuhui_juee,巨额赎回,spinner");
        FORMS.put(4123, "fundin_type,业务类别,spinner|fundin_code,基金代码,code|fundin_query,查询基金,button"
                + "|fundin_name,基金名称,text|fundin_jingzhi,基金净值,text|fundin_state,基金状态,text"
                + "|fundin_keyong,可用资金,text,,fundin_keyong_label|fundin_amount,申购金额,edit,,fundin_amount_label");
        FORMS.put(4128, "fundin_other,分红方式,spinner|fundin_code,基金代码,code|fundin_query,查询基金,button"
                + "|fundin_name,基金名称,text|fundin_jingzhi,基金净值,text|fundin_keyong,持有份额,text"
                + "|fundin_fhfs,当前分红方式,text");
        FORMS.put(2525, "fundinfo_code,基金代码,text|fundinfo_name,基金名称,text|fundinfo_jingzhi,基金净值,text"
                + "|fundinfo_minmoney,最低申购金额,text|fundinfo_company,基金公司,text|fundinfo_state,基金状态,text"
                + "|fundinfo_market,交易市场,text");
    }

    /** 定投修改和销户的表单(选择已有的定投, 带隐藏的代码栏) */
    private static String plan(String p) {
        // For example, plan("funddtmodify") starts with "funddtmodify_fundcode,基金代码,spinner". The
        // hidden field has an empty name, so its hint becomes "输入基金代码".
        return p + "_fundcode,基金代码,spinner|" + p + "_fundcode_edit,,hidden|" + p + "_name,基金名称,text|" + p
                + "_jingzhi,基金净值,text|" + p + "_minmoney,最低金额,text|" + p + "_touzijine,定投金额,edit|" + p
                + "_qimantype,期满类型,spinner|" + p + "_jiezhidate,截止日期,date,6000|" + p + "_succmoney,成功金额,edit,7000|"
                + p + "_succcount,成功次数,int,8000|" + p + "_koukuandate,扣款日期,spinner";
    }

    /** 框架工厂: Config 不建立的基金页面 */
    public static View createPage(Activity activity, View root, int pageId, PageCallback callback) {
        // Any id not listed returns null.
        switch (pageId) {
            case 2501: // 基金认购
            case 2502: // 基金申购
            case 2503: // 基金赎回
            case 2505: // 场内基金申购
            case 2506: // 场内基金赎回
                return new FundTradeView2(activity, root, pageId, callback);
            case 2504: // 场外基金赎回
                return new OtcRedeemView(activity, root, pageId, callback);
            case 4123: // 基金交易
            case 4128: // 基金分红方式
                return new FundInTradeView(activity, root, pageId, callback);
            case 2524: // 基金代码
                return new FundCodeView(activity, root, pageId, callback);
            case 2525: // 基金信息
                return new FundInfoView(activity, root, pageId, callback);
            default:
                return null;
        }
    }

    // ---- 栏位 ----

    public static void setText(BasePage page, String tag, String value) {
        // A null page or an unknown tag leaves view null, and nothing is set.
        View view = page == null ? null : page.findViewWithTag(tag);
        String text = value == null ? "" : value;
        // EditText and Button are TextView subclasses, so inputs, labels and buttons all take the
        // text here.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            // The spinner selects the item whose string equals the text. With no match the
            // selection is unchanged; with several matches the loop does not stop, so the last one
            // wins; without an adapter nothing happens.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                    spinner.setSelection(i);
                }
            }
        }
    }

    public static void setValue(BasePage page, String tag, String value) {
        setText(page, tag, value);
    }

    /** 栏位文字; 下拉框为选中项的文字; 没有该栏位时为空串 */
    public static String getText(BasePage page, String tag) {
        View view = page == null ? null : page.findViewWithTag(tag);
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            return item == null ? "" : item.toString();
        }
        return "";
    }

    public static String getValue(BasePage page, String tag) {
        return getText(page, tag);
    }

    public static String readField(BasePage page, String tag) {
        return getText(page, tag);
    }

    /** 下拉框选中的位置; 没有选中或没有该栏位时为 -1 */
    public static int getSelectedIndex(BasePage page, String tag) {
        View view = page == null ? null : page.findViewWithTag(tag);
        // A view that is not a spinner gives -1; a spinner with nothing selected reports Android's
        // invalid position, which is also -1.
        return view instanceof Spinner ? ((Spinner) view).getSelectedItemPosition() : -1;
    }

    public static int getSelection(BasePage page, String tag) {
        return getSelectedIndex(page, tag);
    }

    /** 设置资源里的文字; 定投期满类型没有设置时用缺省的 "名称,代码|..." */
    public static String getConfig(String key) {
        String value = AppContext.settings == null ? "" : AppContext.settings.getValue(key, 0);
        // The default is applied only for this one key, in the "name,code|..." form, e.g.
        // "成功金额,1".
        if (AppResources.isEmpty(value) && "tzttradefunddtkhqmtj".equals(key)) {
            value = "截止日期,0|成功金额,1|成功次数,2";
        }
        return value;
    }

    public static void refresh(BasePage page) {
        // State is refreshed first, so the redraw that invalidate requests shows the new state.
        page.refreshState();
        page.invalidate();
    }

    // ---- 表单和工具栏 ----

    /** 建立页面号的表单(可滚动), 加在页面上; container 不是 ViewGroup 时加在页面上 */
    public static void loadLayout(BasePage page, String name, int pageId, Object container) {
        LinearLayout form = new LinearLayout(page.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // Rows are built in the order the spec lists them.
        String[][] rows = AppResources.parseTable(FORMS.get(pageId));
        for (String[] row : rows) {
            form.addView(createRow(page, row));
        }
        ScrollView scroll = new ScrollView(page.getContext());
        scroll.addView(form);
        ViewGroup parent = container instanceof ViewGroup ? (ViewGroup) container : page;
        // Height 0 with weight 1 lets the scroll view take the remaining vertical space when the
        // parent is a LinearLayout.
        parent.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public static void buildLayout(BasePage page, String name, int pageId, Object container) {
        loadLayout(page, name, pageId, container);
    }

    private static View createRow(BasePage page, String[] item) {
        String tag = item[0];
        // A missing name becomes empty and a missing kind becomes "text".
        String label = item.length > 1 ? item[1] : "";
        String kind = item.length > 2 ? item[2] : "text";
        LinearLayout row = page.createRow(0, 0);
        // Hidden rows get no minimum height, so they take no fixed space.
        if (!kind.equals("hidden")) {
            row.setMinimumHeight(ResponseParser.rowHeight);
        }
        // A fourth part, when present and not empty, becomes the row's view id.
        if (item.length > 3 && !AppResources.isEmpty(item[3])) {
            row.setId(AppResources.parseInt(item[3]));
        }
        View field;
        switch (kind) {
            case "button":
                Button button = new Button(page.getContext());
                button.setText(label);
                button.setTag(tag);
                row.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // Button rows return early: no name label, and the tag goes on the button itself.
                return row;
            case "spinner":
                field = page.createSpinner(label);
                break;
            case "code":
            case "hidden":
                // Code and hidden fields accept digits only, at most 6 of them; the hint uses the
                // field name, or "基金代码" when the name is empty.
                tztEditText code = page.createInput("输入" + (AppResources.isEmpty(label) ? "基金代码" : label), 0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                code.setInputType(InputType.TYPE_CLASS_NUMBER);
                code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
                field = code;
                break;
            case "edit":
            case "int":
                tztEditText edit = page.createInput("输入" + label, 0, LinearLayout.LayoutParams.WRAP_CONTENT);
                // int allows whole numbers only; edit also allows a decimal point.
                edit.setInputType(kind.equals("int") ? InputType.TYPE_CLASS_NUMBER
                        : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                field = edit;
                break;
            case "select":
            case "date":
                // Select and date fields are clickable labels with a hint; no click listener is
                // attached here.
                TextView select = page.createLabel("", -1, ResponseParser.textSize, 0, View.VISIBLE);
                select.setHint(kind.equals("date") ? "点击选择日期" : "点击选择");
                select.setBackground(AppResources.selectBackground);
                select.setClickable(true);
                field = select;
                break;
            default:
                // text and any unrecognised kind become a plain label.
                field = page.createLabel("", -1, ResponseParser.textSize, 0, View.VISIBLE);
                break;
        }
        // The tag goes on the field, not the row, so lookups by tag reach the input itself.
        field.setTag(tag);
        if (!kind.equals("hidden")) {
            // The name label has a fixed 110dp width and is right-aligned, so fields in every row
            // start at the same position.
            TextView name = page.createLabel(label, -1, ResponseParser.textSize, ResponseParser.dip(110), View.VISIBLE);
            name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // A fifth part tags the name label, so that label can also be found by tag.
            if (item.length > 4 && !AppResources.isEmpty(item[4])) {
                name.setTag(item[4]);
            }
            row.addView(name);
        }
        // The field fills the rest of the row's width.
        row.addView(field, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    /** 底部工具栏: commonyes 只有"确定"(1104), commonyesclean 另有"清空"(1112) */
    public static void addToolbar(BasePage page, String name, int type) {
        // Any name other than commonyesclean gets only the 确定 button.
        if ("commonyesclean".equals(name)) {
            page.setToolbar(new String[][] { { "确定", "1104" }, { "清空", "1112" } });
        } else {
            page.setToolbar(new String[][] { { "确定", "1104" } });
        }
    }

    public static void setViewType(BasePage page, String name, int type) {
        addToolbar(page, name, type);
    }

    public static void setButtonType(BasePage page, String name, int type) {
        addToolbar(page, name, type);
    }
}
