package com.zalravel.android.simple.layout.hkstocktong;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravel.android.simple.app.AppResources;

import java.util.List;

/**
 * 基金期货面板的分组列表: 组标题取自 groupInfo, 行是 groupData 里的 FundItem (菜单还没取到时组为空).
 */
class FundListAdapter extends BaseExpandableListAdapter {
    final FundFuturesView owner;

    FundListAdapter(FundFuturesView owner) {
        this.owner = owner;
    }

    private List list(int group) {
        return owner.groupData == null || group >= owner.groupData.length ? null : owner.groupData[group];
    }

    public int getGroupCount() {
        return owner.groupInfo == null ? 0 : owner.groupInfo.length;
    }

    public int getChildrenCount(int group) {
        List list = list(group);
        return list == null ? 0 : list.size();
    }

    public Object getGroup(int group) {
        return owner.groupInfo[group];
    }

    public Object getChild(int group, int child) {
        return list(group).get(child);
    }

    public long getGroupId(int group) {
        return group;
    }

    public long getChildId(int group, int child) {
        return child;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int group, int child) {
        return true;
    }

    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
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
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppGlobals.dp(AppGlobals.baseSpacing)));
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(AppGlobals.dp(16), 0, 0, 0);
            view.setTextColor(AppResources.normalTextColor);
        }
        view.setText(((FundItem) list(group).get(child)).getTitle());
        return view;
    }
}
