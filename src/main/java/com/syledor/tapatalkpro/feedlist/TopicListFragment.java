/*
 * Shows one forum's topic feed ("latest", "unread" or "participated") in a RecyclerView, filling
 * it first from a disk cache and then from paged network requests. `refresh` resets the paging
 * state and calls `loadTopics`, which picks the API call by tab, adds each page to the
 * `CardFeedAdapter`, posts the tab's unread count as an event, and caches the first page. The
 * scroll listener asks for more pages near the end of the list while `nextPage` is below
 * `totalCount`, and the `loading` flag keeps two requests from running at once. Card taps,
 * moderation events and sliding-menu gestures update the same adapter items in place.
 */
package com.syledor.tapatalkpro.feedlist;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.LazyFragment;

import com.syledor.tapatalkpro.activity.forum.feed.FeedCardMarker;
import com.syledor.tapatalkpro.adapter.CardFeedAdapter;
import com.syledor.tapatalkpro.ads.AdRequestSender;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.account.SubscribedTopicsApi;
import com.syledor.tapatalkpro.account.TopicsApi;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.moderation.ModerationHandler;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.SettingsPrefs;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.TopicAction;
import com.syledor.tapatalkpro.util.membership.MembershipStatusUtils;
import com.syledor.tools.DataChangeListener;
import com.syledor.tools.ForumEventListener;
import com.syledor.tools.tracking.AnalyticsLogger;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicListFragment extends LazyFragment implements
        ForumEventListener, FeedCardMarker,
        SlidingMenuActivity.SlidingMenuListener, CardFeedAdapter.CardActionListener {



    /**
     * Chooses which API call `loadTopics` makes and which cache key `updateCacheKey` builds; it is
     * restored from the saved state bundle.
     */
    private String tabTag = "latest";
    /**
     * True while a request is running; `refresh` and the scroll listener do not start another
     * request while it is set.
     */
    private boolean loading = false;
    private int nextPage = 0;
    private int pageSize = 20;
    /**
     * Paging cursor from the last result, sent with the next request; `refresh` sets it to null
     * for a fresh first page.
     */
    private String nextPageKey = "";
    /**
     * The result's count, used both as the paging limit checked against `nextPage` and as the
     * unread number posted for the tab.
     */
    private int totalCount = 0;
    private String cacheKey = "";
    private ArrayList<Object> topics = new ArrayList<>();
    private ForumStatus forumStatus;
    private MultiSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CardFeedAdapter adapter;
    private CustomizeLinearLayoutManager layoutManager;

    /**
     * Set when items come from the cache, so the next `saveCache` does not write and only clears
     * the flag.
     */
    private boolean fromCache;
    boolean touchPending = false;

    /**
     * Posts the tab's count reduced by one for a topic that was read or removed, without changing
     * `totalCount` itself: 5 posts 4, and 0 stays 0.
     */
    private void postUnreadCountDecreased() {
        EventMessage message = new EventMessage("topic_updata_unread_count");
        message.getParams().put("forumid", forumStatus.getId());
        message.getParams().put("topic_unread_num", totalCount > 0 ? totalCount - 1 :0);
        message.getParams().put("topic_tab", tabTag);
        ForumUtils.postEvent(message);
    }


    /**
     * Writes only the `Topic` items to the cache, dropping other adapter entries. Because
     * `nextPage` is already advanced when this runs, the first page gives 20 and is saved, while
     * the second gives 40 and is skipped. As a result, only the first page is cached.
     */
    private void saveCache() {
        try {
            if (adapter.getItems() == null || adapter.getItems().size() == 0 || nextPage > 20) {
                return;
            }

            // The first network page after a cache restore is not written; it only resets the
            // flag, so the page after that is the next one saved.
            if (!fromCache) {
                topics.clear();


                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItems().get(i) instanceof Topic) {
                        topics.add(adapter.getItems().get(i));
                    }
                }
                CacheManager2.getInstance(baseActivity).put(cacheKey, topics, -1);

            } else {
                fromCache = false;
            }
        } catch (Exception e) {

        }

    }


    private void postUnreadCount() {

        EventMessage message = new EventMessage("topic_updata_unread_count");
        message.getParams().put("forumid", forumStatus.getId());
        message.getParams().put("topic_unread_num", totalCount);
        message.getParams().put("topic_tab", tabTag);
        ForumUtils.postEvent(message);
    }


    /**
     * Sets `loading` before the request and clears it on every success, empty, failure and error
     * path, so paging can continue afterwards. The request runs on the io scheduler, delivers on
     * the main thread, and is bound to the activity lifecycle.
     */
    private void loadTopics() {
        loading = true;

        final TopicsApi topicsApi = new TopicsApi(baseActivity, forumStatus);
        Observable<SubscribedTopicsApi.SubscribedTopicsResult> r;
        switch (tabTag) {
            case "unread":
                r = topicsApi.getUnreadTopicsPage(nextPage, pageSize, nextPageKey);
                break;
            case "participated":
                r = topicsApi.getParticipatedTopics(nextPage, pageSize, nextPageKey);
                break;
            default: //latest and any other tab
                r = topicsApi.getLatestTopicsPage(nextPage, pageSize, nextPageKey);
        }
        r
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(baseActivity.bindToLifecycle())
                .subscribe(new Subscriber<SubscribedTopicsApi.SubscribedTopicsResult>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loading = false;
                        setRefreshing(false);
                        adapter.hideTapatalkLoading();
                    }

                    @Override
                    public void onNext(SubscribedTopicsApi.SubscribedTopicsResult result) {
                        if (result.success) {
                            totalCount = result.count;
                            // The count is posted on every successful page, including empty ones,
                            // so listeners see the latest total for this tab.
                            postUnreadCount();

                            List<Topic> topics = new ArrayList<>();
                            if (StringUtils.isNotEmpty(result.topics))
                                topics.addAll(result.topics);

                            if (topics.size() > 0) {
                                // On a first page (after `refresh` set the offset to 0), old items
                                // are cleared only once new topics have arrived, so the list is
                                // not blanked before data is ready.
                                if (nextPage == 0) {
                                    adapter.clearItems(false);
                                }
                                // nextPage is an item offset, not a page index: it moves 0, 20, 40
                                // and is also the adapter's loadedCount.
                                nextPage += pageSize;
                                nextPageKey = result.cursor;
                                adapter.loadedCount = nextPage;
                                adapter.setTopics(topics);
                                saveCache();
                            } else {
                                // An empty first page shows the empty view; an empty later page
                                // only removes the loading footer.
                                if (nextPage == 0) {
                                    adapter.clearItems(false);
                                    adapter.showEmptyView("page_topic_tab");
                                } else {
                                    adapter.hideTapatalkLoading();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            loading = false;
                            setRefreshing(false);

                        } else {
                            loading = false;
                            setRefreshing(false);
                            adapter.hideTapatalkLoading();
                            adapter.showErrorView("page_topic_tab", result.code, result.errorMessage,
                                    result.resultUrl);
                        }
                    }
                });
    }


    /**
     * `tabTag` is set directly on the new instance. It survives recreation only through the bundle
     * written in `onSaveInstanceState`.
     */
    public static TopicListFragment newInstance(String tag,int menuId) {
        TopicListFragment f = new TopicListFragment();
        f.tabTag = tag;
        f.setMenuId(menuId);
        return f;
    }


    /**
     * The layout is re-enabled every time, whether the spinner is being shown or hidden.
     */
    private void setRefreshing(final boolean isRefresh) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(isRefresh);
        }
    }


    /**
     * Needs the views from `onCreateView` and an activity that is a `SlidingMenuActivity`.
     * `forumStatus` must be set before `updateCacheKey` and the adapter are created. `attached` is
     * set before `loadFromCache` and `checkLoad` because `refresh` returns early without it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("tag")){
                tabTag = savedInstanceState.getString("tag");
            }
            if(savedInstanceState.containsKey("menuId")){
                setMenuId(savedInstanceState.getInt("menuId"));
            }
        }
        baseActivity = (SlidingMenuActivity) this.getActivity();
        setHasOptionsMenu(true);
        forumStatus = ((SlidingMenuActivity) this.getActivity()).getForumStatus();
        if (forumStatus != null)
            PreferenceUtil.setForumId(baseActivity, forumStatus.getForumId());
        updateCacheKey();

        // Init RecycleView
        adapter = new CardFeedAdapter(baseActivity, forumStatus);
        adapter.setCardActionListener(this);
        layoutManager = new CustomizeLinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setupScrollLoading();

        refreshLayout.setColorSchemeResources(ThemeUtil.getRefreshColorSchemes());
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        forumStatus.tapatalkForum.getGa();
        StringUtils.prepare();
        AnalyticsLogger.logForumAnalytics(forumStatus.tapatalkForum, "topics");
        attached = true;
        loadFromCache();
        checkLoad();
    }


    /**
     * Loads the next page when the last visible position reaches the item count. For example, with
     * the first visible item at 15, 5 visible items and 20 items in total, 15 + 5 >= 20 triggers a
     * load if `nextPage` is still below `totalCount`.
     */
    public void setupScrollLoading() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                boolean loadMore = false;
                // A zero sum means nothing is laid out yet; without this check an empty list (0 >=
                // 0) would count as reaching the end.
                if (visibleItemCount + firstVisibleItemPosition != 0) {
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                        loadMore = true;
                    }
                }
                if (loadMore && !loading) {
                    if (nextPage < totalCount) {
                        adapter.showTapatalkLoading();
                        loadTopics();
                    }
                }
            }
        });
    }


    public void showAd() {
        if (forumStatus != null) {
            new AdRequestSender(baseActivity).sendNativeAd(forumStatus,"latest");
        }
    }


    /**
     * Uses the user id, or the user name when the id is empty. For the "unread" tab the key is the
     * forum URL + "HOME_UNREADTAB_CACHE" + id. Any other tab leaves the previous key, or the
     * initial empty string, unchanged.
     */
    public void updateCacheKey() {
        String nameOrId;
        if (StringUtils.isEmpty(forumStatus.getUserId()))
            nameOrId = forumStatus.getCurrentUserName();
        else
            nameOrId = forumStatus.getUserId();

        if (StringUtils.isEmpty(tabTag))
            return;

        if (tabTag.equals("unread"))
            cacheKey = forumStatus.getUrl() + "HOME_UNREADTAB_CACHE" + nameOrId;
        if (tabTag.equals("latest"))
            cacheKey = forumStatus.getUrl() + "HOME_TIMELINETAB_CACHE" + nameOrId;
        if (tabTag.equals("participated"))
            cacheKey = forumStatus.getUrl() + "HOME_PARTICIPATEDTAB_CACHE" + nameOrId;

    }


    /**
     * Shows cached items with the refresh spinner on, so a network refresh can still replace them.
     * The adapter's `insertAds` places the cached list.
     */
    public void loadFromCache() {
        updateCacheKey();
        ArrayList<Object> items = (ArrayList<Object>) CacheManager2.getInstance(baseActivity).get(cacheKey);
        if (items != null && items.size() > 0) {
            setRefreshing(true);
            fromCache = true;
            adapter.clearItems(false);
            adapter.hideEmptyView();
            adapter.insertAds(items,true);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Sets the adapter's filter to the current tab and resets its loaded count before reloading
     * through `refresh`.
     */
    public void resetTab() {
        if (forumStatus == null) {
            return;
        }

        adapter.setFilterType(tabTag);

        adapter.loadedCount = 0;
        if (adapter != null) refresh();
    }


    @Override
    public void onCardAction(CardActionName action, Object data, int cardPosition) {
        // The action is matched by enum ordinal, so a change in the order of `CardActionName`
        // constants changes which branch runs.
        switch (action.ordinal()) {
            case 41: // topic clicked
                SharedPreferences settings = PreferenceUtil.getPreferences(baseActivity);
                if (data instanceof Topic) {
                    adapter.onPositionSelected(cardPosition);
                    adapter.notifyDataSetChanged();
                    ForumOpener.openThread(baseActivity, (Topic) data, forumStatus,
                            "account",
                            "feed");
                    // On the unread tab, an opened topic is removed only when the hide-read-topics
                    // setting is on, but the decreased count is posted either way.
                    if ("unread".equals(tabTag)) {
                        if (adapter != null) {
                            if (SettingsPrefs.isHideReadTopics(baseActivity)) {
                                adapter.removeItem(data);
                            }
                            postUnreadCountDecreased();
                        }
                    }
                    // The dialog is shown at most once: the preference defaults to true and is set
                    // to false right after the dialog is shown, and only for forums where
                    // `isCanUnread` holds.
                    if (settings.getBoolean("not_landing_alert", true) && forumStatus.isCanUnread()) {
                        baseActivity.showDialog(40);
                        SharedPreferences.Editor editor = PreferenceUtil.getPreferences(baseActivity).edit();
                        editor.putBoolean("not_landing_alert", false);
                        editor.apply();
                    }
                }
                break;
            case 42: // topic long clicked
                if (data instanceof Topic) {
                    FeedActions.showForumListDialog(baseActivity, (Topic) data, forumStatus, adapter);
                }
                break;
            case 45: // author avatar clicked
                if (data instanceof Topic) {
                    Topic topic = (Topic) data;
                    String authorId = topic.getAuthorId();
                    String iconUrl = topic.getIconUrl();
                    // No profile is opened for authors that `isTtgGuestUser` matches.
                    if (MembershipStatusUtils.isTtgGuestUser(forumStatus.tapatalkForum, authorId)) {
                        return;
                    }
                    FeedActions.openForumProfile(baseActivity, topic.getDisplayUsername(),
                            authorId, iconUrl, forumStatus.tapatalkForum);
                }
                break;
            case 43:
                if (data instanceof Topic) {
                    // The listener removes the topic from the adapter and posts the decreased
                    // unread count when the action reports a removal.
                    new TopicAction(baseActivity, forumStatus, (Topic) data, new DataChangeListener() {
                        @Override
                        public void removeItem(Object object) {
                            Topic topic = (Topic) object;
                            if (topic != null) {
                                adapter.removeItem(topic);
                            }
                            postUnreadCountDecreased();
                        }

                        @Override
                        public void onDataChanged() {
                            adapter.notifyDataSetChanged();
                        }
                    }).perform(3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSlideStart() {
        touchPending = true;
    }

    /**
     * The refresh layout is re-enabled only when no load is running. If a slide started, one
     * synthetic ACTION_DOWN at (0,0) is fed to the layout and then recycled.
     */
    @Override
    public void onSlideEnd() {
        if (!loading)
            refreshLayout.setEnabled(true);
        if (touchPending) {
            touchPending = false;
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
            refreshLayout.onTouchEvent(e);
            e.recycle();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // Reapplies the horizontal margin dimension on rotation, because resource values can
            // differ per configuration.
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ics_forumlist_layout, container, false);
        // The inflated root is the refresh layout itself; the list is found inside it.
        refreshLayout = (MultiSwipeRefreshLayout) view;
        recyclerView = (RecyclerView) view.findViewById(R.id.forumlist);
        return view;
    }

    @Override
    public void onDestroy() {
        if (null != adapter) adapter.clearItems(false);
        super.onDestroy();
    }

    @Override
    public void onEvent(EventMessage message) {
        // A mark-all-read event reloads the tab from the first page, but only after
        // `onActivityCreated` has run.
        if ("com.tapatalk.kontrolkalemicomforum|home_markallread".equals(message.getEventName())) {
            if (attached) {
                setRefreshing(true);
                refresh();
            }
        } else if (ModerationHandler.isModerationAction(message.getEventName())) {
            // Moderation changes act on the adapter's own item list. On SMF forums an updated
            // topic is removed, and a deleted topic is removed when the forum is SMF or the action
            // type is 2; every branch redraws.
            new ModerationHandler().handleModeration(message, adapter.getItems(), new ModerationHandler.NoOpModerationListener() {
                @Override
                public void onNotHandled() {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public boolean onTopicUpdated(Topic topic, boolean more) {
                    if (forumStatus.isSMF())
                        adapter.getItems().remove(topic);
                    adapter.notifyDataSetChanged();
                    return true;
                }

                @Override
                public boolean onTopicDeleted(Topic topic, boolean more, int forumActionType) {
                    if (forumStatus.isSMF() || forumActionType == 2)
                        adapter.getItems().remove(topic);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });
        } else if ("update_color".equals(message.getEventName())) {
            // Only color updates for this fragment's forum id redraw the list.
            if (message.getParams().get("forumid").equals(forumStatus.getId())) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Menu item 1001 reloads the tab with the spinner shown.
            case 1001:
                setRefreshing(true);
                refresh();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes menu group 0 from the inherited options menu while this fragment is shown.
        menu.removeGroup(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so that changes made while away, such as read state, show up.
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab tag and menu id are written here and read back in `onActivityCreated`.
        outState.putString("tag", tabTag);
        outState.putInt("menuId", getMenuId());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A refresh requested mid-load only hides the spinner; the running request finishes and
     * delivers its own page. Otherwise paging restarts at offset 0 with a null cursor.
     */
    @Override
    public void refresh() {
        if (!attached) return;
        if (loading) {
            setRefreshing(false);
            return;
        }
        nextPage = 0;
        nextPageKey = null;
        // Guests get the no-permission view on the unread and participated tabs, and on latest
        // unless the forum allows guests; no request is made.
        if (!forumStatus.isLogin() && (
                ("latest".equals(tabTag) && !forumStatus.isGuestOkay())
                || "unread".equals(tabTag)
                || "participated".equals(tabTag))) {
            adapter.getItems().clear();
            adapter.getItems().add("no_permission_view");
            setRefreshing(false);
            adapter.notifyDataSetChanged();
            return;
        }
        // A native ad request is sent before the first page loads, always with the "latest"
        // placement.
        showAd();
        loadTopics();
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void stopRefreshing() {
        setRefreshing(false);
    }

    /**
     * The lazy first load goes through `resetTab`, which clears the loaded count and calls
     * `refresh`.
     */
    @Override
    public void loadData() {
        resetTab();
    }
}
