/*
 * Shows the fund and futures menu as an expandable list. Group count and headers come from the
 * owner's groupInfo, while row counts and row objects still come from the inherited GroupAdapter
 * reading groupData. Headers are inflated from a layout and rows are plain TextViews showing
 * FundItem titles.
 */
package com.zalravel.android.simple.layout.hkstocktong;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;

/**
 * 基金期货面板的分组列表: 组标题取自 groupInfo, 行是 groupData 里的 FundItem (菜单还没取到时组为空);
 * 行数和行取自面板的 GroupAdapter.
 */
class FundListAdapter extends BaseStockPanel.GroupAdapter {
    final FundFuturesView owner;

    FundListAdapter(FundFuturesView owner) {
        // Binds the inherited inner adapter to this owner, so the inherited list() reads this
        // panel's stockLists or groupData.
        owner.super();
        this.owner = owner;
    }

    public int getGroupCount() {
        // Group count follows groupInfo, not the data lists. If groupData is shorter, list()
        // returns null and the extra groups show no rows.
        return owner.groupInfo == null ? 0 : owner.groupInfo.length;
    }

    public Object getGroup(int group) {
        return owner.groupInfo[group];
    }

    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        // Size, layout and the hidden "more" icon are set only when a header is first inflated.
        // The open/close icon and the title are set on every call because a recycled header may
        // belong to another group.
        if (convertView == null) {
            convertView = LayoutInflater.from(owner.getContext()).inflate(AppResources.getLayoutId(owner.getContext(), "tzt_htscstyle_listitem_title"), null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, owner.titleHeight));
            convertView.findViewById(AppResources.getViewId(owner.getContext(), "tztMoreImage")).setVisibility(View.GONE);
        }
        ((ImageView) convertView.findViewById(AppResources.getViewId(owner.getContext(), "tztCloseImage"))).setImageResource(
                AppResources.getDrawableId(owner.getContext(), isExpanded ? "tzt_gjsc_closestocklist" : "tzt_gjsc_openstocklist"));
        ((TextView) convertView.findViewById(AppResources.getViewId(owner.getContext(), "tztTitle"))).setText(owner.groupInfo[group][0]);
        return convertView;
    }

    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(owner.getContext());
            // Converts the row height in dp (44 by default) to pixels.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppGlobals.dp(AppGlobals.listItemHeight)));
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(AppGlobals.dp(16), 0, 0, 0);
            view.setTextColor(AppResources.normalTextColor);
        }
        // Rows must be FundItem objects for this cast.
        view.setText(((FundItem) getChild(group, child)).getTitle());
        return view;
    }
}
