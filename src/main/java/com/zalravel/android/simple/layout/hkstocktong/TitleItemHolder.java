/*
 * Holds the views of a group title row. The constructor ignores the panel it receives and sets no
 * field.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.widget.ImageView;
import android.widget.TextView;

/** 分组标题行(tzt_htscstyle_listitem_title)的控件: 展开箭头、标题(title/titleView)、"更多"箭头. */
public class TitleItemHolder {
    public ImageView closeImage, moreImage;
    public TextView title, titleView;

    public TitleItemHolder(BaseStockPanel panel) {
    }
}
