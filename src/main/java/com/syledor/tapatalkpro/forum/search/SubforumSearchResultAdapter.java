/*
 * Backs an expandable RecyclerView with a flat list of group rows and no children: history
 * strings, a trailing "type_clear_history" marker, suggestion strings and Subforum results.
 * Callers fill the list with showHistory, showSuggestions or addSubforums and prune it with
 * removeItem, trimToHistory or removeHistoryItems, and each change that goes through refreshes
 * with notifyDataSetChanged. getGroupItemViewType maps every item to one of three view types,
 * onCreateGroupViewHolder picks the matching holder, and onBindGroupViewHolder binds strings and
 * subforums and routes taps to the two CardClickListeners. historyMode, set by showHistory or
 * showSuggestions, decides whether a string row's icon deletes the entry or opens it.
 */
package com.syledor.tapatalkpro.forum.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumItemViewHolder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.directory.search.SearchInterestViewHolder;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;
import app.base.ForumToolbarActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SubforumSearchResultAdapter extends AbstractExpandableItemAdapter {

    private LayoutInflater inflater;
    private ForumToolbarActivity context;
    /**
     * Mixed list of String and Subforum; addSubforums appends after whatever is present, so
     * strings loaded first stay ahead of the subforums.
     */
    private ArrayList<Object> items;
    /**
     * View type of the clear-history marker; other strings get 1 and subforums 2, so this value
     * must stay apart from both.
     */
    public static int clearHistoryViewType = 0;
    private CardClickListener itemClickListener;
    private CardClickListener deleteClickListener;
    private ForumStatus forumStatus;
    private boolean historyMode;

    public SubforumSearchResultAdapter(ForumToolbarActivity ctx, ForumStatus forumStatus,
                                RecyclerViewExpandableItemManager recyclerViewExpandableItemManager,
                                CardClickListener itemClickListener, CardClickListener deleteClickListener) {

        context = ctx;
        inflater = LayoutInflater.from(context);
        this.forumStatus = forumStatus;
        items = new ArrayList<>();
        this.itemClickListener = itemClickListener;
        this.deleteClickListener = deleteClickListener;
        setHasStableIds(true);
    }

    /**
     * Removes only a String row; a Subforum or an out-of-range position is ignored. If a single
     * String is all that is left it is dropped too, e.g. ["a", "type_clear_history"] minus
     * position 0 leaves just the marker, so the list is emptied.
     */
    public void removeItem(int position){
        if (items != null && items.size() > position
                && items.get(position) instanceof String){
            items.remove(position);
            if (items.size() == 1 && items.get(0) instanceof String){
                items.clear();
            }
            notifyDataSetChanged();
        }
    }

    public void showHistory(ArrayList<String> history){
        // historyMode is switched on even when the list is empty, in which case the previous items
        // stay shown.
        historyMode = true;
        if (StringUtils.isNotEmpty((Collection<?>) history)) {
            items.clear();
            items.addAll(history);
            items.add("type_clear_history");
            notifyDataSetChanged();
        }
    }

    public Subforum getSubforum(int position){
        return (Subforum) items.get(position);
    }

    public void addSubforums(ArrayList<Subforum> subforums){
        if (subforums != null) {
            items.addAll(subforums);
            notifyDataSetChanged();
        }
    }

    public String getHistoryItem(int position){
        return (String) items.get(position);
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    public void showSuggestions(ArrayList<String> suggestions){
        historyMode = false;
        if (StringUtils.isNotEmpty((Collection<?>) suggestions)) {
            items.clear();
            items.addAll(suggestions);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the leading run of Strings and drops everything from the first non-String on, e.g.
     * ["a", "b", S1, "c"] becomes ["a", "b"].
     */
    public void trimToHistory(){
        if (items != null) {
            ArrayList<Object> arrayList = new ArrayList<>();
            for (Object object : items) {
                if (object instanceof String) {
                    arrayList.add(object);
                } else {
                    break;
                }
            }
            items.clear();
            items.addAll(arrayList);
            notifyDataSetChanged();
        }
    }

    public void removeHistoryItems(){
        if (items != null) {
            // Removes every String wherever it sits, the marker included, going through the
            // iterator so the list is not changed under the loop.
            Iterator<Object> iterator = items.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof String) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty(){
        return items.size() == 0;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Every group reports zero children and expansion is refused, so the list behaves as flat
        // rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Example: "type_clear_history" gives clearHistoryViewType (0), any other String gives 1,
        // a Subforum gives 2.
        if (items.get(groupPosition) instanceof String){
            if (((String) items.get(groupPosition)).equals("type_clear_history")){
                return clearHistoryViewType;
            }
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == clearHistoryViewType) {
            // The clear-history holder takes the item listener here; onBindGroupViewHolder does
            // nothing for this type.
            holder = new ClearHistoryViewHolder(inflater.inflate(R.layout.clear_history_layout, parent, false), itemClickListener, context);
        } else if (viewType == 1){
            holder = new SearchInterestViewHolder(inflater.inflate(R.layout.searchlist_search_interestitem, parent, false), itemClickListener);
        } else {
            View view = inflater.inflate(R.layout.subforum_itemview, parent, false);
            holder = new SubforumItemViewHolder(view, false, true);
        }
        return holder;
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {

    }

    @Override
    public void onBindGroupViewHolder(final RecyclerView.ViewHolder holder, final int groupPosition, int viewType) {
        if (viewType == 1) {
            // && binds before ||, so the flag is true when the next row is a Subforum, or when
            // this is the last row at a position below 5. With ["a", "b", S] position 1 gets true
            // and position 0 false; with ["a"] alone position 0 gets true.
            if (groupPosition + 1 < items.size() && getGroupItemViewType(groupPosition + 1) == 2
                    || groupPosition == items.size() - 1 && groupPosition < 5) {
                ((SearchInterestViewHolder) holder).bind((String) items.get(groupPosition), true);
            } else {
                ((SearchInterestViewHolder) holder).bind((String) items.get(groupPosition), false);
            }
            ImageView arrowButton = (ImageView) ((SearchInterestViewHolder) holder).itemView.findViewById(R.id.searchlist_search_arrowicon);
            View.OnClickListener listener;
            // In history mode the icon is the delete drawable and tapping it calls
            // deleteClickListener; otherwise the themed arrow calls itemClickListener. Both
            // listeners report the position captured at this bind.
            if (historyMode) {
                arrowButton.setImageResource(ThemeUtil.getThemedResource(TapatalkApp.getInstance().getApplicationContext(), R.drawable.history_delete, R.drawable.history_delete));
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteClickListener.onItemClick(v, groupPosition);
                    }
                };
            } else {
                arrowButton.setImageResource(ThemeUtil.getThemedResource(TapatalkApp.getInstance().getApplicationContext(), R.drawable.icon_arrow, R.drawable.icon_arrow_dark));
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, groupPosition);
                    }
                };
            }
            arrowButton.setOnClickListener(listener);
        } else if (viewType == 2) {
            SubforumItemViewHolder subforumViewHolder = (SubforumItemViewHolder) holder;
            View view = subforumViewHolder.itemView;
            // A 12dp top margin goes on the first row, or on a subforum at positions 2 to 5 that
            // directly follows a String. With ["a", "b", S], S at 2 gets it; with ["a", S], S at 1
            // does not, since 1 fails the > 1 test.
            if ((groupPosition < 6 && groupPosition > 1 && items.get(groupPosition - 1) instanceof String) || groupPosition == 0) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = androidx.core.app.AppHelpers.dpToPx(context, 12.0F);
                }
            } else {
                // The margin is reset because a recycled view keeps the 12dp set on an earlier
                // bind.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
                }
            }
            subforumViewHolder.bind(forumStatus, (Subforum) items.get(groupPosition));
            // The whole subforum row, not just an icon, reports its position to itemClickListener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, groupPosition);
                }
            });
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return false;
    }

}
