/*
 * Backs a RecyclerView of forum cards for onboarding search results, with an optional loading row
 * at the end. Callers push data through setForums and setLoading. Each of these rebuilds the flat
 * items list from the adapter's own forum copy and the loading flag, then notifies the whole list.
 * Each row entry carries a small int view type: 3 and 4 bind as forum cards, 5 is a spinner, and 0
 * and 1 are header-style rows. Tapping a card flips that forum's favorite flag, rebinds the row
 * and reports the forum to the listener, but only when a listener has been set.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ui.ForumCardView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Collection;

public class ForumSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Whether a loading row follows the forum rows; setForums always resets it to false.
     */
    private boolean loading = false;
    private ArrayList<ForumListItem> items;
    /**
     * The adapter's own list of forums. setForums clears and refills it rather than keeping the
     * caller's list, though the forum objects themselves are shared.
     */
    private ArrayList<TapatalkForum> forums;
    private Context context;
    private LayoutInflater inflater;
    private ForumFavoriteListener listener;

    public ForumSearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        // Calling setForums with null leaves forums and items as empty lists before getItemCount
        // is first asked, since items stays null until refreshItems runs.
        setForums((ArrayList<TapatalkForum>) null);
    }

    /**
     * Rebuilds items from scratch: one type-3 row per forum in order, then one type-5 row if
     * loading. For example, two forums with loading on give three rows of types 3, 3, 5.
     */
    private void refreshItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        if (!StringUtils.isEmpty((Collection) forums)) {
            for (int i = 0; i < forums.size(); i++) {
                items.add(new ForumListItem(3, forums.get(i)));
            }
        }

        if (loading) {
            items.add(new ForumListItem(5));
        }

        // A full reset is used because the row count and every position can change at once.
        this.notifyDataSetChanged();
    }


    public void setListener(ForumFavoriteListener listener) {
        this.listener = listener;
    }

    /**
     * Replacing the forums also ends the loading state, so results that arrive after
     * setLoading(true) remove the spinner row. Null is treated as an empty list.
     */
    public void setForums(ArrayList<TapatalkForum> forums) {
        if (this.forums == null) {
            this.forums = new ArrayList<>();
        }
        this.forums.clear();
        if (forums != null)
            this.forums.addAll(forums);
        loading = false;
        refreshItems();
    }

    /**
     * Adds or removes only the trailing loading row; the forum rows are rebuilt unchanged.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        refreshItems();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ForumListItem forumListItem = items.get(position);
        return forumListItem.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Returns null for any type other than 0, 1, 3, 4 and 5; refreshItems only produces types
        // 3 and 5.
        switch (viewType) {
            case 0://trending
                view = inflater.inflate(R.layout.listitem_ob_search_trending, parent, false);
                return new TrendingViewHolder(view);
            case 3:
            case 4://forum card
                view = inflater.inflate(R.layout.ob_search_list_forum_item, parent, false);
                return new ForumViewHolder(view, this);
            case 5://loading
                // The loading row is built in code rather than inflated, so it needs explicit
                // layout params: full width, with height wrapped to the spinner.
                view = new TapaTalkLoading(context, 1);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(view) {
                };
            case 1://title

                view = inflater.inflate(R.layout.searchlist_forum_blog_chatroom_title, parent, false);
                return new BlogChatroomTitleViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ForumListItem item = items.get(position);
        // Only forum card holders receive data; the loading and header rows show nothing per
        // position.
        if (holder instanceof ForumViewHolder) {
            ForumViewHolder forumViewHolder = (ForumViewHolder) holder;
            if (item != null && (item.viewType == 4 || item.viewType == 3) && forumViewHolder != null) {
                TapatalkForum forum = item.forum;
                forumViewHolder.card.setForum(forum);
            }
        }
    }

    public static class BlogChatroomTitleViewHolder extends RecyclerView.ViewHolder {
        public BlogChatroomTitleViewHolder(View itemView) {
            super(itemView);
            itemView.setPadding(0, 0, 0, 0);
        }
    }

    private class TrendingViewHolder extends RecyclerView.ViewHolder {
        public TrendingViewHolder(View itemView) {
            super(itemView);
            TextView mNameTextView = (TextView) itemView.findViewById(R.id.ob_search_trending_name);
            ImageView mSearchIcon = (ImageView) itemView.findViewById(R.id.ob_search_trending_searchicon);
            ImageView mArrowIcon = (ImageView) itemView.findViewById(R.id.ob_search_trending_arrowicon);
        }
    }

    public static abstract class ForumFavoriteListener {
        public abstract void onForumFavoriteChanged(TapatalkForum forum);
    }

    public static class ForumViewHolder extends RecyclerView.ViewHolder {
        private ForumCardView card;

        public ForumViewHolder(final View itemView, final ForumSearchAdapter adapter) {
            super(itemView);
            // The inflated layout's root must itself be a ForumCardView, because itemView is cast
            // directly.
            card = (ForumCardView) itemView;
            card.setOnBoarding(true);
            StringUtils.applyCardStyle(itemView.getContext(), itemView, true);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click that arrives after the row is removed, or before layout, gets
                    // NO_POSITION; returning here avoids indexing items with -1.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;

                    ForumListItem listItem = adapter.items.get(getAdapterPosition());
                    TapatalkForum forum = listItem.forum;
                    // With no listener the click does nothing. The flag is flipped on the shared
                    // forum object, so the forums list sees the change too.
                    if (adapter.listener != null) {
                        forum.setFavorite(!forum.isFavorite());
                        // Rebinding just this row passes the changed forum back to its card
                        // through setForum.
                        adapter.notifyItemChanged(getAdapterPosition());
                        adapter.listener.onForumFavoriteChanged(forum);
                    }
                }
            });
        }
    }

    /**
     * One list row: a view type plus, for forum rows, the forum to bind. The loading row leaves
     * forum null.
     */
    private static class ForumListItem {
        int viewType;
        TapatalkForum forum;

        public ForumListItem(int viewType) {
            this.viewType = viewType;
        }

        public ForumListItem(int viewType, TapatalkForum forum) {
            this.viewType = viewType;
            this.forum = forum;
        }
    }
}
