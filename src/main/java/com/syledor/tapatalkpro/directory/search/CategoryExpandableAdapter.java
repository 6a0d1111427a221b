/*
 * Backs a RecyclerView with two fixed, always-open groups whose children are mixed objects,
 * drawing every header and row in code rather than from layouts. The owner changes content only
 * through setChildTags, showLoadingMore and addResults, each of which redraws the whole list. A
 * tapped row reports its position to the CardClickListener. View type 3 marks the one extra child
 * that showLoadingMore adds to the results, and that child is bound as a bare spinner.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The two groups of CategoryActivity, each a header row followed by its children: group 0 (view
 * type 1) holds the category's sub-categories, group 1 (view type 2) the forums and chat rooms
 * found in it, with a loading row at the end while the next page loads. Clicks on a child go to
 * the listener with the flat position; the follow icon of a result reports itself as the view.
 */
public class CategoryExpandableAdapter extends AbstractExpandableItemAdapter<CategoryExpandableAdapter.HeaderHolder, CategoryExpandableAdapter.RowHolder> {

    /** The children of one group. */
    public static class Group {
        /**
         * Items can be of any type; onBindChildViewHolder chooses the label by the item's class.
         */
        private final ArrayList<Object> items = new ArrayList<>();

        /**
         * Returns the live list itself, and changing it here does not notify the adapter, so the
         * caller must redraw the list afterwards.
         */
        public ArrayList<Object> getItems() {
            return items;
        }
    }

    private final Activity activity;
    private final CardClickListener listener;
    private final Group categoryGroup = new Group();
    private final Group resultGroup = new Group();
    /**
     * While true, group 1 has one extra child, the spinner row. It is set by showLoadingMore and
     * cleared by addResults.
     */
    private boolean loadingMore = false;

    public CategoryExpandableAdapter(Activity activity, RecyclerViewExpandableItemManager manager, CardClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The ids are bare positions: groups get 0 and 1, and children get their index within the
        // group.
        setHasStableIds(true);
    }

    public Group getCategoryGroup() {
        return categoryGroup;
    }

    public Group getResultGroup() {
        return resultGroup;
    }

    /**
     * Replaces group 0 entirely; null leaves it empty.
     */
    public void setChildTags(List<InterestTag> tags) {
        categoryGroup.items.clear();
        if (tags != null) {
            categoryGroup.items.addAll(tags);
        }
        notifyDataSetChanged();
    }

    public void showLoadingMore() {
        loadingMore = true;
        notifyDataSetChanged();
    }

    /** Page 1 replaces the results; later pages are added after them. */
    public void addResults(List<Object> results, int page) {
        loadingMore = false;
        // Any page of 1 or less, 0 included, starts over. A page 2 of 20 added to 20 existing
        // results gives 40.
        if (page <= 1) {
            resultGroup.items.clear();
        }
        if (results != null) {
            resultGroup.items.addAll(results);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Both groups exist even when empty; an empty group only hides its header.
        return 2;
    }

    @Override
    public int getChildCount(int groupPosition) {
        if (groupPosition == 0) {
            return categoryGroup.items.size();
        }
        // With 20 results and a page loading this gives 21, and the 21st child (position 20)
        // becomes view type 3.
        return resultGroup.items.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Children reuse these types, so type 1 rows (categories) are built without a follow icon
        // and type 2 rows (results) with one.
        return groupPosition == 0 ? 1 : 2;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // A position past the results can only be the spinner slot counted while loadingMore is
        // set.
        if (groupPosition == 1 && childPosition >= resultGroup.items.size()) {
            return 3;
        }
        return getGroupItemViewType(groupPosition);
    }

    @Override
    public HeaderHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // onBindGroupViewHolder casts itemView back to TextView, so the header must stay a bare
        // TextView.
        TextView title = new TextView(parent.getContext());
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(12);
        title.setPadding(padding, padding, padding, padding / 2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return new HeaderHolder(title);
    }

    @Override
    public RowHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(48));
        row.setPadding(dp(16), 0, dp(16), 0);
        // The spinner holder has null name and icon, which is why binding returns early for type
        // 3.
        if (viewType == 3) {
            row.setGravity(Gravity.CENTER);
            row.addView(new ProgressBar(parent.getContext()));
            return new RowHolder(row, null, null);
        }
        TextView name = new TextView(parent.getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A width of 0 with weight 1 lets the name take the spare width and pushes the icon to the
        // right edge.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView followIcon = null;
        if (viewType == 2) {
            followIcon = new ImageView(parent.getContext());
            followIcon.setId(R.id.follow_icon);
            followIcon.setImageResource(R.drawable.follow_add_icon);
            row.addView(followIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        }
        return new RowHolder(row, name, followIcon);
    }

    @Override
    public void onBindGroupViewHolder(HeaderHolder holder, int groupPosition, int viewType) {
        TextView title = (TextView) holder.itemView;
        // The spinner row counts as a child, so the results header already shows while the first
        // page loads.
        boolean empty = getChildCount(groupPosition) == 0;
        title.setText(empty ? "" : activity.getString(groupPosition == 0 ? R.string.blogsallcategories : R.string.uppercase_groups));
        title.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindChildViewHolder(final RowHolder holder, int groupPosition, int childPosition, int viewType) {
        if (viewType == 3) {
            return;
        }
        // The same child position indexes whichever group's list it belongs to.
        Object item = groupPosition == 0 ? categoryGroup.items.get(childPosition) : resultGroup.items.get(childPosition);
        if (item instanceof InterestTag) {
            holder.name.setText(((InterestTag) item).getTagDisplay());
        } else if (item instanceof TapatalkForum) {
            holder.name.setText(((TapatalkForum) item).getName());
        } else if (item instanceof ChatRoomListBean) {
            holder.name.setText(((ChatRoomListBean) item).getRoomName());
        } else {
            // For an unknown type its toString is used, and a null item shows as "null".
            holder.name.setText(String.valueOf(item));
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a row that has moved reports where it is
                // now, and a row that has left the adapter reports nothing.
                int position = holder.getAdapterPosition();
                if (position != androidx.recyclerview.widget.RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        };
        holder.itemView.setOnClickListener(click);
        if (holder.followIcon != null) {
            // Both views share one listener; only the view passed in tells the icon from the row.
            holder.followIcon.setOnClickListener(click);
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(HeaderHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Refusing every toggle, together with expanded-by-default, keeps both groups always open.
        return false;
    }

    @Override
    public boolean getInitialGroupExpandedState(int groupPosition) {
        return true;
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density, truncating; 12 dp at density 2.0 gives
        // 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    static class HeaderHolder extends AbstractExpandableItemViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    static class RowHolder extends AbstractExpandableItemViewHolder {
        final TextView name;
        final ImageView followIcon;

        RowHolder(View itemView, TextView name, ImageView followIcon) {
            super(itemView);
            this.name = name;
            this.followIcon = followIcon;
        }
    }
}
