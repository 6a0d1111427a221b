/*
 * Shows a paged list of notifications in a RecyclerView with pull-to-refresh, fetching pages from
 * one of two list endpoints chosen by notificationType. A subclass sets notificationType and
 * adapter, then calls initViews, loadCachedNotifications, initScrollListener and checkLoad, which
 * all read those fields. reload resets paging and asks for the first page, the scroll listener
 * asks for later pages after lastFeedId, and the fetch callback fills the adapter and calls
 * loadData. loadData keeps the first page in a NotificationCache under cacheKey, onEvent patches
 * or removes single items matched by feed and forum id, and the activity can lock and unlock
 * pull-to-refresh.
 */
package com.syledor.tapatalkpro.notification;

import androidx.core.view.ViewCompat;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.api.NotificationActions;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.Notification;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.EndlessLinearScrollListener;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.NotificationCache;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.SpaceItemDecoration;
import com.syledor.tools.request.BaseUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AccountEntryActivity.OnRefreshLockListener {

    protected AccountEntryActivity activity;
    public RecyclerView recyclerView;
    protected NotificationAdapter adapter;
    protected CustomizeLinearLayoutManager layoutManager;
    protected MultiSwipeRefreshLayout refreshLayout;

    protected NotificationActions notificationApi;

    /**
     * Feed id of the last loaded item; empty means the next response is a first page, so the list
     * is cleared before items are added.
     */
    protected String lastFeedId = "";
    /**
     * False while a reload is pending so onRefresh ignores swipes; the fetch callback sets it back
     * to true.
     */
    protected boolean canRefresh = true;
    /**
     * Keeps the scroll listener from starting another page request while one is in flight.
     */
    protected boolean loading = false;
    /**
     * Set when a response is null or empty, which stops further page requests until reload clears
     * it.
     */
    protected boolean reachedEnd = false;
    protected Notification notification;
    protected String notificationType = "";
    private NotificationCache cache;
    /**
     * True when the current items came from the cache; loadData clears it after each call.
     */
    private boolean loadedFromCache;
    private String cacheKey;
    /**
     * Records that onLockRefresh ran, so onUnlockRefresh sends its reset touch only after a lock.
     */
    private boolean refreshLocked = false;
    /**
     * True only when the latest non-null response answered a request with an empty feedId;
     * loadData touches the cache only then.
     */
    private boolean isFirstPage = false;

    protected NotificationHandler popupHelper;

    /**
     * Clears this tab's needrefresh preference and resets paging state before asking for the first
     * page; loading is set so the scroll listener cannot start a parallel request.
     */
    public void reload() {
        String key;
        if ("notification_you".equals(notificationType)) key = "notificationtab_you_needrefresh";
        else key = "notificationtab_sub_needrefresh";
        PreferenceUtil.getPreferences(activity).edit().putBoolean(key, false).commit();
        canRefresh = false;
        lastFeedId = "";
        reachedEnd = false;
        loading = true;
        loadNotifications("");
    }

    private ForumManager forumProvider = new ForumManager();

    public void loadNotifications(final String feedId) {
        String url = "";

        // The two branches differ only in path: notification_you uses the me list and every other
        // type the sub list. With feedId "42" the url ends in &feed_id=42&per_page=20, while a
        // null or empty feedId leaves out feed_id.
        if ("notification_you".equals(notificationType)) {
            url = BaseUrls.buildUrlWithDefaults(activity, "http://api.example/api/notification/me/list");
            if (feedId != null && !"".equals(feedId)) {
                url = url + "&feed_id=" + feedId;
            }
            url = url + "&per_page=" + 20;

        } else {
            url = BaseUrls.buildUrlWithDefaults(activity, "http://api.example/api/notification/sub/list");
            if (feedId != null && !"".equals(feedId)) {
                url = url + "&feed_id=" + feedId;
            }
            url = url + "&per_page=" + 20;
        }

        notificationApi.fetchNotification(url, new NotificationActions.NotificationCallback() {
            @Override
            public void onNotification(Notification result) {
                // Any response, including null, ends loading, re-enables refresh and hides both
                // the full-screen and the bottom loader.
                adapter.hideFullScreenLoading();
                loading = false;
                canRefresh = true;
                refreshLayout.setRefreshing(false);

                adapter.hideTapatalkLoading();
                if (result != null) {
                    isFirstPage = "".equals(feedId);
                    notification = result;
                    int badgeNumber = notification.getTotalBadgeNumber();
                    // The total badge count from the response is stored in preferences under
                    // notification_badgenumber.
                    PreferenceUtil.getPreferences(activity).edit().putInt("notification_badgenumber", badgeNumber).apply();

                    ForumUtils.refreshForumList();
                    // An empty lastFeedId means this was a reload, so cached or earlier items are
                    // replaced rather than appended.
                    if ("".equals(lastFeedId)) {
                        adapter.getItems().clear();
                    }

                    if (notification.getNotificationDatas().size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.getItems().addAll(notification.getNotificationDatas());
                        // The next page request continues after the last item of this page.
                        lastFeedId = getLastFeedId(notification);
                    } else {
                        // An empty first page shows the tab header in place of a list, while an
                        // empty later page only marks the end.
                        if ("".equals(lastFeedId)) {
                            loadDefaultData();
                        }
                        reachedEnd = true;
                    }
                } else {
                    isFirstPage = false;
                    if ("".equals(lastFeedId)) {
                        loadDefaultData();
                    }
                    reachedEnd = true;
                }
                // Runs for every response so the cache and the view reflect what was just
                // received.
                loadData();
            }
        });
    }


    /**
     * The cache key joins the tab type with the current user id. Only a non-empty cached list
     * replaces the items and hides the full-screen loader; a null or empty result leaves the view
     * as it is.
     */
    public void loadCachedNotifications() {
        if ("notification_subscription".equals(notificationType))
            cacheKey = "cachekey_subscriptiondatalist_1011" + UserSession.getInstance().getUserId();
        else cacheKey = "cachekey_youdatalist_1011" + UserSession.getInstance().getUserId();

        cache.load(cacheKey, new NotificationCache.CacheCallback() {
            @Override
            public void onCacheLoaded(List notificationDatas) {
                if (null != notificationDatas && notificationDatas.size() > 0) {
                    loadedFromCache = true;
                    adapter.getItems().clear();
                    adapter.getItems().addAll(notificationDatas);
                    adapter.hideFullScreenLoading();
                    loadData();
                }
            }
        });
    }

    /**
     * With no items it shows the full-screen loader, otherwise the swipe spinner over the existing
     * items. The reload starts only when the network is connected, and offline the spinner is
     * stopped.
     */
    public void checkLoad() {
        if (adapter.getItemCount() == 0) {
            adapter.showFullScreenLoading();
            refreshLayout.setRefreshing(false);
        } else {
            adapter.hideFullScreenLoading();
            refreshLayout.setRefreshing(true);
        }
        if (AppHelpers.isNetworkConnected(TapatalkApp.getInstance())) {
            reload();
        } else if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void loadData() {
        try {
            // only the first page is written to or cleared from the cache
            if (isFirstPage) {
                // An empty first page deletes the cached entry, and a non-empty one is saved
                // unless it was just loaded from the cache.
                if (adapter.getItems().size() <= 0) {
                    loadedFromCache = false;
                    CacheManager2.getInstance(activity).remove(cacheKey);
                } else if (!loadedFromCache) {
                    ArrayList<Object> notificationDatas = adapter.getItems();
                    cache.save(cacheKey, notificationDatas);
                } else {
                    loadedFromCache = false;
                }
            }
        } catch (Exception ignored) {
            // A cache failure is only printed, so the redraw below still happens.
            ignored.printStackTrace();
        }
        // Cleared unconditionally so the flag affects at most one loadData call.
        loadedFromCache = false;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * Returns the feed id of the last item, or an empty string when nf is null or holds no items.
     */
    private String getLastFeedId(Notification nf) {

        String feedId = "";
        if (nf != null && nf.getNotificationDatas() != null && nf.getNotificationDatas().size() > 0)
            feedId = nf.getNotificationDatas().get(nf.getNotificationDatas().size() - 1).getFeedId();
        return feedId;
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Both click paths attach the TapatalkForum found for the item's forum id before handing the
     * item to NotificationHandler, and leave the item unchanged when no forum is found.
     */
    public void initItemListeners() {
        popupHelper = new NotificationHandler(activity);
        popupHelper.setAdapter(adapter);
        adapter.setListener(new NotificationAdapter.OnNotificationActionListener() {
            @Override
            public void onItemClick(NotificationData data, int position) {

                TapatalkForum forum = forumProvider.getForumById(activity, data.getForumId());
                if (forum != null) data.setTapatalkForum(forum);
                popupHelper.onItemClick(data);
            }

            @Override
            public void onItemLongClick(NotificationData data, String type, int position) {
                TapatalkForum forum = forumProvider.getForumById(activity, data.getForumId());
                if (forum != null) data.setTapatalkForum(forum);
                // The dialog's flag is true only for the notification_message type.
                popupHelper.createActionDialog(data, "notification_message".equals(type)).show();
            }
        });
    }

    public void initScrollListener() {

        recyclerView.addOnScrollListener(new EndlessLinearScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                // Ignored once the end is reached or while a request is pending; otherwise it
                // shows the bottom loader and fetches the page after lastFeedId.
                if (!reachedEnd && !loading) {
                    adapter.showTapatalkLoading();
                    loading = true;
                    loadNotifications(lastFeedId);
                }
            }
        });
    }

    /**
     * Does nothing without an activity or when the adapter already has items; otherwise it sets
     * the header key, the sub header for the subscription type and the you header for any other
     * type.
     */
    public void loadDefaultData() {
        if (activity == null)
            return;
        if (adapter != null && adapter.getItems().size() > 0)
            return;

        String header;
        if ("notification_subscription".equals(notificationType)) {
            header = "home_notification_sub_tab";

        } else {
            header = "home_notification_you_tab";

        }
        adapter.setHeader(header);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the hosting activity, which has to be an AccountEntryActivity for the cast
        // to succeed; cache and notificationApi are created here, so the loading methods need this
        // to have run first.
        if (null == activity)
            activity = (AccountEntryActivity) getActivity();

        activity.addRefreshLockListener(this);
        cache = new NotificationCache(activity);
        notificationApi = new NotificationActions(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // Horizontal padding is re-read from resources on each configuration change.
            int margin = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(margin, 0, margin, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notificationtab_layout, container, false);
        refreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_recyclerview);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEvent(EventMessage event) {
        if (event == null) return;
        boolean needUpdate = "com.tapatalk.kontrolkalemicomforum|update_notificationdata".equals(event.getAction());
        boolean needRemove = "com.tapatalk.kontrolkalemicomforum|remove_notificationdata".equals(event.getAction());
        if (needUpdate || needRemove) {
            NotificationData data = (NotificationData) event.getExtra("notification_data");
            if (data == null) return;

            // Finds the first item with the same feed id and forum id; an update puts the new data
            // at the same index and a remove drops it. Returning right after the removal ends the
            // loop before the iterator is used again, and such handled events skip super.onEvent.
            for (Object object : adapter.getItems()) {
                if (object instanceof NotificationData) {
                    if (((NotificationData) object).getFeedId().equals(data.getFeedId()) && ((NotificationData) object).getForumId().equals(data.getForumId())) {
                        int index = adapter.getItems().indexOf(object);
                        adapter.getItems().remove(object);

                        if (needUpdate) {
                            adapter.getItems().add(index, data);
                            adapter.notifyItemChanged(index);
                        } else if (needRemove) {
                            adapter.notifyItemRemoved(index);
                        }
                        return;
                    }
                }
            }


        }
        super.onEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears the unread flag on every NotificationData, then loadData redraws the list and may
     * save it to the cache when it is a first page.
     */
    protected void markAllRead() {
        if (adapter != null) {
            for (Object object : adapter.getItems()) {
                if (object instanceof NotificationData)
                    ((NotificationData) object).setUnread(false);
            }
            loadData();
        }
    }

    /**
     * The adapter must already exist, because it is attached here and initItemListeners registers
     * its listener on it.
     */
    public void initRecyclerView() {
        layoutManager = new CustomizeLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(true));
        recyclerView.setAdapter(adapter);
        initItemListeners();
    }

    public void initSwipeRefresh() {
        if (refreshLayout == null)
            return;
        refreshLayout.setOnRefreshListener(this);
        int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin_notificationtab);
        int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin_notificationtab);

        int standOff = activity.getSwipeRefreshOffset();
        // Both spinner offsets add the activity's swipe offset, so margins 10 and 50 with an
        // offset of 56 give 66 and 106.
        refreshLayout.setProgressViewOffset(false, progressBarStartMargin + standOff, progressBarEndMargin + standOff);

        refreshLayout.setColorSchemeResources(ThemeUtil.getSwipeColors());
        refreshLayout.setCanChildScrollUp(new MultiSwipeRefreshLayout.ChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp() {
                // An empty list reports that it cannot scroll up, so a pull always refreshes;
                // otherwise refresh starts only once the list is at its top.
                if (adapter.getItemCount() == 0) {
                    return false;
                }
                return ViewCompat.canScrollVertically(recyclerView, -1);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Swipes during a pending reload are ignored.
        if (canRefresh) {
            reload();
            refreshLayout.setRefreshing(true);
        }
    }

    public void initViews() {
        // The recycler is set up before swipe refresh, whose scroll-up check uses the adapter and
        // recycler.
        initRecyclerView();
        initSwipeRefresh();
    }

    @Override
    public void onLockRefresh() {
        // Disables the swipe layout while the activity holds the lock.
        refreshLayout.setEnabled(false);
        refreshLocked = true;
    }

    @Override
    public void onUnlockRefresh() {
        refreshLayout.setEnabled(true);
        if (refreshLocked) {
            refreshLocked = false;
            // feed a synthetic touch event so the re-enabled layout resets its gesture state
            long now = SystemClock.uptimeMillis();
            MotionEvent touchEvent = MotionEvent.obtain(now,
                    now, MotionEvent.ACTION_DOWN, 0, 0, 0);
            refreshLayout.onTouchEvent(touchEvent);
            touchEvent.recycle();
        }
    }
}
