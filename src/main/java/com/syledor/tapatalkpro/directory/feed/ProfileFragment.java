/*
 * Shows a paged feed of cards in a RecyclerView inside the account entry activity and routes taps
 * on those cards to forum, topic, profile, blog and gallery screens. A full load empties the
 * adapter, fetches home cards through FeedLoader and then requests the first feed page. Later
 * pages send the page number and the cursor returned by the previous page, and requests stop once
 * a non-empty page reports lastPage. The page, cursor, loading and endReached fields are shared by
 * the loader callbacks and every reload path. Views are found in onCreateView but wired only in
 * onActivityCreated, and the ready flag keeps visibility changes from starting a load before that.
 * Bus events refresh the feed, the recommendation card or single items, and card callbacks
 * dispatch on CardActionName ordinals.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import helper.StringHelper;

import com.syledor.tapatalkpro.action.directory.FeedLoader;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivity;
import com.syledor.tapatalkpro.activity.forum.more.SeeMorePopularActivity;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.FeedRecommendDataModel;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.feed.cards.RecycledViewPoolManager;
import com.syledor.tapatalkpro.directory.feed.view.vm.FeedGalleryVM;
import com.syledor.tapatalkpro.directory.feed.view.vm.FollowFeedVM;
import com.syledor.tapatalkpro.directory.feed.view.vm.TopicFeedVM;
import com.syledor.tapatalkpro.directory.onboarding.ObChooseActivity;
import com.syledor.tapatalkpro.directory.search.CategoryActivity;
import com.syledor.tapatalkpro.forum.thread.OpenThreadBuilder;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.EndlessLinearScrollListener;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the swipe-refresh listener, the activity's swipe toggle target and all four
 * FeedCardAdapter callback interfaces, so every card interaction arrives in one of the switch
 * methods below.
 */
public class ProfileFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AccountEntryActivity.SwipeToggleListener,
        FeedCardAdapter.OnCardActionListener, FeedCardAdapter.OnCardItemListener,
        FeedCardAdapter.OnCardSecondaryListener, FeedCardAdapter.OnCardDataListener {
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EndlessLinearScrollListener scrollListener;
    private View progressView;
    CustomizeLinearLayoutManager layoutManager;
    FeedCardAdapter adapter;
    FeedLoader forumListAction;
    boolean refreshEnabled = false;
    /**
     * Feed page number. It is reset to 1 on every full load and incremented by loadFeed(false),
     * and getForumIds treats page 1 as the signal to re-read forum ids.
     */
    private int page = 1;
    /**
     * ready turns true during view setup in onActivityCreated. refreshing is set by startRefresh
     * and makes its later calls return at once, since no other method here writes it.
     */
    private boolean refreshing = false, ready = false;
    /**
     * True from disableSwipe until the next enableSwipe, which then sends the synthetic down
     * event.
     */
    private boolean refreshGestureActive = false;
    /**
     * Supplies the dismissed forum ids that are joined with StringUtils.join and sent with every
     * feed page request.
     */
    private DismissedForumStore forumLoader;
    AccountEntryActivity mActivity;
    /**
     * loading is true while a load is in flight. endReached takes the lastPage flag of the latest
     * non-empty page and makes loadForumDetails skip requests until reloadFeed clears it.
     */
    boolean loading = false, endReached = false;
    /**
     * Cursor taken from the previous page's feedScore and sent with the next page request; null
     * for page 1.
     */
    private String nextCursor;
    /**
     * Forum ids sent with each feed request; null until newInstance, onActivityCreated or
     * getForumIds fills it.
     */
    private ArrayList<String> forumIds = null;

    /**
     * The ids go both into the field and into the arguments under "ids". onActivityCreated later
     * overwrites the field from saved state or from ForumManager.
     */
    public static ProfileFragment newInstance(ArrayList<String> forumIdList) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.forumIds = forumIdList;
        Bundle args = new Bundle();
        args.putSerializable("ids", forumIdList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A failed load ends the refresh and loading views and clears loading.
     */
    private final Action1<Throwable> onLoadFailed = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            swipeRefreshLayout.setRefreshing(false);
            progressView.setVisibility(View.GONE);
            adapter.hideLoading();
            loading = false;
        }
    };

    /**
     * resetList true starts again from page 1: it clears the adapter, loads the home cards, and
     * then loads the first feed page. false only advances page and requests the next feed page.
     * loading stays true until the feed page callback or a load error clears it.
     */
    void loadFeed(boolean resetList) {
        // Set before either branch, so both a reset and a next-page load count as in progress.
        loading = true;
        if (resetList) {
            page = 1;
            nextCursor = null;
            adapter.clearItems();
            // The feed page is requested only from inside this callback, so feed items always land
            // after the home cards and ads.
            forumListAction.loadHomeCards()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(new Action1<ArrayList>() {
                        @Override
                        public void call(ArrayList feedResult) {
                            progressView.setVisibility(View.GONE);
                            adapter.hideLoading();
                            adapter.getItems().addAll(feedResult);
                            adapter.insertAds();
                            adapter.notifyDataSetChanged();
                            // adStartPosition counts only the home cards: 3 home cards give 3,
                            // however many ads insertAds added.
                            adapter.adStartPosition = feedResult.size();
                            // The loading row stays at the bottom of the list until the feed page
                            // callback or onLoadFailed calls hideLoading.
                            adapter.showTapatalkLoading();
                            loadForumDetails();
                        }
                    }, onLoadFailed);
        } else {
            // Next page: page goes for example from 1 to 2, and the nextCursor kept from the last
            // page is sent along.
            page++;
            loadForumDetails();
        }
    }

    public void reloadFeed() {
        // Both flags are cleared first, so a reload proceeds even while an earlier load is pending
        // or the end was reached. With endReached still true, loadForumDetails would return
        // without a request.
        loading = false;
        endReached = false;
        if (this.adapter != null && !loading) {
            // The full-screen progress appears only for an empty list; when cards are present,
            // only the swipe spinner signals the reload.
            if (progressView != null && this.adapter.getItems().size() == 0) {
                progressView.setVisibility(View.VISIBLE);
            }
            // Any new-feed tip is hidden before the reload starts.
            this.mActivity.showNewFeedTip(false, (View.OnClickListener) null);
            this.page = 1;
            loadFeed(true);

        }

    }

    /**
     * Source of forum ids for getForumIds and onActivityCreated.
     */
    private ForumManager forumDirectory = new ForumManager();

    /**
     * Re-reads the ids when none are cached or on page 1, so each full reload picks up the current
     * forum list while later pages of the same load reuse it.
     */
    public ArrayList<String> getForumIds() {
        if (this.forumIds == null || this.page == 1) {
            this.forumIds = forumDirectory.getForumIds(mActivity);
        }

        return this.forumIds;
    }

    private void loadForumDetails() {
        // At the end of the feed no request is made, and the flags and views are left as they are.
        if (this.endReached) {
            return;
        }
        // A new FeedLoader is created for each page request and replaces forumListAction.
        forumListAction = new FeedLoader(mActivity);
        forumListAction.loadFeedPage(getForumIds(), StringUtils.join(this.forumLoader.getDismissedForumIds()), page, nextCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Action1<FeedLoader.FeedResult>() {
                    @Override
                    public void call(FeedLoader.FeedResult feedResult) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressView.setVisibility(View.GONE);
                        adapter.hideLoading();
                        loading = false;
                        // A null or empty result leaves endReached, the items and nextCursor
                        // unchanged; the spinners and loading are reset either way.
                        if (feedResult != null && StringUtils.isNotEmpty(feedResult.items)) {
                            endReached = feedResult.lastPage;
                            adapter.addItems(feedResult.items);
                            adapter.notifyDataSetChanged();

                            nextCursor = feedResult.feedScore;
                            // The unread count is handled only for page 1. The tip shows only on
                            // tab 0, but the count is set on any tab.
                            if (ProfileFragment.this.page == 1 && feedResult.unreadCount > 0) {
                                if (mActivity.getCurrentTab() == 0) {
                                    mActivity.showNewFeedTip(true, new WelcomeScrollClickListener(ProfileFragment.this));
                                }
                                mActivity.setFeedCount(feedResult.unreadCount);
                            }
                        }
                    }
                }, onLoadFailed);
    }

    /**
     * Finds the forums card by calling indexOf on forumListAction.forumCardData. It emits that
     * index when the card was rewritten and -1 otherwise, and onNext rebinds only that row.
     */
    private void refreshRecommendCard(final boolean forceUpdate) {
        // Reads up to 30 forums on the main thread and updates the recommendation card. Errors
        // are dropped by the empty onError, so a failed read leaves the card unchanged.
        Observable.create(new Action1<Emitter<Integer>>() {
            @Override
            public void call(Emitter<Integer> e) {
                ArrayList<TapatalkForum> forums = new ForumManager().getForumsWithLimit(mActivity, 30);
                ArrayList<Object> items = ProfileFragment.this.adapter.getItems();
                int interestIndex = items.indexOf(forumListAction.forumCardData);
                boolean shouldUpdate = forceUpdate;

                if (interestIndex != -1 && items.get(interestIndex) instanceof FeedLoader.ForumsCard) {
                    List<TapatalkForum> tapatalkForumList = forums;

                    // When forceUpdate is false, the card is rewritten only if AppHelpers.isSameForumList returns false
                    // for the freshly read forums and the forums the card currently holds.
                    // Configuration changes pass true to rewrite it regardless.
                    shouldUpdate = shouldUpdate || !AppHelpers.isSameForumList(forums, ((FeedLoader.ForumsCard) items.get(interestIndex)).forums);
                    if (shouldUpdate) {
                        List<TapatalkForum> orgForums = ((FeedLoader.ForumsCard) items.get(interestIndex)).forums;
                        // The card's own list is cleared and refilled in place, so the adapter
                        // keeps the same item object and notifyItemChanged at its index shows the
                        // new forums.
                        orgForums.clear();
                        orgForums.addAll(tapatalkForumList);
                    }
                }

                // Example: a card at index 4 whose forums changed gives 4. A missing card gives
                // interestIndex -1, which is emitted whether or not an update was asked for, and
                // onNext ignores it.
                e.onNext(shouldUpdate ? interestIndex : -1);
                e.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).compose(mActivity.bindToLifecycle()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Integer index) {
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only looks up views; listeners, adapter and loading are set up in onActivityCreated once
        // the activity is available.
        View view = inflater.inflate(R.layout.ics_feed_layout, container, false);
        recyclerView = view.findViewById(R.id.feedfragment_listview);
        progressView = view.findViewById(R.id.fullscreen_progress_lay);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AccountEntryActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (AccountEntryActivity) getActivity();
        // Saved state takes precedence for the ids. Without it they come from ForumManager,
        // replacing the list passed to newInstance.
        forumIds = savedInstanceState != null ? savedInstanceState.getStringArrayList("ids") : forumDirectory.getForumIds(mActivity);
        forumListAction = new FeedLoader(mActivity);
        // From here on, setUserVisibleHint may start a refresh.
        ready = true;

        this.swipeRefreshLayout.setOnRefreshListener(this);

        // The full-screen progress stays visible until a home-card or feed callback, or a load
        // error, hides it.
        progressView.setVisibility(View.VISIBLE);
        forumLoader = new DismissedForumStore(mActivity);

        layoutManager = new CustomizeLinearLayoutManager(mActivity);
        // Detached children are recycled, so their views return to the shared pool set below.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedCardAdapter(mActivity, null);
        adapter.setActionListener(this);
        adapter.setItemListener(this);
        adapter.setSecondaryListener(this);
        adapter.setDataListener(this);
        adapter.onHeaderChanged("tk_feed_tab");
        // The pools are configured before the primary pool is fetched and shared with this
        // RecyclerView.
        RecycledViewPoolManager.getInstance().configureDefaultPools();
        recyclerView.setRecycledViewPool(RecycledViewPoolManager.getInstance().getPrimaryPool());
        recyclerView.setAdapter(adapter);

        try {
            // If creating or adding the endless scroll listener throws, the error is swallowed and
            // the feed runs without automatic paging.
            scrollListener = new EndlessScrollListener(this, this.layoutManager);
            recyclerView.addOnScrollListener(scrollListener);
        } catch (Exception e) {
            // ignore
        }


        if (swipeRefreshLayout != null) {
            // The spinner start is offset by feed_swipe_height, converted to pixels with
            // getDimensionPixelOffset.
            swipeRefreshLayout.setProgressViewOffset(false, 0, mActivity.getResources().getDimensionPixelOffset(R.dimen.feed_swipe_height));
            swipeRefreshLayout.setColorSchemeResources(ThemeUtil.getRefreshColors());
            // A pull starts only when CanScrollChecker reports that the list cannot scroll further
            // up.
            swipeRefreshLayout.setCanChildScrollUp(new CanScrollChecker(this));
        }

        StringUtils.checkState();
        StringUtils.checkState();
        // If the fragment is already visible, the first load starts now; otherwise
        // setUserVisibleHint starts it once the fragment becomes visible.
        if (getUserVisibleHint()) {
            startRefresh();
        }
    }

    @Override
    public void onEvent(EventMessage event) {
        // Switches on the event name string; unmatched names do nothing.
        switch (event.getEventName()) {
            case "com.tapatalk.kontrolkalemicomforum|refresh_feedlist":
                // Takes the same path as a user's pull-to-refresh.
                reloadOnEvent();
                break;
            case "com.tapatalk.kontrolkalemicomforum|confirm_profile_info":
            case "eventname_save_profile_success":
                UserSession userSession = UserSession.getInstance();
                SharedPreferences preferences = PreferenceUtil.getPreferences(mActivity);
                String cardType = "";
                // Guests get "registration" unless show_feed_signup_card is false. Signed-in users
                // with an unconfirmed email get "confirm_email" unless
                // show_feed_confirm_email_card is false. Both preferences default to true.
                if (userSession.isGuest()) {
                    if (preferences.getBoolean("show_feed_signup_card", true)) {
                        cardType = "registration";
                    }
                } else if (!userSession.isEmailConfirmed() && preferences.getBoolean("show_feed_confirm_email_card", true)) {
                    cardType = "confirm_email";
                }
                if (StringUtils.isEmpty(cardType)) {
                    return;
                }
                adapter.getItems().size();
                break;
            case "com.tapatalk.kontrolkalemicomforum|update_forum_list":
            case "com.tapatalk.kontrolkalemicomforum|au_get_info_action_result":
            case "com.tapatalk.kontrolkalemicomforum|update_forum_login_status":
            case "com.tapatalk.kontrolkalemicomforum|_update_groups_card_sort_type":
                // Passing false means the card is rewritten only when the stored forum list no
                // longer matches the one just read.
                this.refreshRecommendCard(false);
                break;
            case "com.tapatalk.kontrolkalemicomforum|eventname_remove_feed_recommend_item":
                if (adapter != null) {
                    // Stops at the first recommend_forums item; breaking right after the removal
                    // keeps the loop from running on shifted indices.
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        Object obj = adapter.getItems().get(i);
                        if (obj instanceof FeedRecommendDataModel && "recommend_forums".equals(((FeedRecommendDataModel) obj).getFeedType())) {
                            adapter.removeItem(obj);
                            break;
                        }
                    }
                }
                break;
            case "com.tapatalk.kontrolkalemicomforum|update_subforum":
            case "com.tapatalk.kontrolkalemicomforum|update_follow_user":
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case "purchase_vip_sucess":
                if (adapter != null) {
                    // An empty list returns without any change.
                    if (adapter.getItems().size() == 0) {
                        return;
                    }
                    // The VIP ad slot is held in the items list as the plain string marker
                    // "vip_subscription_ads", and remove(Object) drops its first occurrence.
                    if (adapter.getItems().contains("vip_subscription_ads")) {
                        adapter.getItems().remove("vip_subscription_ads");
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;

        }
    }

    // Card actions are dispatched by the ordinal of CardActionName
    @Override
    public void onCardAction(CardActionName action, Object dataObject, int position) {
        // The cases are ordinal numbers, so reordering or inserting CardActionName constants
        // changes which branch handles an action.
        switch (action.ordinal()) {
            case 0: {
                TapatalkTracker.getInstance().trackFeedCardView("Welcome", "Button");
                SharedPreferences sp = PreferenceUtil.getPreferences(mActivity);
                SharedPreferences.Editor editor = sp.edit();
                // Stores the welcome card's close time under feed_welcomecard_close_time through
                // StringHelper, then removes the card at the tapped position.
                StringHelper.putTime(editor, "feed_welcomecard_close_time");
                adapter.removeItemAt(position);
                break;
            }
            case 1:
            case 8:
            case 54:
                // These three actions share one dismissal path with an empty extra value.
                FeedActions.dismissFeedCard(mActivity, action, position, "", adapter);
                break;
            case 2:
                mActivity.onCardActionClick();
                break;
            case 3:
            case 11:
            case 41:
                FeedActions.openFeedItem(mActivity, dataObject, position, page, true);
                break;
            case 4:
            case 10:
            case 42: {
                String type = null;
                if (dataObject instanceof Topic) {
                    type = ((Topic) dataObject).getFeedType();
                } else if (dataObject instanceof FollowFeedVM) {
                    type = ((FollowFeedVM) dataObject).feedType;
                }
                // type stays null when dataObject is neither a Topic nor a FollowFeedVM, and that
                // null goes to the tracker.
                TapatalkTracker.getInstance().trackFeedCardView(type, "More");
                FeedActions.openFeedItemActions(mActivity, dataObject, adapter);
                break;
            }
            case 5:
            case 12: {
                String feedTypeValue = dataObject instanceof FollowFeedVM ? ((FollowFeedVM) dataObject).feedType : null;
                TapatalkTracker.getInstance().trackFeedCardView(feedTypeValue, "Avatar");
                FeedActions.openPublicProfile(mActivity, dataObject);
                break;
            }
            case 6: {
                String feedTypeValue = dataObject instanceof FollowFeedVM ? ((FollowFeedVM) dataObject).feedType : null;
                TapatalkTracker.getInstance().trackFeedCardView(feedTypeValue, "Button");
                if (dataObject instanceof FollowFeedVM) {
                    FollowFeedVM followVm = (FollowFeedVM) dataObject;
                    TapatalkForum followForum = followVm.tapatalkForum;
                    // Only follows_forum_feed items start a follow; other FollowFeedVM types are
                    // only tracked.
                    if ("follows_forum_feed".equals(followVm.feedType)) {
                        ForumFollowManager followManager = new ForumFollowManager(mActivity);
                        followManager.setSource("Feed");
                        // The follow request is tied to the activity lifecycle, and its result
                        // goes to a FeedRefreshSubscriber built with the adapter.
                        followManager.followForum(followForum).compose(mActivity.bindToLifecycle())
                                .subscribe(new FeedRefreshSubscriber(adapter));
                    }
                }
                break;
            }
            case 9:
                ObChooseActivity.start(mActivity);
                break;
            case 14:
            case 73: {
                FeedRecommendDataModel model;
                // The model comes from dataObject, or else from the adapter item at position. If
                // neither is a FeedRecommendDataModel, the method returns without tracking or a
                // dialog.
                if (dataObject instanceof FeedRecommendDataModel) {
                    model = (FeedRecommendDataModel) dataObject;
                } else if (adapter.getItems().get(position) instanceof FeedRecommendDataModel) {
                    model = (FeedRecommendDataModel) adapter.getItems().get(position);
                } else {
                    return;
                }
                // The tracking label is "Gallery" only for GalleryCard_MoreAction; every other
                // action here uses the model's feed type.
                if (action != CardActionName.GalleryCard_MoreAction) {
                    TapatalkTracker.getInstance().trackFeedCardView(model.getFeedType(), "More");
                } else {
                    TapatalkTracker.getInstance().trackFeedCardView("Gallery", "More");
                }
                FeedActions.showDismissCardDialog(mActivity, action, position,
                        model.getForumID(),
                        model.getForumName(),
                        adapter);
                break;
            }
            case 15:
                TapatalkTracker.getInstance().trackKeyValue("global_shortcut_click", "Type", "PM");
                mActivity.startNewMessage(true);
                break;
            case 16:
                TapatalkTracker.getInstance().trackKeyValue("global_shortcut_click", "Type", "Topic");
                mActivity.startNewTopic(false);
                break;
            case 17:
                TapatalkTracker.getInstance().trackKeyValue("global_shortcut_click", "Type", "Photo");
                mActivity.startPhotoPost();
                break;
            case 18:
                TapatalkTracker.getInstance().trackKeyValue("global_shortcut_click", "Type", "Group");
                mActivity.openGroupShortcut();
                break;
            case 33: {
                // This cast is unchecked, so the action needs dataObject to be a
                // FeedRecommendDataModel. The forum opens only if the adapter can find it.
                FeedRecommendDataModel model = (FeedRecommendDataModel) dataObject;
                TapatalkTracker.getInstance().trackFeedCardView(model.getFeedType(), "All");
                TapatalkForum forum = adapter.findForum(model.getForumID());
                if (forum != null) {
                    forum.openTapatalkForum(mActivity, -1, 7003);
                }
                break;
            }
            case 44: {
                if (dataObject instanceof Topic) {
                    Topic topic = (Topic) dataObject;
                    if (!topic.isSearchTagCard()) {
                        TapatalkTracker.getInstance().trackFeedCardView(topic.getFeedType(), "Avatar");
                    }
                    // A forum already attached to the topic opens directly. Otherwise, when the
                    // forum id is non-empty, ForumLoader fetches the forum and the callback opens
                    // it.
                    TapatalkForum tapatalkForum = topic.getTapatalkForum();
                    if (tapatalkForum != null) {
                        tapatalkForum.openTapatalkForum(mActivity);
                        return;
                    }
                    if (StringUtils.isEmpty(topic.getTapatalkForumId())) {
                        return;
                    }
                    ForumLoader forumFetcher = new ForumLoader(mActivity);
                    forumFetcher.loadForums(topic.getTapatalkForumId(), new OpenFirstForumCallback(mActivity));
                } else if (dataObject instanceof BlogListItem) {
                    BlogListItem blogItem = (BlogListItem) dataObject;
                    if (blogItem.getTapatalkForum() != null) {
                        blogItem.getTapatalkForum().openTapatalkForum(mActivity);
                        return;
                    }
                    if (StringUtils.isEmpty(blogItem.getTapatalkForumId())) {
                        return;
                    }
                    ForumLoader forumFetcher = new ForumLoader(mActivity);
                    // Blog items use OpenForumListCallback here, while topics use
                    // OpenFirstForumCallback.
                    forumFetcher.loadForums(blogItem.getTapatalkForumId(), new OpenForumListCallback(mActivity));
                }
                break;
            }
            case 45: {
                String feedTypeValue = dataObject instanceof Topic ? ((Topic) dataObject).getFeedType() : null;
                TapatalkTracker.getInstance().trackFeedCardView(feedTypeValue, "Avatar");
                if (dataObject instanceof Topic) {
                    Topic topic = (Topic) dataObject;
                    String userIconUrl;
                    String userId;
                    String userName;
                    boolean fromReply = true;
                    // Like and thank feeds show the following user. Other types show the first
                    // reply's author when there are replies, and the topic author otherwise.
                    if (!"like_post".equals(topic.getFeedType()) && !"thank_post".equals(topic.getFeedType())) {
                        if (StringUtils.isNotEmpty(topic.getReplyList())) {
                            TopicReplyInfoBean reply = topic.getReplyList().get(0);
                            userIconUrl = reply.getUserIconUrl();
                            userId = reply.getUserId();
                            userName = reply.getUserName();
                        } else {
                            userId = topic.getAuthorId();
                            userIconUrl = topic.getIconUrl();
                            userName = topic.getDisplayUsername();
                            fromReply = false;
                        }
                    } else {
                        userId = topic.getFollowUserId();
                        userIconUrl = topic.getFollowUserAvatar();
                        userName = topic.getDisplayUsername();
                        fromReply = false;
                    }
                    // Opens the forum-level profile when the user came from a reply, has no
                    // positive ttAuid, or the topic is a forum feed topic; otherwise it opens the
                    // public profile. Example: a like_post with ttAuid 42 that is not a forum feed
                    // topic opens PublicProfilesActivity with "42".
                    if (fromReply || topic.getTtAuid() <= 0 || topic.isForumFeedTopic()) {
                        // Without an attached forum nothing opens and the method returns.
                        TapatalkForum tapatalkForum = topic.getTapatalkForum();
                        if (tapatalkForum != null) {
                            OpenForumProfileBuilder builder = new OpenForumProfileBuilder(mActivity, tapatalkForum.getId());
                            builder.setUserName(userName);
                            builder.setUserId(userId);
                            builder.setUserIconUrl(userIconUrl);
                            builder.setForum(tapatalkForum);
                            builder.setFromBlog(false);
                            builder.open();
                        }
                        return;
                    }
                    PublicProfilesActivity.start(mActivity, String.valueOf(topic.getTtAuid()), "data_from_feed_card");
                } else if (dataObject instanceof BlogListItem) {
                    BlogListItem blogItem = (BlogListItem) dataObject;
                    // Only forum feed blog items respond to an avatar tap.
                    if (!blogItem.isForumFeedTopic()) {
                        return;
                    }
                    // A non-positive auid opens the forum profile, marked as coming from a blog
                    // and without an icon URL; a positive auid opens the public profile.
                    if (blogItem.getAuid() <= 0) {
                        if (blogItem.getTapatalkForum() == null) {
                            return;
                        }
                        OpenForumProfileBuilder builder = new OpenForumProfileBuilder(mActivity, blogItem.getTapatalkForum().getId());
                        builder.setUserName(blogItem.getUserName());
                        builder.setUserId(blogItem.getUserId());
                        builder.setForum(blogItem.getTapatalkForum());
                        builder.setFromBlog(true);
                        builder.open();
                        return;
                    }
                    PublicProfilesActivity.start(mActivity, String.valueOf(blogItem.getAuid()), "data_from_feed_card");
                }
                break;
            }
            case 46:
                // dataObject must be a Topic here, because this cast is unchecked.
                FeedActions.openTopicPost(mActivity, (Topic) dataObject, true);
                break;
            case 55:
            case 56: {
                // Uses the same model lookup as the 14/73 branch but tracks nothing; when no model
                // is found nothing happens.
                FeedRecommendDataModel model = null;
                if (dataObject instanceof FeedRecommendDataModel) {
                    model = (FeedRecommendDataModel) dataObject;
                } else if (adapter.getItems().get(position) instanceof FeedRecommendDataModel) {
                    model = (FeedRecommendDataModel) adapter.getItems().get(position);
                }
                if (model != null) {
                    FeedActions.showDismissCardDialog(mActivity, action, position,
                            model.getForumID(),
                            model.getForumName(),
                            adapter);
                }
                break;
            }
            case 65:
                TapatalkTracker.getInstance().trackFeedCardView("Group", "Button");
                mActivity.showGroups();
                break;
            case 66:
                // Only TapatalkForum items open; anything else returns.
                if (!(dataObject instanceof TapatalkForum)) {
                    return;
                }
                TapatalkTracker.getInstance().trackFeedCardView("Group", "Cell");
                TapatalkForum tapatalkForum = (TapatalkForum) dataObject;
                tapatalkForum.openTapatalkForum(mActivity);
                break;
            case 67:
                // Actions 67 and 68 both show the group card and differ only in the tracking
                // label.
                TapatalkTracker.getInstance().trackFeedCardView("Group", "Cell");
                this.mActivity.showGroupCard();
                break;
            case 68:
                TapatalkTracker.getInstance().trackFeedCardView("Group", "Button");
                this.mActivity.showGroupCard();
                break;
            case 72:
                // Uses the adapter item at position rather than dataObject.
                if (adapter.getItems().get(position) instanceof FeedRecommendDataModel) {
                    openRecommendForum(adapter.getItems().get(position));
                }
                break;
            case 74:
                // Tracks twice: first as Gallery, then again under the model's feed type when the
                // item is a recommend model.
                TapatalkTracker.getInstance().trackFeedCardView("Gallery", "All");
                if (adapter.getItems().get(position) instanceof FeedRecommendDataModel) {
                    FeedRecommendDataModel dataModel = (FeedRecommendDataModel) adapter.getItems().get(position);
                    TapatalkTracker.getInstance().trackFeedCardView(dataModel.getFeedType(), "All");
                    TapatalkForum forum = adapter.findForum(dataModel.getForumID());
                    if (forum != null) {
                        FeedGalleryActivity.start(mActivity, forum);
                    }
                }
                break;
            case 87:
                TapatalkTracker.getInstance().trackFeedCardView("Gallery", "Cell");

                if (dataObject instanceof FeedGalleryVM) {
                    FeedGalleryVM feedGalleryData = (FeedGalleryVM) dataObject;
                    // The gallery item holds the forum id as a number, which is converted to a
                    // string for findForum.
                    TapatalkForum forum = adapter.findForum(String.valueOf(feedGalleryData.getTapatalkForumId()));
                    if (forum != null) {
                        // A minimal Topic carrying only the forum id, topic id and post id from
                        // the gallery item is built to open the thread.
                        Topic topic = new Topic();
                        topic.setTapatalkForumId(forum.getId().toString());
                        topic.setId(feedGalleryData.getTopicId());
                        topic.setPostId(feedGalleryData.getPostId());
                        OpenThreadBuilder builder = new OpenThreadBuilder(mActivity, forum.getId(), 4);
                        builder.setForum(forum);
                        builder.setTopic(topic);
                        builder.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCardOpen(CardActionName action, Object obj, int position) {
        // Null objects are ignored before any dispatch.
        if (obj == null) {
            return;
        }
        switch (action.ordinal()) {
            case 7: {
                if (obj instanceof InterestTag) {
                    InterestTag tag = (InterestTag) obj;
                    CategoryActivity.start(mActivity, tag);
                    TapatalkTracker.getInstance().trackFeedCardView("Category", "Item");
                }
                break;
            }
            case 70: {
                Topic topicVM = null;
                if (obj instanceof Topic) {
                    // Accepts either a Topic or a TopicFeedVM, in which case it uses the wrapped
                    // topic.
                    topicVM = (Topic) obj;
                } else if (obj instanceof TopicFeedVM) {
                    topicVM = ((TopicFeedVM) obj).topic;
                }
                if (topicVM != null) {
                    ForumOpener.openTopicForum(mActivity, topicVM, "account", "feed", 1);
                }
                break;
            }
            case 71: {
                BlogListItem blogItem = null;
                if (obj instanceof BlogListItem) {
                    blogItem = (BlogListItem) obj;
                } else if (obj instanceof TopicFeedVM) {
                    blogItem = ((TopicFeedVM) obj).blogItem;
                }
                if (blogItem != null) {
                    TapatalkForum tapatalkForum = null;
                    // Without an attached forum the id string is parsed; a non-numeric or null id
                    // throws NumberFormatException and the branch ends with nothing opened.
                    // Example: "12" loads forum 12 from ForumRepository, and the blog opens only
                    // if that returns a forum.
                    if (blogItem.getTapatalkForum() == null) {
                        int forumId;
                        try {
                            forumId = Integer.valueOf(blogItem.getTapatalkForumId());
                        } catch (NumberFormatException e) {
                            break;
                        }
                        tapatalkForum = ForumRepository.loadForum(forumId);
                    } else {
                        tapatalkForum = blogItem.getTapatalkForum();
                    }
                    if (tapatalkForum != null) {
                        blogItem.openBlog(mActivity, tapatalkForum, true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner shows only while the full-screen progress is hidden, so the two never
        // display together; reloadFeed then restarts from page 1.
        swipeRefreshLayout.setRefreshing(progressView.getVisibility() != View.VISIBLE);
        reloadFeed();
    }

    /**
     * Empties the adapter and drops the cached forums list without starting a new load.
     */
    public void resetForums() {
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        if (this.forums != null) {
            this.forums = null;
        }
    }

    @Override
    public void onCardButton(CardActionName name, Object dataObject, int position) {
        // Uses the same ordinals as onCardAction, but for button taps: 54 opens trending, and 55
        // to 58 open the recommended forum.
        switch (name.ordinal()) {
            case 54:
                SeeMorePopularActivity.openTrending(mActivity);
                break;
            case 55:
            case 56:
            case 57:
            case 58:
                openRecommendForum(dataObject);
                break;
            default:
                break;
        }
    }

    @Override
    public void disableSwipe() {
        swipeRefreshLayout.setEnabled(false);
        // Records that the swipe was disabled, so the next enableSwipe sends a fresh ACTION_DOWN.
        refreshGestureActive = true;
    }

    @Override
    public void enableSwipe() {
        swipeRefreshLayout.setEnabled(true);

        if (refreshGestureActive) {
            // send a synthetic touch event to the SwipeRefreshLayout
            refreshGestureActive = false;
            long time = SystemClock.uptimeMillis();
            // The synthetic ACTION_DOWN at (0,0) gives the re-enabled layout a new gesture start.
            // The event is recycled after use, as events from MotionEvent.obtain require.
            MotionEvent obtain = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0);
            swipeRefreshLayout.onTouchEvent(obtain);
            obtain.recycle();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Does nothing until onCreateView has found the list.
        if (this.recyclerView != null) {
            // The padding is re-read from resources for the new configuration and applied on the
            // left and right only.
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            refreshRecommendCard(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.recyclerView != null) {
            // The scroll listener added in onActivityCreated is removed and the swipe layout
            // released as the fragment is destroyed.
            this.recyclerView.removeOnScrollListener(scrollListener);
        }

        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item id 1001 triggers a full reload; any other item goes to the superclass.
        if (item.getItemId() == 1001) {
            reloadFeed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCardMore(CardActionName action, Object obj, int pos) {
        // Any More tap on a card is handled by opening its recommended forum.
        openRecommendForum(obj);
    }

    public void openRecommendForum(Object dataObject) {
        // Only FeedRecommendDataModel items are handled. The forum is looked up in the adapter by
        // id and opens only when it is found.
        if (dataObject instanceof FeedRecommendDataModel) {
            TapatalkForum applicationDataactionForumcreator = adapter.findForum(((FeedRecommendDataModel) dataObject).getForumID());
            if (null != applicationDataactionForumcreator) {
                applicationDataactionForumcreator.openTapatalkForum(mActivity, -1, 2002);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onActivityCreated, and ready keeps it from touching views that
        // are not set up yet.
        if (isVisibleToUser && ready) {
            startRefresh();
        }
    }

    /**
     * Holds the fragment weakly, so the swipe layout's callback does not keep a destroyed fragment
     * alive.
     */
    private static class CanScrollChecker implements MultiSwipeRefreshLayout.ChildScrollUpCallback {
        WeakReference<ProfileFragment> fragmentRef;

        public CanScrollChecker(ProfileFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean canChildScrollUp() {
            // True only when the fragment still exists, the adapter has items and the list can
            // scroll up; an empty list always allows a pull.
            return fragmentRef.get() != null ? fragmentRef.get().adapter.getItemCount() != 0 && fragmentRef.get().recyclerView.canScrollVertically(-1) : false;
        }
    }

    /**
     * Guarded by refreshing, which only this method sets, so it starts at most one full load per
     * fragment instance; later reloads go through reloadFeed.
     */
    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        swipeRefreshLayout.setRefreshing(progressView.getVisibility() != View.VISIBLE);
        loadFeed(true);
    }

    /**
     * Smoothly scrolls back to the first card; does nothing before the views exist.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Registers this fragment as the activity's swipe toggle listener; does nothing before
     * onActivityCreated sets mActivity.
     */
    public void attachToActivity() {
        if (mActivity != null) {
            mActivity.setSwipeToggleListener((AccountEntryActivity.SwipeToggleListener) this);
        }
    }

    private ArrayList<TapatalkForum> forums = null;

    /**
     * Reloads all feeds
     */
    public void reloadOnEvent() {
        // Goes through onRefresh, so the spinner is set the same way as for a user's pull.
        this.onRefresh();
    }
}
