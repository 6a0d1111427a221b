/*
 * Shows a forum's subforums in an expandable RecyclerView. In flat mode each subforum is a group
 * row with no children. In categorized mode a sub-only subforum that has children becomes a title
 * row with child rows below it, plus an image strip row when it has three or more images.
 * SubforumDataSet holds the groups, each group's children and the leftover subforums. setSubforums
 * fills it, refreshExpanded redraws the list and expands every group in categorized mode, and
 * clicks map a holder's flat position back through the expandable manager to a group or child for
 * SubforumClickListener.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DataChangeListener;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubforumExpandableAdapter extends AbstractExpandableItemAdapter implements DataChangeListener,
        com.brandongogetap.stickyheaders.g.StickyHeaderHandler {

    private LayoutInflater inflater;
    private Context context;
    private ForumStatus forumStatus;
    private RecyclerViewExpandableItemManager expandableManager;
    /**
     * Set by setSubforums; it picks the group view type and decides whether refreshExpanded
     * expands groups.
     */
    private boolean groupedMode;
    private boolean showTitle = true;
    private boolean showUnread;
    private SubforumDataSet dataSet;
    private SubforumClickListener clickListener;
    /**
     * Only read by applyCardStyle, which does nothing while this is false.
     */
    private boolean showElevation = false;
    private boolean showHeader;

    public SubforumExpandableAdapter(Context context, ForumStatus forumStatus, RecyclerViewExpandableItemManager expandableManager, boolean showHeader) {
        this.context = context;
        this.forumStatus = forumStatus;
        inflater = LayoutInflater.from(context);
        this.expandableManager = expandableManager;
        dataSet = new SubforumDataSet();
        this.showHeader = showHeader;
        // The ids come from getGroupId and getChildId, which return positions, so an id stays with
        // a row only while the order is unchanged.
        setHasStableIds(true);
    }

    public void setCardElevation(boolean showElevation) {
        this.showElevation = showElevation;
    }

    @Override
    public void removeItem(Object item) {

    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public List<?> getAdapterData() {
        // Rebuilt from the data set on every call, so it follows the latest setSubforums without
        // any caching.
        return dataSet.buildItems();
    }

    public void setClickListener(SubforumClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShowTitle(boolean show) {
        showTitle = show;
    }

    public void setShowUnread(boolean showUnread) {
        this.showUnread = showUnread;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Group type 0 is a category title, used only for a group with children in grouped mode;
        // type 1 is a subforum row.
        if (viewType == 0) {
            SubforumTitleHolder titleHolder = new SubforumTitleHolder(inflater.inflate(R.layout.layout_category_title,
                    parent, false));
            titleHolder.moreActionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a holder that has lost its position, getGroupPosition yields NO_POSITION
                    // and getGroup returns null, which then reaches the listener.
                    int groupPosition = getGroupPosition(v);
                    clickListener.onCategoryClick(dataSet.getGroup(groupPosition));
                }
            });
            return titleHolder;
        }

        if (viewType == 1) {
            SubforumItemViewHolder holder = new SubforumItemViewHolder
                    (inflater.inflate(R.layout.subforum_itemview, parent, false), false, showTitle);
            // The unread setting controls whether the row shows the child count, and showHeader
            // whether it shows the parent name.
            holder.setShowChildCount(showUnread);
            holder.setShowParentName(showHeader);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int groupPosition = getGroupPosition(v);
                    clickListener.onSubforumLongClick(dataSet.getGroup(groupPosition));
                    // Returning true consumes the long press, so the view does not run its click
                    // on release.
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int groupPosition = getGroupPosition(v);
                    clickListener.onSubforumClick(dataSet.getGroup(groupPosition));
                }
            });
            return holder;
        }

        // getGroupItemViewType returns only 0 or 1, so this fallback title holder covers only
        // other view types.
        return new SubforumTitleHolder(inflater.inflate(R.layout.layout_category_title,
                parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Child type 0 is a regular subforum row and type 1 is the image strip that follows a
        // group's last child.
        if (viewType == 0) {
            RecyclerView.ViewHolder holder = new SubforumItemViewHolder
                    (inflater.inflate(R.layout.subforum_itemview, parent, false), false, false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = getChildPosition(v);
                    int groupPosition = getGroupPosition(v);
                    clickListener.onSubforumClick(dataSet.getChild(groupPosition, itemPosition));
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int itemPosition = getChildPosition(view);
                    int groupPosition = getGroupPosition(view);
                    clickListener.onSubforumLongClick(dataSet.getChild(groupPosition, itemPosition));
                    return true;
                }
            });

            return holder;
        } else if (viewType == 1) {
            return new SubforumImageListHolder(inflater.inflate(R.layout.layout_only_recyclerview, parent, false));
        }

        return null;
    }

    /**
     * On Lollipop and later with elevation on, the last row of a section gets a 2dp bottom margin
     * and 2dp elevation, while every other row is reset to zero, because a recycled holder may
     * have been a last row before.
     */
    private void applyCardStyle(RecyclerView.ViewHolder holder, boolean applyPadding) {
        if (!showElevation) {
            return;
        }
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (applyPadding) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, androidx.core.app.AppHelpers.dpToPx(context, 2.0F));
                holder.itemView.setLayoutParams(params);
                holder.itemView.setElevation(androidx.core.app.AppHelpers.dpToPx(context, 2.0F));
            } else {
                ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
                holder.itemView.setLayoutParams(params);
                holder.itemView.setElevation(0);
            }
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // The last index counts the image row as well: for 4 children and 3 images getChildCount
        // is 5, so the strip at position 4 gets the card edge, not child 3.
        applyCardStyle(holder, childPosition == (dataSet.getChildCount(groupPosition) - 1));
        if (holder instanceof SubforumItemViewHolder) {
            ((SubforumItemViewHolder) holder).bind(forumStatus, dataSet.getChild(groupPosition, childPosition));
        } else if (holder instanceof SubforumImageListHolder) {
            ((SubforumImageListHolder) holder).bindImages(dataSet.getImageUrls(groupPosition));
        }
    }


    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        if (holder instanceof SubforumTitleHolder) {
            ((SubforumTitleHolder) holder).bind(dataSet.getGroup(groupPosition));
        } else if (holder instanceof SubforumItemViewHolder) {
            // In flat mode every row is a group, so only the final group gets the card bottom.
            applyCardStyle(holder, groupPosition == (dataSet.getGroupCount() - 1));
            ((SubforumItemViewHolder) holder).bind(forumStatus, dataSet.getGroup(groupPosition));
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Returning false stops taps from toggling groups; groups open only through expandAll in
        // refreshExpanded.
        return false;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // For example, a group with children returns 0 only in grouped mode; the same group in
        // flat mode, or any group without children, returns 1.
        if (dataSet.hasChildren(groupPosition) && groupedMode) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return dataSet.getChildViewType(groupPosition, childPosition);
    }

    /**
     * Turns a flat adapter position into group and child through the expandable manager. In
     * grouped mode it is true for a category title's own row, where the child is -1. In flat mode
     * it is true only for group 0, and a negative position is never first.
     */
    public boolean isFirstItem(int packedPosition) {
        if (packedPosition < 0) {
            return false;
        }
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(
                expandableManager.getExpandablePosition(packedPosition));
        if (groupedMode) {
            int itemPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(
                    expandableManager.getExpandablePosition(packedPosition));
            return (getGroupItemViewType(groupPosition) == 0) && (itemPosition == -1);
        }
        return (groupPosition == 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return dataSet.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return dataSet.getChildCount(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasSubforums() {
        return dataSet.hasItems();
    }

    /**
     * A null or empty list leaves the data set as it was, although groupedMode still changes.
     * Categorized example: A is sub-only with 2 children and B has none; the groups become [A,
     * "Forums" heading], and the heading's children are [B].
     */
    public void setSubforums(List<Subforum> subforums, boolean isCategorized) {
        if (!StringUtils.isEmpty(subforums)) {
            if (isCategorized) {
                dataSet.clear();
                for (Subforum subforum : subforums) {
                    // Children are read from DaoManager for each top-level subforum during this
                    // call, not taken from the list passed in.
                    List<Subforum> children = DaoManager.getInstance()
                            .getChildSubforums(forumStatus.getForumId(), subforum.getSubforumId());
                    dataSet.addGroup(subforum, children);
                }
                dataSet.addCategoryHeader(context.getString(R.string.forums));
            } else {
                dataSet.setItems(subforums);
            }
        }
        groupedMode = isCategorized;
    }

    /**
     * Notifying first makes the group count current before expandAll opens every group.
     */
    public void refreshExpanded() {
        notifyDataSetChanged();
        if (groupedMode) {
            expandableManager.expandAll();
        }
    }

    /**
     * Child rows map to their parent group here, because only the group part of the packed
     * position is used.
     */
    public Subforum getSubforum(int flatPosition) {
        long expanded = expandableManager.getExpandablePosition(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expanded);
        return dataSet.getGroup(groupPosition);
    }

    public void clearSubforums() {
        dataSet.clear();
        notifyDataSetChanged();
    }

    private int getGroupPosition(View view) {
        RecyclerView.ViewHolder holder = RecyclerViewAdapterUtils.getViewHolder(view);
        if (holder == null) {
            return RecyclerView.NO_POSITION;
        }

        // The adapter position can be NO_POSITION while a layout change is pending, so the lookup
        // stops before it asks the manager.
        int flatPosition = holder.getAdapterPosition();
        if (flatPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        long expanded = expandableManager.getExpandablePosition(flatPosition);
        return RecyclerViewExpandableItemManager.getPackedPositionGroup(expanded);
    }

    private int getChildPosition(View view) {
        View layout = view;
        RecyclerView.ViewHolder holder = RecyclerViewAdapterUtils.getViewHolder(layout);
        if (holder == null) {
            return RecyclerView.NO_POSITION;
        }

        int flatPosition = holder.getAdapterPosition();

        if (flatPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        long expanded = expandableManager.getExpandablePosition(flatPosition);
        // A group row has no child part, so this returns -1 for it, the value isFirstItem checks
        // for.
        return RecyclerViewExpandableItemManager.getPackedPositionChild(expanded);
    }

    public interface SubforumClickListener {
        void onCategoryClick(Subforum subforum);

        void onSubforumClick(Subforum subforum);

        void onSubforumLongClick(Subforum subforum);
    }

    public static class SubforumDataSet {

        /**
         * Insertion order matters: buildItems walks this map and has to list sections in the same
         * order as groups.
         */
        private LinkedHashMap<Subforum, List<Subforum>> expandableMap = new LinkedHashMap<>();
        private List<Subforum> groups = new ArrayList<>();
        /**
         * Collects subforums that are not sub-only or have no children during a categorized fill;
         * addCategoryHeader turns them into one final section.
         */
        private List<Subforum> ungrouped = new ArrayList<>();

        SubforumDataSet() {

        }

        private boolean isInvalidGroup(int groupPosition) {
            return groupPosition < 0 || groupPosition >= groups.size();
        }

        // Children plus one extra row for the image strip when the group has at least three images
        int getChildCount(int groupPosition) {
            if (isInvalidGroup(groupPosition)) {
                return 0;
            }

            Subforum group = groups.get(groupPosition);
            // For example, a group with 3 images adds 1 row and a group with 2 images adds none.
            int imageList = group.getImageList() != null && group.getImageList().size() >=3  ? 1 : 0;
            // A group with no entry in the map has 0 children even when it has images, so no image
            // row appears without children.
            return expandableMap.get(group) != null ? expandableMap.get(group).size() + imageList : 0;
        }

        Subforum getChild(int groupPosition, int childPosition) {
            if (isInvalidGroup(groupPosition)) {
                return null;
            }

            Subforum group = groups.get(groupPosition);
            List<Subforum> children = expandableMap.get(group);

            if (children == null || childPosition < 0 || childPosition >= children.size()) {
                return null;
            }

            return expandableMap.get(group).get(childPosition);
        }

        void clear() {
            expandableMap.clear();
            groups.clear();
            ungrouped.clear();
        }

        void addGroup(Subforum group, List<Subforum> children) {
            List<Subforum> this_ = !StringUtils.isEmpty(children) &&
                    group.isSubOnly() ? groups : ungrouped;

            if (!StringUtils.isEmpty(children) &&
                    group.isSubOnly()) {
                expandableMap.put(group, children);
            }

            this_.add(group);
        }

        /**
         * The heading is appended after all grouped categories and cannot be subscribed to; when
         * nothing was left ungrouped, no heading is added.
         */
        void addCategoryHeader(String name) {
            if (!StringUtils.isEmpty(ungrouped)) {
                Subforum heading = new Subforum();
                heading.setName(name);
                heading.setCanSubscribe(false);
                heading.setSubscribe(false);
                expandableMap.put(heading, ungrouped);
                groups.add(heading);
            }
        }

        /**
         * Flat mode uses groups alone with an empty map, so every group has zero children; a null
         * list keeps the current items.
         */
        void setItems(List<Subforum> items) {
            if (items != null) {
                expandableMap.clear();
                groups.clear();
                groups.addAll(items);
            }
        }

        int getGroupCount() {
            return groups.size();
        }

        List<String> getImageUrls(int groupPosition) {
            if (isInvalidGroup(groupPosition)) {
                return new ArrayList<>();
            }

            // Returns the subforum's own image list, which can be null for a valid group.
            return groups.get(groupPosition).getImageList();
        }

        Subforum getGroup(int groupPosition) {
            if (isInvalidGroup(groupPosition)) {
                return null;
            }

            return groups.get(groupPosition);
        }

        // Flat item list for the sticky headers; each group after the first starts with a header marker
        List<Object> buildItems() {
            List<Object> itemList = new ArrayList<>();

            // Each section with children adds one leading marker (plain 0 for the first, a
            // StickyHeader after that), one 0 per child and one 0 for an image strip. For example
            // {A:[x,y], Forums:[b]} gives [0,0,0,header,0]. Flat mode leaves the map empty, so the
            // list is empty.
            for (Map.Entry<Subforum, List<Subforum>> entry : expandableMap.entrySet()) {

                if (!StringUtils.isEmpty(entry.getValue())) {
                    itemList.add(itemList.size() > 0 ? new com.brandongogetap.stickyheaders.g.StickyHeader() {
                    } : 0);

                    for (int n = 0; n < entry.getValue().size(); n++) {
                        itemList.add(0);
                    }

                    if (entry.getKey().getImageList() != null && entry.getKey().getImageList().size() >= 3) {
                        itemList.add(0);
                    }
                } else {
                    itemList.add(0);
                }
            }

            return itemList;
        }

        boolean hasItems() {
            return groups.size() > 0;
        }

        /**
         * For 2 children, positions 0 and 1 give type 0, position 2 (the image strip slot) gives
         * 1, and anything else gives 2.
         */
        int getChildViewType(int groupPosition, int childPosition) {
            int childCount = 0;

            if (!isInvalidGroup(groupPosition)) {
                Subforum group = groups.get(groupPosition);
                childCount = expandableMap.get(group) != null ? expandableMap.get(group).size() : 0;
            }

            if (childPosition >= 0 && childPosition < childCount) {
                return 0;
            } else if (childPosition == childCount) {
                return 1;
            } else {
                return 2;
            }
        }

        boolean hasChildren(int groupPosition) {
            if (isInvalidGroup(groupPosition)) {
                return false;
            }

            Subforum group = groups.get(groupPosition);
            return expandableMap.get(group) != null && expandableMap.get(group).size() > 0;
        }
    }

}
