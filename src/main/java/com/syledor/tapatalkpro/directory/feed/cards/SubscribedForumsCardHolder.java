/*
 * Shows the user's subscribed subforums as a feed card. It starts with a placeholder and switches
 * to a flat list once updateSubforums gets a non-empty list. Unlike the forum list card, the list
 * can be replaced: the first call creates a nested SubforumAdapter, and later calls swap its list
 * and redraw. Each row opens its subforum through SubscribedSubforumClickListener, and the follow
 * button has its own listener; both read the adapter's activity and forum status. The header
 * buttons open the subscribed forum list or report a more action, tracked under
 * "SubscribeSubforum".
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.forum.subforum.SubforumItemViewHolder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.byo.ByoManager;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

public class SubscribedForumsCardHolder extends RecyclerView.ViewHolder {

    private SubforumAdapter subforumAdapter;
    private Context context;
    private TextView selectAllButton;
    private RecyclerView recyclerView;
    private View blankView;
    private View placeholderView;
    private ForumStatus forumStatus;

    /**
     * The forum status is kept for the holder's lifetime. If it is null, every updateSubforums call
     * returns without doing anything.
     */
    public SubscribedForumsCardHolder(View itemView, final ForumStatus status, final CardActionHandler actionHandler) {
        super(itemView);
        context = itemView.getContext();
        forumStatus = status;
        boolean isLightTheme = ThemeSettings.isLightTheme(context);
        TextView titleText = (TextView) itemView.findViewById(R.id.google_trending_group_title);
        titleText.setTextColor(ContextCompat.getColor(context, isLightTheme?R.color.text_black_3b:R.color.all_white));
        selectAllButton = (TextView) itemView.findViewById(R.id.layout_recommend_card_view_selectall_btn);
        ImageView moreAction = (ImageView) itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.layout_recommend_card_view_recyclerview);
        titleText.setText(context.getString(R.string.subscribed_forums).toUpperCase());
        moreAction.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL, false));
        TkUtils.setTextColorFromTheme(context, selectAllButton);
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setText(context.getString(R.string.view_all));
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TapatalkTracker.getInstance().trackTrendingClick("SubscribeSubforum","All");
                // Uses the holder's own context, so the list opens only when the card is inside a
                // SlidingMenuActivity.
                if(context instanceof SlidingMenuActivity){
                    ((SlidingMenuActivity)context).openSubscribedForumList();
                }
            }
        });
        moreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the holder has no adapter position are ignored. If actionHandler is
                // null, the tap is still tracked but no action is sent.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                TapatalkTracker.getInstance().trackTrendingClick("SubscribeSubforum", "More");
                if (actionHandler == null) {
                    return;
                }
                actionHandler.onCardAction(CardActionName.ForumFeedSubscribeForumsCard_MoreAction, getAdapterPosition());
            }
        });
        StringUtils.isByoApp();
        // On the light theme the select-all text takes the ByoManager style colour, applied after
        // the theme colour set above.
        if (isLightTheme) {
            selectAllButton.setTextColor(ByoManager.getStyleColor(context));
        }
        // Initial loading state: the placeholder is visible, and the list, blank view and
        // select-all button stay hidden until an update brings a non-empty list.
        blankView = itemView.findViewById(R.id.layout_recommend_card_view_blankview);
        placeholderView = itemView.findViewById(R.id.placeholder_card);
        itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
        itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);

    }

    public void updateSubforums(Activity activity, List<Subforum> subforums) {
        if (forumStatus == null || subforums == null) return;
        // The button's theme colour is applied again on every call, including calls with an empty
        // list.
        TkUtils.setTextColorFromTheme(itemView.getContext(), selectAllButton);
        // An empty list changes no visibility. On a first call the placeholder stays; after data
        // has been shown, the list stays visible with no rows.
        if (StringUtils.isNotEmptyList(subforums)) {
            recyclerView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }
        // The adapter is created even for an empty list, and later updates reuse it and only swap
        // the list. Example: a first call with 0 items creates an adapter that shows nothing; a
        // second call with 4 items makes the views visible and shows 4 rows.
        if (subforumAdapter == null) {
            subforumAdapter = new SubforumAdapter(activity, forumStatus, subforums);
            recyclerView.setAdapter(subforumAdapter);
        } else {
            subforumAdapter.setSubforums(subforums);
        }
    }

    /**
     * activity and forumStatus are package-visible because SubscribedSubforumClickListener reads them.
     */
    static class SubforumAdapter extends RecyclerView.Adapter {

        Activity activity;

        private List<Subforum> subforums;

        ForumStatus forumStatus;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SubforumItemViewHolder viewHolder = (SubforumItemViewHolder) holder;
            // Each row shows its parent's name and is bound with the adapter's forum status.
            viewHolder.setShowParentName(true);
            viewHolder.bind(forumStatus, subforums.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SubforumItemViewHolder holder = new SubforumItemViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.subforum_itemview, parent, false), false, true);
            // The click listener looks up the adapter position when tapped, so it is attached once
            // per created holder and needs no update when the holder is rebound to another row.
            holder.itemView.setOnClickListener(new SubscribedSubforumClickListener(this, holder));
            holder.followButton.setOnClickListener(new SubscribedSubforumFollowListener(this, holder));
            return holder;
        }

        SubforumAdapter(Activity activity, ForumStatus forumStatus, List<Subforum> subforums) {
            this.activity = activity;
            this.forumStatus = forumStatus;
            this.subforums = subforums;
        }

        public Subforum getSubforum(int index) {
            // Returns null for an empty list or an index at or past the end, e.g. index 3 in a
            // 3-item list.
            if (StringUtils.isEmptyList(subforums)) {
                return null;
            }
            if (subforums.size() <= index) {
                return null;
            }
            return subforums.get(index);
        }

        void setSubforums(List<Subforum> subforums) {
            // Stores the given reference and redraws every row. getItemCount reads this list's
            // size directly, so it must not be null; updateSubforums returns early on null before
            // reaching here.
            this.subforums = subforums;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return subforums.size();
        }
    }
}
