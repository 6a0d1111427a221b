/*
 * Shows a feed card listing recommended forums vertically, each as a ForumCardView with a follow
 * button. The card starts with its list and more icon hidden behind a placeholder. setForums
 * reveals them once a non-empty list arrives and creates the adapter on first use; later calls
 * only notify it. The adapter and both row click handlers read the card's forums field directly,
 * indexing it by adapter position. Following a forum goes through ForumFollowManager and redraws
 * the list when the follow reports success, while tapping a row opens the forum.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ui.ForumCardView;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;

public class RecommendCardViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private ImageView moreIcon;
    private TextView titleView;
    private BaseActivity activity;
    /**
     * Shared with the inner adapter and both click handlers; the adapter replaces a null value
     * with an empty list.
     */
    private ArrayList<TapatalkForum> forums;
    /**
     * Shown by the constructor and hidden only once setForums receives a non-empty list.
     */
    private View placeholderView;

    public void setForums(ArrayList<TapatalkForum> forums) {

        // An empty or null list leaves the constructor's placeholder state as it is, and a later
        // empty list does not hide the rows again.
        if (StringUtils.isNotEmpty(forums)) {
            recyclerView.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }
        this.forums = forums;
        // The adapter is created on the first call, together with the shared primary pool from
        // RecycledViewPoolManager. After that only the list reference changes and the existing
        // adapter is notified.
        if (adapter == null) {
            adapter = new RecommendAdapter();
            recyclerView.setRecycledViewPool(RecycledViewPoolManager.InstanceHolder.INSTANCE.getPrimaryPool());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The activity must be a BaseActivity, since it is cast here and later used for theming,
     * strings and lifecycle binding.
     */
    public RecommendCardViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = (BaseActivity) activity;
        recyclerView =
                itemView.findViewById(R.id.layout_recommend_card_view_recyclerview);
        moreIcon = itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        titleView = itemView.findViewById(R.id.google_trending_group_title);
        titleView.setTextColor(
                TkUtils.getThemeColor(
                        this.activity, R.color.text_black_3b, R.color.all_white));
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        // With this set, the layout manager recycles its child views when it is detached from the
        // RecyclerView, making them available to the shared pool.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        titleView.setText(this.activity.getString(R.string.recommend_groups).toUpperCase());
        moreIcon.setVisibility(View.VISIBLE);
        moreIcon.setImageDrawable(
                TkUtils.getThemedDrawable(
                        this.activity,
                        R.drawable.cardview_moreicon,
                        R.drawable.cardview_moreicon_dark));
        itemView.findViewById(R.id.layout_recommend_card_view_blankview)
                .setVisibility(View.GONE);
        itemView.findViewById(R.id.layout_recommend_card_view_selectall_btn)
                .setVisibility(View.GONE);
        placeholderView = itemView.findViewById(R.id.placeholder_card);
        itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
        itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        // These three lines set the loading state that setForums later undoes.
        recyclerView.setVisibility(View.GONE);
        moreIcon.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
    }

    public void bindTitle(FeedRecommendDataModel model) {
        // A forum ID of "global" gets the generic uppercase title. Any other ID, including null,
        // shows the forum's name in the members-also-follow string.
        if (!"global".equals(model.getForumID())) {
            titleView.setText(
                    activity.getString(R.string.members_also_follow, model.getForumName()));
        } else {
            titleView.setText(activity.getString(R.string.you_might_also_like).toUpperCase());
        }
    }

    private class RecommendAdapter
            extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // A null list becomes an empty one, so the adapter reports zero rows instead of
            // failing on size().
            if (forums == null) {
                forums = new ArrayList<>();
            }
            return forums.size();
        }

        RecommendAdapter() {}

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecommendItemViewHolder recommendItemViewHolder = (RecommendItemViewHolder) holder;
            recommendItemViewHolder.bind(forums.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the application context rather than the parent's, and every
            // row shows its divider.
            View itemView =
                    LayoutInflater.from(TapatalkApp.getInstance().getApplicationContext())
                            .inflate(
                                    R.layout.feed_recommendforum_itemview_vertical,
                                    parent,
                                    false);
            itemView.findViewById(R.id.forumcard_divider).setVisibility(View.VISIBLE);
            return new RecommendItemViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports one fixed view type, so all rows draw from a single set of
            // recycled holders.
            return 16777219;
        }
    }

    public class RecommendItemViewHolder extends RecyclerView.ViewHolder {

        private ForumCardView forumCard;

        /**
         * Both listeners are attached once per holder and look up the forum by the current adapter
         * position at click time.
         */
        RecommendItemViewHolder(View itemView) {
            super(itemView);
            forumCard = itemView.findViewById(R.id.forum_layout);
            forumCard.setOnClickListenerForFollowButton(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = RecommendItemViewHolder.this.getAdapterPosition();
                            // -1 is RecyclerView.NO_POSITION, which is returned while the holder
                            // has no current position; the click is then dropped.
                            if (pos == -1) {
                                return;
                            }
                            final TapatalkForum tapatalkForum = forums.get(pos);
                            if (tapatalkForum != null) {
                                HashMap<String, String> map = new HashMap<>();
                                // The action type becomes FollowRecommendBlog for site type 3 and
                                // FollowRecommendForum for any other type.
                                String actionType = "FollowRecommend";
                                // Site type 3 is a blog
                                if (tapatalkForum.getSiteType() == 3)
                                    actionType += "Blog";
                                else actionType += "Forum";
                                map.put("ActionType", actionType);
                                map.put("SiteID", String.valueOf(tapatalkForum.getId()));
                                // Marks the forum's channel as recommend before the forum is
                                // handed to the follow manager.
                                tapatalkForum.setChannel("recommend");
                                ForumFollowManager followManager =
                                        new ForumFollowManager(
                                                RecommendCardViewHolder.this.activity);
                                followManager.setSource("Feed");
                                // The follow observable is composed through the activity's
                                // bindToLifecycle before subscribing. A true onNext redraws every
                                // row, while completion and errors run empty handlers.
                                followManager
                                        .follow(tapatalkForum)
                                        .compose(activity.bindToLifecycle())
                                        .subscribe(
                                                new Subscriber<Boolean>() {
                                                    @Override
                                                    public void onCompleted() {}

                                                    @Override
                                                    public void onError(Throwable e) {}

                                                    @Override
                                                    public void onNext(Boolean done) {
                                                        if (done) {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                            }
                        }
                    });

            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            int pos = RecommendItemViewHolder.this.getAdapterPosition();
                            if (pos == -1) {
                                return;
                            }
                            TapatalkForum tapatalkForum = forums.get(pos);

                            if (tapatalkForum != null) {
                                // Tapping the row body marks the forum's channel and opens it in
                                // the card's activity. The tracker event is sent even when the
                                // forum at that position is null.
                                tapatalkForum.setChannel("recommend");
                                tapatalkForum.openTapatalkForum(
                                        RecommendCardViewHolder.this.activity);
                            }
                            TapatalkTracker.getInstance().trackFeedCardView("RecommendForums", "Item");
                        }
                    });
        }

        public void bind(TapatalkForum tapatalkForum) {
            forumCard.setForum(tapatalkForum);
        }
    }

    /**
     * Returns the more icon view; this class never gives it a click listener.
     */
    public ImageView getMoreIcon() {
        return this.moreIcon;
    }
}
