/*
 * Shows the user's followed forums and other followed items in a RecyclerView, and carries out the
 * actions chosen from each item's menu. The list adapter is wrapped first for expandable groups
 * and then for drag-and-drop. Setup waits until the host activity exists and the fragment is
 * visible. After that, loadForums runs ForumOrderLoader on an IO thread and feeds the sorted
 * result into FollowingForumsAdapter, which holds the data, and FavForumAdapter, which draws it.
 * Event-bus messages, resume and visibility changes trigger reloads, steered by the needsRefresh
 * and reorderPending flags. Moves and removals renumber listOrder in sortForums and push the order
 * through ForumOrderUpdater.
 */
package com.syledor.tapatalkpro.directory.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.more.SeeMorePopularActivity;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.api.ForumOrderUpdater;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.InterestTagManager;
import com.syledor.tapatalkpro.api.PushSettingsManager;
import com.syledor.tapatalkpro.callback.MuteManager;
import com.syledor.tapatalkpro.callback.SubforumSubscriptionManager;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.ForumSortResult;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.InterestTagHelper;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.directory.search.TKSearchContainerActivity;
import com.syledor.tapatalkpro.forumdb.ChatRoomThreads;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.ForumOrderLoader;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.ForumGridDecoration;
import com.syledor.tapatalkpro.view.TipPopup;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.base.BaseActivity;
import app.common.event.bus.StringHelper;
import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observers.Subscribers;
import rx.schedulers.Schedulers;

public class FollowingGroupsFragment extends BaseFragment implements ForumMenuHandler {
    private View rootView;
    public RecyclerView recyclerView;
    private View loadingView;
    private View emptyView;
    /**
     * Holds the forum list and subforum map that FavForumAdapter reads; its positions start after
     * getHeaderCount() header rows, so adapter positions are shifted by that count before indexing
     * getForums().
     */
    FollowingForumsAdapter followingAdapter;
    private View sectionTitle;
    private View sectionTitleAction;
    public FavForumAdapter favForumAdapter;
    /**
     * Set by newInstance before the fragment is attached, or filled from getActivity() in
     * onActivityCreated when still null.
     */
    BaseActivity activity = null;
    private ForumGridDecoration gridDecoration;
    private GridLayoutManager gridLayoutManager;
    private CustomizeLinearLayoutManager linearLayoutManager;
    private RecyclerViewExpandableItemManager expandManager;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerView.LayoutManager layoutManager;
    private ForumOrderLoader orderLoader;
    /**
     * Set once the host activity exists; setupAdapters refuses to run before this, because it
     * needs activity and the views from onCreateView.
     */
    private boolean activityCreated = false;
    /**
     * Guards against building the adapters twice; onDestroyView clears it so the next visible
     * setup rebuilds everything.
     */
    private boolean initialized = false;
    /**
     * Starts true so the first visible load happens; loadForums clears it and the login-status
     * event sets it again.
     */
    private boolean needsRefresh = true;
    /**
     * When true, the next load passes null to the order loader instead of the current list, so the
     * saved order is not reused; loadForums clears it.
     */
    private boolean reorderPending = false;
    private boolean showMuteDialog = false;
    private ForumManager forumManager = new ForumManager();

    /**
     * Builds the list right away only if the fragment is already visible; otherwise
     * setUserVisibleHint does it on first visibility.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            activity = (BaseActivity)getActivity();
        }
        if (activity instanceof FollowingGroupsActivity) {
            sectionTitle.setVisibility(View.GONE);
        }
        activityCreated = true;
        orderLoader = new ForumOrderLoader(activity);
        if (getUserVisibleHint()) {
            setupAdapters();
        }
    }

    /**
     * Both flags must allow it, so setup runs once per view and only after onActivityCreated.
     * After that it is a no-op until onDestroyView resets initialized.
     */
    private void setupAdapters() {
        if (initialized || !activityCreated)
            return;
        initialized = true;
        expandManager = new RecyclerViewExpandableItemManager(null);
        dragDropManager = new RecyclerViewDragDropManager();

        // The forum list starts null here; the first loadForums call below fills it.
        followingAdapter = new FollowingForumsAdapter(null, activity);
        followingAdapter.setTipEnabled(activity instanceof AccountEntryActivity);
        favForumAdapter = new FavForumAdapter(activity, followingAdapter, expandManager);

        // Reused across calls unless onDestroyView cleared it.
        if (linearLayoutManager == null) {
            linearLayoutManager = new CustomizeLinearLayoutManager(activity);
        }
        layoutManager = linearLayoutManager;
        recyclerView.setLayoutManager(layoutManager);
        favForumAdapter.setChildrenVisible(true);
        favForumAdapter.setLayoutManager(layoutManager);

        // Must come after both adapters exist, because hideHeaderTip reads followingAdapter and
        // notifies favForumAdapter.
        hideHeaderTip();

        dragDropManager.setDragStartItemAnimationDuration(0);
        dragDropManager.setDraggingItemScale(1.05f);
        dragDropManager.setDraggingItemAlpha(0.95f);

        recyclerView.setItemAnimator(null);

        // The list always starts in linear mode here, so any grid spacing left from an earlier
        // grid layout is removed.
        if (gridDecoration != null) {
            recyclerView.removeItemDecoration(gridDecoration);
            gridDecoration = null;
        }

        // Setup callbacks
        favForumAdapter.setGroupClickListener(new ForumHolder(activity, this));
        favForumAdapter.setGroupLongClickListener(new GroupLongClickHandler(activity, this));
        favForumAdapter.setChildClickListener(new ChildClickHandler(activity, this));
        favForumAdapter.setChildLongClickListener(new ChildLongClickHandler(activity, this));
        favForumAdapter.setMoveListener(new GroupMovedHandler(activity, this));

        // Order of wrapping matters: the expandable wrapper sits inside, the drag-drop wrapper
        // outside, and only the outermost adapter goes to the RecyclerView.
        wrappedAdapter = expandManager.createWrappedAdapter(favForumAdapter);       // wrap for expanding
        wrappedAdapter = dragDropManager.createWrappedAdapter(wrappedAdapter);      // wrap for dragging

        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter

        // Both managers attach after setAdapter, since they hook into the adapter already set on
        // the view.
        expandManager.attachRecyclerView(recyclerView);
        dragDropManager.attachRecyclerView(recyclerView);

        if(recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setMoveDuration(0);
        }

        sectionTitleAction.setOnClickListener(new OwnerClickListener(this));
        if (sectionTitleAction instanceof ImageView) {
            ((ImageView)sectionTitleAction).setImageResource(TkUtils.getDrawableByTheme(activity, R.drawable.favforum_edit_icon, R.drawable.favforum_edit_icon_dark));
        }
        // initialized is already true at this point, so this load really runs; false means the
        // resulting order is not sent back to the server.
        loadForums(false);

        // The mute offer below runs only when the launching intent carries this extra set to true.
        showMuteDialog = activity.getIntent().getBooleanExtra("showMuteDialog", false);

        // Opened from a notification: offer to mute it
        if(showMuteDialog){
            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Falls back to id 0 when the intent has no id, and that id is the one cancelled.
            int notificationId = activity.getIntent().getIntExtra("push_notification_id", 0);
            notificationManager.cancel(notificationId);
            // The stored copy of the notification is removed from the local database when the
            // intent carries one.
            PushNotification pushNotification = (PushNotification)activity.getIntent().getSerializableExtra("pushnotification");
            if (pushNotification != null)
                DaoManager.getPushNotificationDao().delete(pushNotification);
            String notificationType = activity.getIntent().getStringExtra("notificationType");
            String subFid = activity.getIntent().getStringExtra("notification_sub_fid");
            String forumId = activity.getIntent().getStringExtra("notification_forum_id");
            String topicId = activity.getIntent().getStringExtra("notification_topic_id");
            String forumUserName = activity.getIntent().getStringExtra("username");
            TapatalkForum tapatalkForum = forumManager.getForumById(activity, forumId);

            String subject = activity.getIntent().getStringExtra("notification_topic_title");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String confirmText = "";
            // New-topic pushes need a subforum id; without it an error dialog shows and no mute
            // dialog is built. The title is the subscribed subforum's name, or a default string
            // when the forum or name is missing.
            if("newtopic".equals(notificationType)
                    || "guest_newtopic".equals(notificationType)){
                if(StringUtils.isEmpty((CharSequence) subFid)){
                    showUnsubscribeError();
                    return;
                }
                String subforumName = "";
                if(tapatalkForum!= null){
                    subforumName = tapatalkForum.getSubscrebeSubForumNameBySFid(subFid);
                }
                confirmText = getString(R.string.mute_confirm);
                if(StringUtils.isEmpty((CharSequence) subforumName)){
                    subforumName = getString(R.string.mute_subforum_default_str);
                }
                builder.setTitle(subforumName + "");
            } else if("sub".equals(notificationType)){
                confirmText = getString(R.string.mute_confirm);
                if(StringUtils.isEmpty((CharSequence) subject))
                    return;
                builder.setTitle(subject + "");
            } else if("top_topic".equals(notificationType)){
                confirmText = getString(R.string.push_setting_unsubscribe_daily_pick);
            } else if("follows_tt_topic".equals(notificationType)
                    || "follows_topic".equals(notificationType)){
                // Follow pushes show the sender's user name as the message; any other type leaves
                // the message empty.
                confirmText = forumUserName;
            }

            builder.setMessage(confirmText);
            final TapatalkForum finalTapatalkForum = tapatalkForum;
            final String finalSubFid = subFid;
            final String finalTopicId = topicId;
            // The positive button gets the type, forum, subforum id and topic id, so it can pick
            // what to mute after the dialog closes.
            builder.setPositiveButton(getString(R.string.notification_settings_mute), new GroupMutePlaceholder(this, notificationType, finalTapatalkForum, finalSubFid, finalTopicId)
                );
            builder.setNegativeButton(getString(R.string.cancel), new CancelClickListener(this));
            Dialog dialog = builder.create();
            // Touching outside does not close the dialog; the user must pick mute or cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Holds the fragment through a weak reference, so the adapter's listener does not keep it
     * alive after it is destroyed.
     */
    static class GroupLongClickHandler implements FavForumAdapter.OnGroupLongClickListener {
        WeakReference<FollowingGroupsFragment> fragmentRef;

        public GroupLongClickHandler(Activity activity,FollowingGroupsFragment fragment) {
            WeakReference<Activity> activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onGroupLongClick(View view, int position, int flags) {

            if(fragmentRef == null){
                return  false;
            }

            FollowingGroupsFragment fragment = fragmentRef.get();
            if(fragment == null){
                return  false;
            }

            // compare without the 0x100 and 0x200 bits
            if ((flags & ~0x100 & ~0x200) == 1) {
                return fragment.openItemMenu(view, position, flags);
            }
            return false;
        }
    }

    /**
     * Keeps only a weak reference to the fragment, as the other adapter listeners do.
     */
    static class ChildLongClickHandler implements FavForumAdapter.OnChildLongClickListener {
        WeakReference<FollowingGroupsFragment> fragmentRef;

        public ChildLongClickHandler(Activity activity, FollowingGroupsFragment fragment) {
            WeakReference<Activity> activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);
        }

    }

    static class ChildClickHandler implements FavForumAdapter.OnChildClickListener {
        WeakReference<Activity> activityRef;
        WeakReference<FollowingGroupsFragment> fragmentRef;

        public ChildClickHandler(Activity activity, FollowingGroupsFragment fragment) {
            activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);
        }

    }


    static class GroupMovedHandler implements FavForumAdapter.OnGroupMovedListener {
        WeakReference<FollowingGroupsFragment> fragmentRef;

        public GroupMovedHandler(Activity activity, FollowingGroupsFragment fragment) {
            WeakReference<Activity> activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Routes group clicks by the clicked view and the flag value the adapter passes. Each branch
     * gets the fragment from the weak reference and stops if it is gone.
     */
    static class ForumHolder implements FavForumAdapter.OnGroupClickListener {
        WeakReference<FollowingGroupsFragment> fragmentRef;

        public ForumHolder(Activity activity, FollowingGroupsFragment fragment) {
            WeakReference<Activity> activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onGroupClick(View view, int position, int flags) {

            // The "more" icon always opens the item menu, whatever the flags.
            if (view.getId() == R.id.favforum_more_iv) {
                if (fragmentRef != null) {
                    FollowingGroupsFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.openItemMenu(view, position, flags);
                    }
                }
            } else {
                switch (flags) {
                    // Flag values 257 and 513 open the tapped group when it is a forum.
                    case 257:
                    case 513:
                        if (fragmentRef == null) {
                            return;
                        }
                        FollowingGroupsFragment fragment = fragmentRef.get();
                        if (fragment == null) {
                            return;
                        }
                        Object obj = fragment.favForumAdapter.getGroup(position);
                        if (obj == null)
                            return;
                        if (obj instanceof TapatalkForum) {
                            final TapatalkForum tapatalkForum = (TapatalkForum) obj;
                            // Forums created locally cannot be opened; a failure dialog shows
                            // instead, and its OK button gets the forum, position and view.
                            if (tapatalkForum.isLocalCreatedForum()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                                builder.setTitle(R.string.create_forum_failed);
                                builder.setMessage(R.string.create_forum_failed_tip);
                                builder.setPositiveButton(R.string.ok, new ForumActionListener(this, fragment,tapatalkForum, position, view));
                                builder.show();
                            } else {
                                TapatalkTracker.getInstance().trackEvent("Following_Group_Click");
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("ProfileType", "Private");
                                map.put("TabType", "Forum");
                                map.put("CardPosition", position + 1);
                                // The keyboard is hidden after opening so it does not stay over
                                // the forum screen.
                                tapatalkForum.openTapatalkForum(fragment.getActivity());
                                TkUtils.hideKeyboard(fragment.getActivity(), view);
                            }
                        }
                        break;
                    // Flag values 258 and 514 lead to the search screen to add more items.
                    case 258:
                    case 514:
                        if (fragmentRef == null) {
                            return;
                        }
                        fragment = fragmentRef.get();
                        if (fragment == null) {
                            return;
                        }
                        fragment.onAddMore();
                        break;
                    // Flag value 4 dismisses the header tip row.
                    case 4:
                        if (fragmentRef != null) {
                            fragment = fragmentRef.get();
                            if (fragment != null) {
                                fragment.hideHeaderTip();
                            }
                        }
                        break;
                    // Flag value 16 opens the menu for the header; openItemMenu treats 16 as the
                    // "header_edit" item rather than a group.
                    case 16:
                        if (fragmentRef != null) {
                            fragment = fragmentRef.get();
                            if (fragment != null) {
                                fragment.openItemMenu(view, position, flags);
                            }
                        }
                }
            }
        }
    }

    /**
     * Reloads on every resume once setup has run, without sending the order back to the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        TkUtils.hideKeyboard(getActivity(), recyclerView);
        if (initialized && activityCreated) {
            loadForums(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The first time the fragment becomes visible, this builds the list (if the activity exists).
     * Later visibility changes reload only when needsRefresh is set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!initialized) {
                setupAdapters();
            } else if (needsRefresh) {
                loadForums(false);
            }
        }
    }

    /**
     * Reacts to bus events. If setup has not run yet, loadForums returns at once, and any
     * needsRefresh or reorderPending set here stays true until the first real load.
     */
    @Override
    public void onEvent(EventMessage event) {
        switch (event.getEventKey()) {
            case "com.tapatalk.kontrolkalemicomforum|update_forum_list":
                loadForums(true);
                break;
            case "com.tapatalk.kontrolkalemicomforum|au_get_info_action_result":
                // The event says whether the loaded order should be written back to the server.
                loadForums(event.getBooleanValue("should_sync").booleanValue());
                break;
            case "com.tapatalk.kontrolkalemicomforum|update_forum_login_status":
                needsRefresh = true;
                loadForums(true);
                break;
            case "com.tapatalk.kontrolkalemicomforum|_update_forum_list_sort_type":
                // Makes the next load ignore the list on screen and take the order from the
                // loader.
                reorderPending = true;
                loadForums(true);
                break;
        }
    }

    /**
     * Only the always-present views are looked up here; the empty view lives in a ViewStub and is
     * inflated on first need in removeItemView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_layout, container, false);
        rootView = view;
        recyclerView = view.findViewById(R.id.account_list_lv);
        loadingView = view.findViewById(R.id.account_loading);
        sectionTitle = view.findViewById(R.id.section_title);
        sectionTitleAction = view.findViewById(R.id.section_title_action);
        return view;
    }

    /**
     * The order loader lives until the fragment itself is destroyed, not just its view.
     */
    @Override
    public void onDestroy() {
        if (orderLoader != null) {
            orderLoader.release();
        }
        super.onDestroy();
    }

    /**
     * Releases the drag and expand managers before detaching the adapter and releasing every
     * wrapper. It also clears initialized, so the next visible setup builds fresh adapters for the
     * new view.
     */
    @Override
    public void onDestroyView() {
        if (expandManager != null) {
            expandManager.release();
            expandManager = null;
        }
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        favForumAdapter = null;
        // The layout manager stays bound to the old list, so the next setup makes a new one.
        linearLayoutManager = null;
        initialized = false;
        super.onDestroyView();
    }

    /**
     * Hides the empty view, if it was ever inflated, and shows the list; inside
     * AccountEntryActivity the section title is also hidden.
     */
    public void showList() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }
        this.recyclerView.setVisibility(View.VISIBLE);
        if (activity instanceof AccountEntryActivity) {
            sectionTitle.setVisibility(View.GONE);
        }
    }

    /**
     * When the header row is on, it is turned off and position 0 is removed from the adapter. The
     * grid top offset then drops to the new header count. The tip counter in preferences is reset
     * to 0 either way.
     */
    private void hideHeaderTip() {
        if (followingAdapter.isHeaderEnabled()) {
            followingAdapter.setHeaderEnabled(false);
            favForumAdapter.notifyItemRemoved(0);
            if (gridDecoration != null) {
                gridDecoration.setTopOffset(activity instanceof FollowingGroupsActivity ? 0 : followingAdapter.getHeaderCount());
            }
        }
        PreferenceUtil.getPreferences(activity).edit().putInt("favforum_list_tip_times", 0).apply();
    }

    /**
     * Reapplies the horizontal padding after rotation. In grid mode it also recomputes span count,
     * spacing and top offset from resources, creating the grid decoration on first use.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (rootView != null) {
            int paddingH = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            rootView.setPadding(paddingH, 0, paddingH, 0);
        }

        if (layoutManager instanceof GridLayoutManager) {
            int margin = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            int screenWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth() - margin * 2;
            int spacing = StringUtils.dip2px(activity, 12.0f);
            int columnCount = getResources().getInteger(R.integer.favforum_columns);
            int cardWidth = (screenWidth - spacing * (columnCount + 1)) / columnCount;
            gridLayoutManager.setSpanSizeLookup(new GroupSpanSizeLookup(this, columnCount));
            gridLayoutManager.setSpanCount(columnCount);
            if (gridDecoration == null) {
                gridDecoration = new ForumGridDecoration();
                recyclerView.addItemDecoration(gridDecoration);
            }
            gridDecoration.setColumnCount(columnCount);
            gridDecoration.setSpacing(spacing);
            // FollowingGroupsActivity shows no header rows, so its grid offset is 0; elsewhere the
            // offset equals the header count.
            gridDecoration.setTopOffset(activity instanceof FollowingGroupsActivity ? 0 : followingAdapter.getHeaderCount());
            favForumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the host activity on the fragment before attachment so setup can use it at once.
     */
    public static FollowingGroupsFragment newInstance(BaseActivity mActivity, boolean isEditMode) {
        FollowingGroupsFragment fragment = new FollowingGroupsFragment();
        fragment.activity = mActivity;
        return fragment;
    }

    /**
     * Flips a forum group between expanded and collapsed and stores the new collapsed state under
     * the forum id, so it can be restored later. obj must be a TapatalkForum, or the cast throws
     * ClassCastException.
     */
    public void toggleGroup(Object obj, int position) {
        TapatalkForum tapatalkForum = (TapatalkForum) obj;
        BaseActivity activity;
        int forumId;
        boolean isCollapsed;
        if (expandManager.isGroupExpanded(position)) {
            expandManager.collapseGroup(position);
            activity = this.activity;
            forumId = tapatalkForum.getId();
            isCollapsed = true;
        } else {
            expandManager.expandGroup(position);
            activity = this.activity;
            forumId = tapatalkForum.getId();
            isCollapsed = false;
        }
        PreferenceUtil.setForumCollapsed(activity, forumId, isCollapsed);
    }

    /**
     * Does nothing before setup. Otherwise it sends the loader a copy of the current list, or null
     * when a reorder is pending, and handles the sorted result on the main thread. The
     * subscription is bound to the fragment lifecycle, so the callback is dropped once the
     * fragment is gone.
     */
    public void loadForums(boolean shouldSync) {
        if (!initialized) return;

        needsRefresh = false;

        orderLoader.load(reorderPending ? null : new ArrayList<ForumListItem>(followingAdapter.getForums()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(FollowingGroupsFragment.this.bindToLifecycle())
                .subscribe(new Action1<ForumSortResult>() {
                    @Override
                    public void call(ForumSortResult sortResult) {
                        showList();
                        loadingView.setVisibility(View.GONE);
                        if(recyclerView.getItemAnimator() instanceof SimpleItemAnimator){
                            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        }

                        // The old list is copied before setForums replaces it, so updateData can
                        // compare the old and new lists.
                        ArrayList<ForumListItem> oldList = new ArrayList<>(followingAdapter.getForums());
                        followingAdapter.setForums(sortResult.getForums());
                        if (gridDecoration != null) {
                            gridDecoration.setTopOffset(activity instanceof FollowingGroupsActivity ? 0 : followingAdapter.getHeaderCount());
                        }
                        followingAdapter.setSubforumMap(sortResult.getSubforumMap());
                        favForumAdapter.updateData(sortResult.getForums(), oldList);

                        // Only synced loads write the resulting order back through
                        // ForumOrderUpdater.
                        if (shouldSync) {
                            persistForumOrder(sortResult.getForums());
                        }

                        // The sort tip popup is offered only when the loaded list has at least one
                        // item.
                        if (StringUtils.isNotEmpty(sortResult.getForums())) {
                            TipPopup tipPopup = new TipPopup(activity);
                            tipPopup.setKey("forum_order_update_tip");
                            tipPopup.setText(R.string.forum_sort_tip);
                            tipPopup.setIcon(R.drawable.forum_order_tip);
                            tipPopup.show();
                        }
                    }
                });

        // Cleared right after subscribing, not in the callback, so only this one load skips the
        // current order.
        reorderPending = false;
    }

    /**
     * Both positions index into followingAdapter. Choosing yes hands the forum and subforum to
     * SubforumClickListener; no simply closes the dialog.
     */
    void confirmUnsubscribeSubforum(View view, int groupPosition, int childPosition) {
        TapatalkForum tapatalkForum = (TapatalkForum) followingAdapter.getItem(groupPosition);
        Subforum subforum = (Subforum) followingAdapter.getSubforum(groupPosition, childPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("" + subforum.getName());
        builder.setMessage(activity.getString(R.string.ForumMenuAdapter_topic_menu_unsubscribe) + "?");
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new SubforumClickListener(this, tapatalkForum, subforum));
        builder.create().show();
    }

    /** Opens the composer of a new topic on the forum. */
    void openNewTopic(TapatalkForum forum, String topicTitle) {
        Intent intent = new Intent(activity, CreateTopicActivity.class);
        // Only the forum id goes into the intent.
        intent.putExtra("tapatalk_forum_id", forum.getId());
        activity.startActivity(intent);
    }

    /**
     * Opens the given subforum of the forum through the subforum screen's own starter.
     */
    void openSubforum(TapatalkForum forum, String subforumId) {
        SubForumActivity.startWithSubforumId(activity, forum, subforumId);
    }

    /** The top (trending) topics. */
    void openTopTopic() {
        SeeMorePopularActivity.openTrending(activity);
    }

    /** The home feed, where the topics of the people the user follows show. */
    void openFollowsTopic() {
        Intent intent = new Intent(activity, AccountEntryActivity.class);
        intent.putExtra("location_tag", "feed");
        activity.startActivity(intent);
    }

    /**
     * Turns the recommended-topic push setting off by storing 0 for it.
     */
    void disableRecommendedTopicPush() {
        new PushSettingsManager(activity).setRecommendTopicPush("NotificationRecommendedTopic", 0);
    }

    /**
     * Builds a settings URL that sets the follow notification value to 0 and sends it with no
     * callback, so the result is not checked.
     */
    void disableFollowPush() {
        String url = ServiceUrls.addIntSettingUrl(activity, "NT_FOLLOW", 0);
        ForumOpener.fetchRemote((Context) activity, url, (ForumOpener.ForumCallback) null);
    }

    /**
     * Removes the row at once, then clears the follow on the side that matches the item type.
     * Forums are unfollowed in the background; interest tags are deleted locally and unsubscribed
     * remotely; chat rooms go to ChatRoomThreads.persistRoom.
     */
    public void removeItemView(ForumListItem obj, int groupPosition, View view) {
        favForumAdapter.removeGroup(groupPosition, view);
        favForumAdapter.notifyDataSetChanged();
        // Runs only when the adapter has no items left. The empty view is inflated from its stub
        // once and reused after that.
        if (followingAdapter.getItemCount() <= 1 && followingAdapter.getItemCount() == 0) {
            if (emptyView == null) {
                emptyView = ((ViewStub) getView().findViewById(R.id.account_no_data_vs)).inflate();
                ImageView mImageView = emptyView.findViewById(R.id.message_icon);
                TextView mTextView = emptyView.findViewById(R.id.message_text);
                mImageView.setImageResource(R.drawable.empty_group);
                mTextView.setText(R.string.no_fav_forums);
            }
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setBackgroundColor(ContextCompat.getColor(activity, ThemeUtil.getResByTheme(activity, Integer.valueOf(R.color.background_gray_l), Integer.valueOf(R.color.background_gray_d)).intValue()));
            recyclerView.setVisibility(View.GONE);
            sectionTitle.setVisibility(View.GONE);
        }
        if (obj instanceof TapatalkForum) {
            TapatalkForum tapatalkForum = (TapatalkForum) obj;
            ForumFollowAction forumFollowAction;
            // Locally created forums skip the collapse reset, since they have no stored state to
            // clear.
            if (!tapatalkForum.isLocalCreatedForum()) {
                PreferenceUtil.setForumCollapsed(this.activity, tapatalkForum.getId(), false);
            }
            forumFollowAction = new ForumFollowAction(this.activity, tapatalkForum);
            // Runs on an IO thread, bound to the activity lifecycle, with an empty subscriber, so
            // errors and results are not reported.
            forumFollowAction.followForum().subscribeOn(Schedulers.io()).compose(this.activity.bindToLifecycle()).subscribe(Subscribers.empty());
        } else if (obj instanceof InterestTag) {
            InterestTag interestTag = (InterestTag) obj;
            InterestTagHelper.deleteTag(this.activity, interestTag);
            new InterestTagManager(this.activity).unsubscribeTag(interestTag.getTag());
            InterestTagHelper.deleteTagByName(this.activity, interestTag.getTag());
        } else if (obj instanceof ChatRoomListBean) {
            ChatRoomThreads.persistRoom((ChatRoomListBean) obj);
        }
    }

    /**
     * Called by the adapter after a forum was dragged to a new place: the new order is saved.
     */
    void onForumsReordered() {
        sortForums();
    }

    /**
     * Sends the given order to the server without renumbering listOrder.
     */
    private void persistForumOrder(List<? extends ForumListItem> forums) {
        new ForumOrderUpdater(activity).updateForumOrder(forums);
    }

    /**
     * An empty subforum id shows the error dialog instead of muting. When the subforum is not in
     * the local database, a minimal one with just the two ids is built, so MuteManager always gets
     * an object.
     */
    void muteSubforumById(TapatalkForum forum, String subscrebeSubforumId) {

        if(StringUtils.isEmpty((CharSequence) subscrebeSubforumId)){
            showUnsubscribeError();
            return;
        }

        int forumId = forum.getId();
        Subforum subforum = DaoManager.getSubforumDao().findSubforum(forumId, subscrebeSubforumId);
        if (subforum == null) {
            subforum = new Subforum();
            subforum.setSubforumId(subscrebeSubforumId);
            subforum.setTapatalkForumId("" + forum.getId());
        }
        new MuteManager(activity).muteSubforum(forum, subforum);
    }

    /**
     * Converts the adapter position to a list index first. Example: one header and five forums;
     * position 5 becomes index 4, which equals 5 - 1, so the forum is already last.
     */
    @Override
    public boolean canMoveToEnd(int groupPosition) {
        groupPosition -= followingAdapter.getHeaderCount();
        return groupPosition == followingAdapter.getForums().size() - 1;
    }

    /**
     * Example: with one header row, adapter position 1 becomes index 0, so the forum is already at
     * the top.
     */
    @Override
    public boolean canMoveToTop(int groupPosition) {
        groupPosition -= followingAdapter.getHeaderCount();
        return groupPosition == 0;
    }

    @Override
    public boolean hasSubforums(int groupPosition) {
        return favForumAdapter.hasChildren(groupPosition);
    }

    @Override
    public boolean isExpanded(int groupPosition) {
        return expandManager.isGroupExpanded(groupPosition);
    }

    @Override
    public void onAddMore() {
        TKSearchContainerActivity.start(activity, 1);
    }

    /**
     * Moves the forum to index 0 of the shared list, refreshes and re-expands every group, then
     * renumbers and saves the order. Example: with one header, position 3 removes index 2 before
     * inserting at 0.
     */
    @Override
    public void moveToTop(TapatalkForum forum, int groupPosition, View view) {
        groupPosition -= followingAdapter.getHeaderCount();
        followingAdapter.getForums().remove(groupPosition);
        followingAdapter.getForums().add(0, forum);

        favForumAdapter.notifyDataSetChanged();
        expandManager.expandAll();
        sortForums();
    }

    /**
     * Same as moveToTop, but the forum is appended after the last item.
     */
    @Override
    public void moveToEnd(TapatalkForum forum, int groupPosition, View view) {
        groupPosition -= followingAdapter.getHeaderCount();
        followingAdapter.getForums().remove(groupPosition);
        followingAdapter.getForums().add(forum);

        favForumAdapter.notifyDataSetChanged();
        expandManager.expandAll();
        sortForums();
    }

    /**
     * Removes the row and its follow, then saves the shortened order.
     */
    @Override
    public void removeForum(ForumListItem forum, int groupPosition, View view) {
        removeItemView(forum, groupPosition, view);
        sortForums();
    }

    @Override
    public void toggleExpand(Object group, int groupPosition, View view) {
        toggleGroup(group, groupPosition);
    }

    /**
     * On an IO thread, gives each item a descending listOrder: the first gets the list size, the
     * last gets 1. With three items they become 3, 2 and 1. Only changed forums are saved locally.
     * The whole order is then sent to the server and a sort-changed event is posted. The emitted
     * list is sent again in the subscriber, which is bound to the activity lifecycle.
     */
    private void sortForums() {
        Observable.create(new Action1<Emitter<List<ForumListItem>>>() {
            @Override
            public void call(Emitter<List<ForumListItem>> listEmitter) {
                int max_order = followingAdapter.getForums().size();
                ForumManager forumManager = new ForumManager();
                for (int i = 0; i < followingAdapter.getForums().size(); i++) {
                    long orderId = followingAdapter.getForums().get(i).getListOrder();
                    if (orderId != max_order - i) {
                        followingAdapter.getForums().get(i).setListOrder(max_order - i);
                        if (followingAdapter.getForums().get(i) instanceof TapatalkForum) {
                            forumManager.saveIfFavorite(activity, (TapatalkForum)followingAdapter.getForums().get(i));
                        }
                    }
                }

                new ForumOrderUpdater(activity).updateForumOrder(followingAdapter.getForums());

                StringHelper.postEvent("com.tapatalk.kontrolkalemicomforum|_update_groups_card_sort_type");

                listEmitter.onNext(followingAdapter.getForums());
                listEmitter.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io()).compose(activity.bindToLifecycle()).subscribe(new Action1<List<ForumListItem>>() {
            @Override
            public void call(List<ForumListItem> forumListItems) {
                new ForumOrderUpdater(activity).updateForumOrder(forumListItems);
            }
        });
    }

    /**
     * Flag 16 picks the header item; any other flag uses the group at the position. Null items and
     * locally created forums get no menu and return false. Errors while showing the dialog are
     * ignored.
     */
    boolean openItemMenu(View view, int groupPosition, int flags) {
        Object item;
        if(flags == 16){
            item = "header_edit";
        } else {
            item = favForumAdapter.getGroup(groupPosition);
        }
        if (item == null) {
            return false;
        }
        if (item instanceof TapatalkForum && ((TapatalkForum) item).isLocalCreatedForum()) {
            return false;
        }

        try {
            ForumMenuDialog dialog = ForumMenuDialog.newInstance(activity, item, groupPosition, this, view);
            dialog.show(getFragmentManager(), "dialog");
        } catch (Exception e) {}
        return true;
    }

    /**
     * Ends a drag move in progress by passing -1 to finishMove, and returns true only when a move
     * was active, so the caller can treat that as handled.
     */
    public boolean collapseAll() {
        if (this.favForumAdapter != null) {
            if (this.favForumAdapter.isMoving()) {
                favForumAdapter.finishMove(-1);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing once onDestroyView has cleared the view.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void trackView() {
        TapatalkTracker.getInstance().trackEvent("Viewed Following View");
    }

    /**
     * Sends the order as FavForumAdapter currently holds it, without renumbering listOrder first.
     */
    public void persistCurrentOrder() {
        ArrayList<ForumListItem> apiOrder = favForumAdapter.getForums();
        new ForumOrderUpdater(activity).updateForumOrder(apiOrder);
    }

    /**
     * Asks MuteManager to mute the given topic id in the forum.
     */
    final void muteTopicInForum(TapatalkForum forum, String topicId) {
        Topic topic = new Topic();
        topic.setId(topicId);
        new MuteManager(activity).muteTopic(forum, topicId);
    }

    /**
     * A null forum returns early. Otherwise the subscription is changed through
     * SubforumSubscriptionManager, whose callback ignores the result, and the row is removed from
     * the list. When both indexes are found, only that child row and its group are updated;
     * otherwise the whole list is refreshed. Exceptions while updating the list are ignored.
     */
    void unsubscribeSubforum(TapatalkForum tapatalkForum, Subforum subforum) {
        if (tapatalkForum == null)
            return;
        SubforumSubscriptionManager subscriptionManager = new SubforumSubscriptionManager(activity);
        subscriptionManager.removeSubscribedForum(tapatalkForum, subforum);
        subscriptionManager.subscribeForumWithCallback(tapatalkForum, subforum, new SubforumSubscriptionManager.SubscribeCallback() {
            @Override
            public void onResult(boolean isSuccess) {
            }
        });

        try {
            int subforumIndex = followingAdapter.removeSubforum(tapatalkForum, subforum);
            int forumIndex = followingAdapter.indexOfForum(tapatalkForum);
            if (forumIndex != -1 && subforumIndex != -1) {
                expandManager.notifyChildItemRemoved(forumIndex, subforumIndex);
                expandManager.notifyChildrenOfGroupItemChanged(forumIndex);
            } else {
                favForumAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows an error message with a single button that only closes the dialog; any failure to show
     * it is ignored.
     */
    private void showUnsubscribeError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.following_unsubscribe_error_messge));
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

}
