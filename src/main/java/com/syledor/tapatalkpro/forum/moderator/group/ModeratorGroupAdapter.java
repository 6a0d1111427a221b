/*
 * Adapts a list of GroupBean entries, each holding a title and a list of children, to an
 * expandable list and also supplies the title text and view types that a SectionTitleListView uses
 * for its section headers. The groups, activity and sectionListView fields are public or protected
 * and are read on every call, so they must be set before the list asks for data. Child views come
 * from concrete subclasses, since this class does not define getChildView.
 */
package com.syledor.tapatalkpro.forum.moderator.group;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.ui.GroupBean;
import com.syledor.tapatalkpro.view.SectionTitleListView;
import com.syledor.tools.DataChangeListener;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public abstract class ModeratorGroupAdapter extends BaseExpandableListAdapter implements SectionTitleListView.SectionTitleAdapter, DataChangeListener {

    public Activity activity;
    public SectionTitleListView sectionListView;
    protected ArrayList<GroupBean> groups;
    private boolean showGroupTitles = true;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A negative child position is clamped to 0, so a header lookup with position -1 returns
        // the group's first child.
        int mNum = childPosition < 0 ? 0 : childPosition;
        return groups.get(groupPosition).getChildrenList().get(mNum);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are unique only while each group has fewer than 100 children: group 2, child 5 gives
        // 205, and so does group 1, child 105.
        return 100 * groupPosition + childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A negative group position reports no children instead of indexing the list.
        if (groupPosition < 0) return 0;
        return groups.get(groupPosition).getChildrenList().size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (showGroupTitles) {
            // Only this branch reuses convertView; the no-titles branch below inflates a fresh
            // view on every call.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.section_title_view, null);
                view.setMinimumHeight(AppHelpers.dpToPx(activity, 49.0F));
            }

            TextView tv = view.findViewById(R.id.section_title_text);
            tv.setText(groups.get(groupPosition).getTitle());

            view.setClickable(false);

            return view;
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.section_title_view_no_group, null);
            view.setClickable(false);
            return view;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).getTitle();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 100 * groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * With more than one group, the last child of a group gets type 2, position -1 of a collapsed
     * group gets 0, and any other position gets 1; a single group always gets 0. For example, a
     * group with 3 children gives 2 at position 2. A group with no children makes moreNum - 1
     * equal -1, so position -1 then returns 2 even when collapsed.
     */
    public int getViewType(int section, int position) {
        int moreNum = 0;
        moreNum = getChildrenCount(section);
        int groupsNum = getGroupCount();
        if (groupsNum > 1) {
            if (position == (moreNum - 1)) {
                return 2 ;
            } else {
                if (position == -1 && !sectionListView.isGroupExpanded(section)) {
                    return 0;
                }
                return 1;
            }
        } else {
            return 0;
        }
    }

    public void bindSectionView(View view, int section, int position, int viewtype) {
        // A negative section is clamped to 0, so the first group's title is shown.
        int mpos = section < 0 ? 0 : section;
        TextView tv = view.findViewById(R.id.section_title_text);
        tv.setText(groups.get(mpos).getTitle());
    }

    @Override
    public void removeItem(Object section) {

    }

    @Override
    public void onDataChanged() {

    }

    /**
     * The flag is read on each getGroupView call, so it affects group views built after it
     * changes.
     */
    public void setShowGroupTitles(boolean showGroupTitles) {
        this.showGroupTitles = showGroupTitles;
    }
}
