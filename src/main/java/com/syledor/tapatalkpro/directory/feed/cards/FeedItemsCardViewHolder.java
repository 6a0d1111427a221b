/*
 * View holder for a titled feed card that shows a short vertical list of items in a nested
 * RecyclerView. The constructor wires the header's view-all, more and icon clicks and starts with
 * the placeholder visible and the list hidden. Each bind method creates a new FeedItemAdapter,
 * stores the action names that those clicks will later send, and fills the adapter either through
 * updateItems or with its own diff. Until a bind has set the action names, the view-all and more
 * clicks only record tracking.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.ListDiffCallback;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class FeedItemsCardViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    /**
     * Set by each bind except bindInterestTags. While it is null, a view-all click still records
     * tracking but sends no card action.
     */
    public CardActionName viewAllActionName;

    public CardActionName moreActionName;
    public CardActionName iconActionName;
    /**
     * The forum given at construction. It picks the recycled-view pool and seeds each new adapter,
     * while the bind methods may give the adapter a different forumStatus.
     */
    private ForumStatus forumStatus;
    private View placeholderView;
    private View blankView;
    private TextView subTitleView;
    private TextView selectAllButton;
    private ImageView forumIconView;
    private View moreIconView;
    private RecyclerView recyclerView;

    /**
     * Passed to every FeedItemAdapter this holder creates, so row actions from all nested lists
     * reach the same listener.
     */
    private CardActionWithDataListener listener;

    public FeedItemsCardViewHolder(@NonNull final View view, ForumStatus forumStatus, final CardActionHandler actionHandler, final CardActionListener cardActionListener,
                                    final CardMoreActionListener moreActionListener, CardActionWithDataListener listener) {
        super(view);
        this.forumStatus = forumStatus;
        titleView = view.findViewById(R.id.google_trending_group_title);
        moreIconView = view.findViewById(R.id.google_trending_group_moreaction_icon);
        recyclerView = view.findViewById(R.id.layout_recommend_card_view_recyclerview);
        selectAllButton = view.findViewById(R.id.layout_recommend_card_view_selectall_btn);
        forumIconView = view.findViewById(R.id.forum_icon);
        view.findViewById(R.id.feed_card_title);
        subTitleView = view.findViewById(R.id.trending_title_sub_title);
        moreIconView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.google_trending_group_divider);
        this.listener = listener;

        if (ThemeSettings.isDarkTheme(view.getContext())) {
            titleView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_black_3b));
        } else {
            titleView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.all_white));
        }

        selectAllButton.setText(R.string.view_all);
        TkUtils.setTextColorFromTheme(view.getContext(), selectAllButton);
        // Tracking depends on the host activity type and happens before the null checks. The
        // action is forwarded only when both a listener and a view-all action name are present.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if(view.getContext() instanceof SlidingMenuActivity){
                                                       CardTracker.trackCardDetail(viewAllActionName , "All");
                                                   }else if(view.getContext() instanceof AccountEntryActivity){
                                                       CardTracker.trackCardAction(viewAllActionName , "All");
                                                   }
                                                   if (cardActionListener != null && viewAllActionName != null) {
                                                       cardActionListener.onCardAction(viewAllActionName, FeedItemsCardViewHolder.this.getAdapterPosition());
                                                   }
                                               }
                                           }
        );
        moreIconView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // NO_POSITION means the card is being removed or is
                                                // not laid out, so there is no card to act on.
                                                if(FeedItemsCardViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION){
                                                    return;
                                                }
                                                if(view.getContext() instanceof SlidingMenuActivity){
                                                    // Tracking is labelled with viewAllActionName, while
                                                    // the handler below receives moreActionName.
                                                    CardTracker.trackCardDetail(viewAllActionName , "More");
                                                }else if(view.getContext() instanceof AccountEntryActivity){
                                                    CardTracker.trackCardAction(viewAllActionName , "More");
                                                }
                                                if (actionHandler != null && moreActionName != null) {
                                                    actionHandler.handleCardAction(moreActionName, FeedItemsCardViewHolder.this.getAdapterPosition());
                                                }
                                            }
                                        }

        );
        // iconActionName is set only by bindFeedModel and bindUsers. On a recycled holder it keeps
        // whatever an earlier bind left, or stays null.
        forumIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (moreActionListener != null) {
                    moreActionListener.onCardMoreAction(iconActionName, FeedItemsCardViewHolder.this.getAdapterPosition());
                }
            }
        });
        blankView = view.findViewById(R.id.layout_recommend_card_view_blankview);
        placeholderView = view.findViewById(R.id.placeholder_card);
        // Starting state: padding removed, list and blank view hidden, placeholder shown until a
        // bind supplies items.
        view.findViewById(R.id.topPadding).setVisibility(View.GONE);
        view.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        // A forum-scoped card hides the subtitle and forum icon; a card with no forum shows them.
        // Most bind methods then set these again.
        if (this.forumStatus != null) {
            subTitleView.setVisibility(View.GONE);
            forumIconView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            forumIconView.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        // On detach, children are returned to the pool, and five items are prefetched when the
        // nested list first comes into view.
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(5);
        recyclerView.setLayoutManager(layoutManager);
        // Nested lists share recycled rows. Cards without a forum use the primary pool, and cards
        // of one forum use the pool for that forum's id.
        recyclerView.setRecycledViewPool(forumStatus == null ? RecycledViewPoolManager.InstanceHolder.INSTANCE.getPrimaryPool() :
                RecycledViewPoolManager.InstanceHolder.INSTANCE.getPool(this.forumStatus.getId()));
        // Nested scrolling is turned off so that scroll gestures move the outer feed rather than
        // this short list.
        recyclerView.setNestedScrollingEnabled(false);
    }


    /**
     * The adapter's forumStatus is set before anything is dispatched, so rows created or bound by
     * the update already see it. If the list is empty, only the visibility changes: for example,
     * an adapter holding three items keeps them but they are hidden behind the placeholder.
     */
    public void updateItems(List<Object> newList, ForumStatus forumStatus, FeedItemAdapter adapter) {
        adapter.forumStatus = forumStatus;
        if (StringUtils.isListNotEmpty(newList)) {
            recyclerView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            // The diff has to be computed against the old items before they are cleared; computed
            // afterwards, it would compare against an empty list and produce the wrong updates.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ListDiffCallback(adapter.getItems(), newList, false));
            adapter.getItems().clear();
            adapter.getItems().addAll(newList);
            result.dispatchUpdatesTo(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    public void bindRecommendData(FeedItem feedItem, ForumStatus forumStatus) {

        // The adapter is created with the constructor's forumStatus and then switched to this
        // bind's forumStatus. Because its items are cleared first, the diff below always runs from
        // an empty list and yields only insertions.
        FeedItemAdapter recommendForumAdapter = new FeedItemAdapter((Activity)itemView.getContext(), this.forumStatus,listener);
        recyclerView.setAdapter(recommendForumAdapter);
        recommendForumAdapter.getItems().clear();
        recommendForumAdapter.forumStatus = forumStatus;
        moreActionName = feedItem.getMoreAction();
        viewAllActionName = feedItem.getViewAllAction();
        titleView.setText(feedItem.getTitle());

        subTitleView.setVisibility(View.GONE);
        forumIconView.setVisibility(View.GONE);

        String log = "-------------" + feedItem.getType() + feedItem.getDataList();
        // The size check casts getDataList() to ArrayList, so a non-null list must be an ArrayList
        // here.
        if (feedItem.getDataList() != null && ((ArrayList) feedItem.getDataList()).size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);

            recommendForumAdapter.forumStatus = forumStatus;
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ListDiffCallback(recommendForumAdapter.getItems(), feedItem.getDataList()));
            recommendForumAdapter.getItems().clear();
            recommendForumAdapter.getItems().addAll(feedItem.getDataList());
            result.dispatchUpdatesTo(recommendForumAdapter);
            // For feed type 2 the view-all button stays hidden even when there are items.
            if (feedItem.getType() == 2) {
                selectAllButton.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * One action name drives view-all, more and icon clicks. The adapter gets a null forumStatus
     * through updateItems whatever this holder was built with.
     */
    public void bindFeedModel(FeedRecommendDataModel model) {

        FeedItemAdapter recommendForumAdapter = new FeedItemAdapter((Activity)itemView.getContext(), this.forumStatus, listener);
        recyclerView.setAdapter(recommendForumAdapter);

        moreActionName = model.cardActionName;
        viewAllActionName = model.cardActionName;
        iconActionName = model.cardActionName;
        titleView.setText(model.title);

        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(model.subTitle);
        forumIconView.setVisibility(View.VISIBLE);
        // The icon comes from the model's URL, with a gray placeholder chosen for the current
        // theme.
        ImageLoader.displayImage(model.iconUrl, forumIconView, ThemeUtil.getThemedResId(itemView.getContext(), R.drawable.tapatalk_icon_gray, R.drawable.tapatalk_icon_gray_dark));

        updateItems(model.getDataList(), null, recommendForumAdapter);
        itemView.setTag(model.getFeedType() + model.getForumID());
    }

    /**
     * The header is set after updateItems because updateItems makes view-all visible whenever
     * there are items, and this card must keep it hidden.
     */
    public void bindInterestTags(ArrayList<InterestTag> models) {
        FeedItemAdapter recommendForumAdapter = new FeedItemAdapter((Activity)itemView.getContext(), this.forumStatus, listener);
        recyclerView.setAdapter(recommendForumAdapter);
        updateItems((List) models, null, recommendForumAdapter);

        selectAllButton.setVisibility(View.GONE);
        moreIconView.setVisibility(View.GONE);
        forumIconView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        subTitleView.setVisibility(View.GONE);
        // The title is the app's explore string, upper-cased in the default locale.
        titleView.setText(TapatalkApp.getInstance().getAppContext().getString(R.string.explore).toUpperCase());
    }

    /**
     * The adapter takes this bind's forumStatus through updateItems, which user rows need for the
     * current user's id and name.
     */
    public void bindUsers(List<UserBean> found, ForumStatus forumStatus) {
        FeedItemAdapter recommendForumAdapter = new FeedItemAdapter((Activity)itemView.getContext(), this.forumStatus, listener);
        recyclerView.setAdapter(recommendForumAdapter);

        // The currently-online more action is used for all three header clicks.
        CardActionName cardActionName = CardActionName.ForumCurrentlyOnlineCard_MoreAction;
        moreActionName = cardActionName;
        viewAllActionName = cardActionName;
        iconActionName = cardActionName;
        titleView.setText(itemView.getContext().getString(R.string.currently_online).toUpperCase());
        subTitleView.setVisibility(View.GONE);
        updateItems((ArrayList) found, forumStatus, recommendForumAdapter);
    }
}
