package com.zalravel.android.simple.layout.hkstocktong;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表行(tzt_htscstyle_listitem)的控件. 各面板用不同的字段名填同样的控件: name/nameView 名称,
 * code/codeView 代码, price/priceView 最新价, upRange/upPrice/changeView 涨幅,
 * change/willChange/willChangeView 涨跌(可没有).
 */
public class IndexItemHolder {
    public ImageView icon;
    public TextView name, code, price, upRange, change, upPrice, willChange;
    public TextView nameView, codeView, priceView, changeView, willChangeView;

    public IndexItemHolder(BaseStockPanel panel) {
    }
}
