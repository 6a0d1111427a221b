/*
 * Shows one forum's notifications in a pull-to-refresh list. onCreateView binds the views, and
 * onActivityCreated then builds the adapter, the NotificationHandler and every listener before
 * calling checkLoad; refreshes, clicks and events all rely on that setup. When logged in,
 * refreshData asks NotificationRepository for the forum's notifications and replaces the adapter
 * items in its callback; when logged out, it shows a single no-permission marker. Event-bus
 * messages edit single items in place. Mark-all-read tells the repository and then clears the
 * unread flags locally, so the list changes without a reload.
 */
package com.syledor.tapatalkpro.forumhome;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import app.base.LazyFragment;

import com.syledor.tapatalkpro.account.NotificationRepository;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Notification;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.notification.NotificationAdapter;
import com.syledor.tapatalkpro.notification.NotificationHandler;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.SpaceItemDecoration;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

public class NotificationFragment extends LazyFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View unreadLayout;
    private ImageView markReadButton;
    private LinearLayoutManager layoutManager;
    private ForumStatus forumStatus;
    private NotificationAdapter adapter;
    private NotificationHandler actionHelper;
    private BaseActivity activity;

    /**
     * forumStatus is put straight into the field, not into fragment arguments, so it survives
     * recreation only through the "forumstatus" entry that onSaveInstanceState writes and
     * onActivityCreated reads back.
     */
    public static NotificationFragment newInstance(int sectionNumber, ForumStatus forumStatus) {
        NotificationFragment fragment = new NotificationFragment();
        fragment.forumStatus = forumStatus;
        return fragment;
    }

    /**
     * Does nothing when the adapter has no items. Otherwise the repository is asked to mark the
     * forum read, and each NotificationData entry loses both its unread and new flags; other
     * entries, such as marker strings, are skipped. One full rebind then redraws every row.
     */
    public void markAllRead() {
        if (!StringUtils.isEmpty(adapter.getItems())) {
            NotificationRepository repository = new NotificationRepository(activity);
            repository.markForumNotificationsRead(forumStatus.getForumId());
            for (Object o : adapter.getItems()) {
                if (o instanceof NotificationData) {
                    NotificationData data = (NotificationData) o;
                    data.setUnread(false);
                    data.setIsNewItem(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a BaseActivity; the repository, the adapter and the handler are all
        // built from it.
        activity = (BaseActivity) getActivity();

        // After recreation the field set by newInstance is gone, so forumStatus is restored from
        // the saved bundle before the adapter receives it.
        if (savedInstanceState != null) {
            forumStatus = (ForumStatus) savedInstanceState.getSerializable("forumstatus");
        }

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        adapter = new NotificationAdapter(activity, "forum_notification", null, forumStatus);
        adapter.setPageType("forum_notification");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(true));
        recyclerView.setAdapter(adapter);

        markReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAllRead();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(ThemeUtil.getRefreshColors());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        actionHelper = new NotificationHandler(activity);
        actionHelper.setAdapter(adapter);

        adapter.setListener(new NotificationAdapter.OnNotificationActionListener() {
            @Override
            public void onItemClick(NotificationData notificationData, int position) {
                // The forum object is attached to the item only when the status carries one, and
                // before the handler acts on the item.
                TapatalkForum tapatalkForum = forumStatus.tapatalkForum;
                if (tapatalkForum != null) {
                    notificationData.setTapatalkForum(tapatalkForum);
                }
                actionHelper.onItemClick(notificationData);
            }

            @Override
            public void onItemLongClick(NotificationData notificationData, String action, int position) {
                // only items of view type 3 offer the action dialog
                if (adapter.getItemViewType(position) != 3) {
                    return;
                }
                TapatalkForum tapatalkForum = forumStatus.tapatalkForum;
                if (tapatalkForum != null) {
                    notificationData.setTapatalkForum(tapatalkForum);
                }
                // The boolean passed to the dialog is true only when the long-pressed action is
                // "notification_message"; the dialog is shown right away.
                actionHelper.createActionDialog(notificationData, "notification_message".equals(action)).show();
            }
        });

        // Runs after the adapter and listeners exist, so any load that checkLoad starts finds them
        // ready.
        checkLoad();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // Reads the margin dimension again because resources can differ per configuration;
            // vertical padding is set back to zero.
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.forum_notify_fragment_layout, container, false);
        // These fields stay null until this method runs, and onActivityCreated dereferences them
        // without checks.
        swipeRefreshLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerview);
        markReadButton = (ImageView) inflate.findViewById(R.id.mark_read);
        unreadLayout = inflate.findViewById(R.id.unread_lay);
        return inflate;
    }

    @Override
    public void onEvent(EventMessage event) {
        if (event == null)
            return;
        String action = event.getAction();
        // Update and remove share one search for the first NotificationData whose feed id and
        // forum id both match. The match is taken out; an update re-inserts the new object at the
        // same position, while a remove only notifies the removal.
        boolean isUpdate = "com.tapatalk.kontrolkalemicomforum|update_notificationdata".equals(action);
        boolean isRemove = "com.tapatalk.kontrolkalemicomforum|remove_notificationdata".equals(action);
        if (isUpdate || isRemove) {
            Object data = event.getParam("notification_data");
            if (null == data) return;
            NotificationData notificationData = (NotificationData) data;
            for (Object o : adapter.getItems()) {
                if (o instanceof NotificationData) {
                    NotificationData item = ((NotificationData) o);
                    if (item.getFeedId().equals(notificationData.getFeedId()) && item.getForumId().equals(notificationData.getForumId())) {
                        // The position is read before removal. For example, a match at index 2 is
                        // re-inserted at 2, so the row keeps its place.
                        int index = adapter.getItems().indexOf(o);
                        adapter.getItems().remove(o);
                        if (isUpdate) {
                            adapter.getItems().add(index, notificationData);
                            adapter.notifyItemChanged(index);
                        } else if (isRemove) {
                            adapter.notifyItemRemoved(index);
                        }

                        // Returning right after the edit stops iteration over the list that was
                        // just changed; a handled item event also skips super.onEvent.
                        return;
                    }
                }
            }
        } else if ("update_color".equals(event.getAction())) {
            // Expects the event to carry a forumid param; only this forum's colour change triggers
            // a full rebind.
            if (event.getParams().get("forumid").equals(forumStatus.getId())) {
                adapter.notifyDataSetChanged();
            }
        }
        // Events that do not lead to an in-place edit reach the base class here.
        super.onEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 1001 refreshes and consumes the selection. 66666 marks everything read and then falls
        // through to the base class. Home is consumed with no action.
        if (id == 1001) {
            refreshData();
            return true;
        } else if (id == 66666) {
            markAllRead();
        } else if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("forumstatus", forumStatus);
    }

    @Override
    public void refreshData() {
        // The spinner is shown before the request starts; the repository callback or the
        // logged-out branch turns it off.
        swipeRefreshLayout.setRefreshing(true);

        if (forumStatus.isLogin()) {
            NotificationRepository repository = new NotificationRepository(activity, new NotificationRepository.NotificationCallback() {
                @Override
                public void onNotification(Notification result) {
                    // An empty result only requests the adapter's empty view. A non-empty result
                    // shows the mark-read bar and replaces all items. Either way one full rebind
                    // follows and the spinner stops.
                    if (StringUtils.isEmpty(result.getNotificationDatas())) {
                        adapter.showEmptyView("forum_notification");
                    } else {
                        unreadLayout.setVisibility(View.VISIBLE);
                        adapter.getItems().clear();
                        adapter.getItems().addAll(result.getNotificationDatas());
                    }
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            repository.searchNotifications(forumStatus.getForumId());
        } else {
            // Logged out, the list holds just the "no_permission_view" marker and no request is
            // made.
            adapter.getItems().clear();
            swipeRefreshLayout.setRefreshing(false);
            adapter.getItems().add("no_permission_view");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void loadData() {
        refreshData();
        // Besides refreshing, each lazy load records a tab-view event with the tracker.
        TapatalkTracker.getInstance().trackKeyValue("Forum Home: Tab View", "Tab", "Notification");
    }
}
