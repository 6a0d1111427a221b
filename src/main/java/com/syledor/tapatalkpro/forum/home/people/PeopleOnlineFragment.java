/*
 * Shows a forum's currently online users in a paged, pull-to-refresh list. onCreateView caches the
 * views, and onActivityCreated builds the adapter and starts the first fetchPage only when the
 * viewer may see the list: signed-in users need canWhoOnline, guests need isGuestWhosOnline.
 * fetchPage asks OnlineUsers for a page of ids. PeopleFetchCallback stores them in users and calls
 * showLocalPage, which passes the whole list or a 20-id slice to UserInfoLoader.
 * PeopleLoadCallback then hands the resolved users to the adapter. The fields page, loading,
 * noMoreData and loginListing are shared between scrolling, refresh and both callbacks, so they
 * must be reset together.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.activity.directory.ics.BaseDirectoryFragment;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.MarkAllReadHelper;
import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.UserInfoLoader;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tools.BarChangeListener;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Item clicks open profiles, and bar changes reapply the action bar title and home settings.
 */
public class PeopleOnlineFragment extends BaseDirectoryFragment
        implements AdapterView.OnItemClickListener, BarChangeListener {

    /**
     * Set by newInstance, saved under "forumstatus" in onSaveInstanceState, and restored in
     * onActivityCreated.
     */
    private ForumStatus forumStatus;
    private BaseActivity hostActivity;
    private androidx.appcompat.app.ActionBar actionBar;
    private MarkAllReadHelper markAllReadHelper;
    /**
     * One-based page number. checkLoadMore increments it, an empty appended result decrements it,
     * and refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Used both as the request size and as the slice size in showLocalPage, which also hardcodes
     * 20 for the slice end.
     */
    private int pageSize = 20;

    /**
     * Set by fetchPage and cleared by the callbacks; while true, checkLoadMore and refresh do
     * nothing.
     */
    private boolean loading = false;
    /**
     * Set when the first page is shorter than pageSize or when any fetch returns nothing; it stops
     * further scroll loads until refresh.
     */
    private boolean noMoreData = false;
    private View loadingFooter;

    /**
     * Raw result of the latest OnlineUsers call; each fetch replaces it, and showLocalPage slices
     * it by page.
     */
    private ArrayList users = new ArrayList();

    /**
     * Accumulates every user resolved by PeopleLoadCallback and is cleared by refresh.
     */
    private List<UserBean> loadedUsers = new ArrayList<>();
    private List<UserBean> pendingUsers = new ArrayList<>();
    /**
     * Becomes true after the first resolved batch; on forums without advanced online users, later
     * fetchPage calls then re-slice users instead of calling the server.
     */
    public boolean loginListing = false;
    /**
     * Taken from the first page's totalMember and passed to the adapter with each setData.
     */
    private int totalCount = 0;
    /**
     * Only when true, and loginListing is false, does a first-page fetch add the loading footer.
     */
    public boolean footerEnabled = false;
    /**
     * Ensures the loading placeholder row is added to the adapter once.
     */
    private boolean loadingShown = false;
    public PeopleAdapter peopleAdapter;
    private View rootView, progressView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    /**
     * Copied from forumStatus in onActivityCreated; it gates fetching for signed-in users in
     * onActivityCreated, refresh and the scroll listener.
     */
    private boolean canWhoOnline = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = (BaseActivity) getActivity();
        if (savedInstanceState != null) {
            forumStatus = (ForumStatus) savedInstanceState.getSerializable("forumstatus");
        }
        swipeRefreshLayout.setColorSchemeResources(ThemeUtil.getRefreshColors());
        canWhoOnline = forumStatus.isCanWhoOnline();
        loadingFooter = new TapaTalkLoading(hostActivity);
        peopleAdapter = new PeopleAdapter(hostActivity, forumStatus, this, canWhoOnline);

        // Adds a placeholder row of view type 2 so the list shows loading until data arrives.
        if (!loadingShown) {
            progressView.setVisibility(View.VISIBLE);
            peopleAdapter.addItem(2, "view_loading_view");
            loadingShown = true;
        }
        listView.setAdapter(peopleAdapter);
        setupScrollListener();
        // Same visibility rule as the scroll listener; when it fails, the spinner is hidden and
        // the adapter emptied instead of fetching.
        if (forumStatus.isLogin() ? canWhoOnline : forumStatus.isGuestWhosOnline()) {
            fetchPage(false);
        } else {
            progressView.setVisibility(View.GONE);
            peopleAdapter.clearItems();
        }
        updateActionBar();
        listView.setOnItemClickListener(this);

        // Pull-to-refresh goes through the same refresh path as menu item 1001.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Only inflates and caches views; onActivityCreated runs afterwards and depends on these
     * fields being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ics_peopleonline_layout, container, false);
        progressView = rootView.findViewById(R.id.progress);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) rootView.findViewById(R.id.lv_listview);
        return rootView;
    }

    /**
     * Called from onActivityCreated, onBarChanged and onHiddenChanged; does nothing when the host
     * has no support action bar.
     */
    private void updateActionBar() {
        actionBar = hostActivity.getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(
                getResources().getString(R.string.whosonline));
    }


    /**
     * Removes the loading footer if any footer is present; exceptions are printed and not
     * rethrown.
     */
    private void removeFooter() {
        try {
            if (listView.getFooterViewsCount() > 0)
                listView.removeFooterView(loadingFooter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * forumStatus is assigned directly rather than through arguments, so it survives recreation
     * only through onSaveInstanceState.
     */
    public static PeopleOnlineFragment newInstance(ForumStatus fs) {
        PeopleOnlineFragment peopleOnlineFragment = new PeopleOnlineFragment();
        peopleOnlineFragment.forumStatus = fs;
        return peopleOnlineFragment;
    }

    /**
     * Results come back through PeopleLoadCallback's onLoaded, onLoadedPage or onError.
     */
    private void loadUsers(ArrayList loadedFuids) {
        UserInfoLoader loader = new UserInfoLoader(hostActivity, forumStatus);
        loader.fetchUserInfo(loadedFuids, new PeopleLoadCallback(hostActivity, this));
    }

    /**
     * Use OnlineUsers API to fetch a page
     */
    private void fetchPage(boolean isMore) {
        // Does nothing before onActivityCreated has set hostActivity, or without a forumStatus.
        if (hostActivity == null || forumStatus == null)
            return;
        // Set before either branch; the local branch clears it through showLocalPage's loader
        // callback.
        loading = true;

        // Once a page has been resolved on a non-advanced forum, the ids for the new page are
        // already in users. For example, after scrolling to page 2, showLocalPage resolves indices
        // 20 to 39 without another server call.
        if (loginListing) {
            if (!forumStatus.isAdvancedOnlineUsers()) {
                try {
                    if (listView.getFooterViewsCount() > 0)
                        listView.removeFooterView(loadingFooter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showLocalPage();
                return;
            }
        }

        try {
            // Only first-page fetches add the footer here; for appended pages, checkLoadMore adds
            // it after calling this method.
            if (footerEnabled && !loginListing) {
                if (!isMore) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(loadingFooter);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OnlineUsers peopleApi = new OnlineUsers(hostActivity, forumStatus);
        // isMore becomes the callback's append flag.
        peopleApi.loadOnlineUsers(page, pageSize, new PeopleFetchCallback(hostActivity, this, isMore));
    }

    /**
     * Holds weak references so a pending request does not keep the activity or fragment alive; it
     * returns silently if either has been collected.
     */
    public static class PeopleFetchCallback implements OnlineUsers.OnlineUsersCallback {
        private WeakReference<Activity> activityRef;
        private WeakReference<PeopleOnlineFragment> fragmentRef;
        private boolean append;

        public PeopleFetchCallback(Activity activity, PeopleOnlineFragment fragment, boolean append) {
            this.activityRef = new WeakReference<>(activity);
            this.fragmentRef = new WeakReference<>(fragment);
            this.append = append;
        }

        public void onResult(boolean success, String errorMessage, int totalMember, List<UserBean> result) {
            if (activityRef == null || activityRef.get() == null)
                return;
            if (fragmentRef == null || fragmentRef.get() == null)
                return;
            final PeopleOnlineFragment fragment = fragmentRef.get();
            final Activity activity = activityRef.get();
            // The refresh spinner stops on both success and failure.
            if (fragment.swipeRefreshLayout != null)
                fragment.swipeRefreshLayout.setRefreshing(false);
            // Only a first-page result sets totalCount and checks for a short page; for example,
            // 12 users against a pageSize of 20 sets noMoreData.
            if (result != null && result.size() > 0) {
                if (!append) {
                    fragment.totalCount = totalMember;
                    if (result.size() < fragment.pageSize) {
                        fragment.noMoreData = true;
                    }
                }

                // Replaces rather than appends, so showLocalPage always slices the latest
                // response.
                fragment.users = (ArrayList) result;
                fragment.showLocalPage();
            } else {
                // A null or empty result counts as failure; a toast is shown only when the server
                // gave a message.
                if (!StringUtils.isEmpty((CharSequence) errorMessage)) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT)
                            .show();
                }
                fragment.loading = false;
                // An empty appended page undoes checkLoadMore's increment, so page matches the
                // last page loaded, and stops further scroll loads.
                if (append) {
                    fragment.removeFooter();
                    fragment.peopleAdapter.notifyDataSetChanged();
                    fragment.noMoreData = true;
                    fragment.page--;
                } else {
                    fragment.noMoreData = true;
                    fragment.progressView.setVisibility(View.GONE);
                    fragment.peopleAdapter.setData(new ArrayList<UserBean>(), fragment.page == 1, fragment.totalCount);
                }
            }
        }
    }

    /***
     * check if we need to load more,
     *
     * @param firstSeen number of items up to and including the last visible one.
     * @param visible   total number of items in the list.
     */
    private void checkLoadMore(int firstSeen, int visible) {
        // firstSeen is the index after the last visible row, so it equals the total once the end
        // is visible. For example, first 10 plus 10 visible against a total of 20 loads page 2.
        // The page is incremented before fetchPage so the request uses the new number.
        if (firstSeen == visible && !loading && !noMoreData) {
            ++page;
            fetchPage(true);
            // fetchPage skips adding the footer for appended pages, so it is added here.
            if (listView.getFooterViewsCount() == 0) {
                try {
                    listView.addFooterView(loadingFooter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLocalPage() {
        int pages;
        // Page count is size divided by pageSize, rounded up, with a minimum of 1. For example, 45
        // ids give 2 remainder 5, so 3 pages, and 7 ids give 1 page.
        int size = users.size();
        int mod = size % pageSize;
        pages = size / pageSize;
        if (pages < 1) {
            pages = 1;
        } else if (mod > 0) {
            pages++;
        }
        // Advanced forums, or a list that fits one page, resolve all ids at once. Otherwise only
        // indices from (page-1)*pageSize up to 20 more are resolved, clipped to the list size. For
        // example, page 1 resolves ids 0 to 19.
        if (forumStatus.isAdvancedOnlineUsers() || pages == 1) {
            loadUsers(users);
        } else {
            // The slice end is clipped to the list size. For example, page 3 of 45 ids covers
            // indices 40 to 44, and a start past the end yields an empty slice.
            int start = (page - 1) * pageSize;
            int end = start + 20;
            ArrayList loadedFuids = new ArrayList();
            if (users.size() <= end) {
                end = users.size();
            }
            for (int i = start; i < end; i++) {
                loadedFuids.add(users.get(i));
            }
            loadUsers(loadedFuids);
        }
    }

    @Override
    public void onBarChanged(BaseActivity activity) {
        updateActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden)
            updateActionBar();
    }

    /**
     * View type 1 rows open the forum profile of that user. View type 4 rows are ignored when auid
     * is 0 and otherwise go to StringUtils.onAccountUserClick. Other row types, such as the
     * loading row, do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItemViewType(position) == 1) {
            UserBean user = (UserBean) parent.getAdapter().getItem(position);
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAvatarUrl(user.getForumAvatarUrl());
            userInfo.setUsername(user.getForumUsername());
            userInfo.setUserid(String.valueOf(user.getFuid()));
            OpenForumProfileBuilder builder = new OpenForumProfileBuilder(hostActivity, forumStatus.tapatalkForum.getId());
            builder.setUserName(userInfo.getUsername());
            builder.setUserId(userInfo.getUserid());
            builder.setTapatalkForum(forumStatus.tapatalkForum);
            builder.open();
        } else if (parent.getAdapter().getItemViewType(position) == 4) {
            UserBean user = (UserBean) parent.getAdapter().getItem(position);
            if (user.getAuid() == 0) return;
            StringUtils.onAccountUserClick();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 7005 asks for confirmation, then marks the whole forum read, clears new-post state
        // in forumStatus and redraws the rows.
        if (item.getItemId() == 7005) {

            DialogInterface.OnClickListener dialogclick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    markAllReadHelper = new MarkAllReadHelper(forumStatus, hostActivity);
                    markAllReadHelper.markAllAsReadNow();
                    forumStatus.cleanNewPost();
                    if (peopleAdapter != null)
                        peopleAdapter.notifyDataSetChanged();
                }
            };
            // Cancel does nothing beyond the dialog's own dismissal.
            DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };


            new AlertDialog.Builder(getActivity()).
                    setMessage(hostActivity.getString(R.string.mark_entireforum_message)).
                    setPositiveButton(hostActivity.getString(R.string.dlg_positive_button),
                            dialogclick).
                    setNegativeButton(hostActivity.getString(R.string.cancel), cancelClick)
                    .create().show();
            return true;
        } else if (item.getItemId() == 1001) {
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(true);
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu groups are only removed while attached to a host activity.
        if (hostActivity == null)
            return;
        menu.removeGroup(0);
        menu.removeGroup(1);
        menu.removeGroup(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows so changes made elsewhere while paused, such as read state, appear.
        if (peopleAdapter != null)
            peopleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onActivityCreated, since newInstance does not use fragment arguments.
        outState.putSerializable("forumstatus", forumStatus);
        super.onSaveInstanceState(outState);
    }

    /**
     * Weak references let a pending user-info request finish after the screen is gone without
     * touching it.
     */
    public static class PeopleLoadCallback implements UserInfoLoader.Callback {

        private WeakReference<Activity> activityRef;
        private WeakReference<PeopleOnlineFragment> fragmentRef;

        public PeopleLoadCallback(Activity activity, PeopleOnlineFragment fragment) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.fragmentRef = new WeakReference<PeopleOnlineFragment>(fragment);
        }

        /**
         * Returns nothing, so it cannot stop its caller; each callback null-checks the fragment
         * itself right after.
         */
        public void checkActivityAlive() {
            // Check before using weak references
            if (activityRef == null || activityRef.get() == null)
                return;
            if (fragmentRef == null || fragmentRef.get() == null)
                return;
        }

        @Override
        public void onLoaded(List<UserBean> result) {

            checkActivityAlive();
            final PeopleOnlineFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            // Keeps a running list of every resolved user across pages.
            for (int i = 0; i < result.size(); i++)
                fragment.loadedUsers.add(result.get(i));

            fragment.loading = false;
            // From now on, fetchPage on non-advanced forums re-slices users locally.
            fragment.loginListing = true;
            fragment.removeFooter();
            fragment.progressView.setVisibility(View.GONE);

            // The adapter receives only this batch, plus whether this is page 1 and the total
            // count.
            fragment.peopleAdapter.setData(result, fragment.page == 1, fragment.totalCount);
        }

        @Override
        public void onLoadedPage(List<UserBean> pageUsers, int pageNumber) {
            checkActivityAlive();
            final PeopleOnlineFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            for (int i = 0; i < pageUsers.size(); i++) {
                fragment.loadedUsers.add(pageUsers.get(i));
            }

            fragment.loading = false;
            fragment.loginListing = true;
            fragment.removeFooter();
            fragment.progressView.setVisibility(View.GONE);

            fragment.peopleAdapter.setData(pageUsers, fragment.page == 1, fragment.totalCount);
        }

        @Override
        public void onError(List<UserBean> result) {
            checkActivityAlive();
            final PeopleOnlineFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            fragment.loading = false;
            fragment.removeFooter();
            fragment.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // Ignored while a load is in flight, so the page reset cannot overlap a pending response.
        super.refresh();
        if (loading)
            return;
        if (loadedUsers != null)
            loadedUsers.clear();
        if (pendingUsers != null)
            pendingUsers.clear();
        // Resets paging so the next fetch starts again from the server's first page.
        page = 1;
        noMoreData = false;
        loginListing = false;
        // Signed-in viewers need canWhoOnline and guests need isGuestWhosOnline to fetch;
        // otherwise the spinner is stopped and control falls through to empty the list.
        if (forumStatus.isLogin()) {
            if (canWhoOnline && !loading) {
                fetchPage(false);
                return;
            } else {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                loginListing = true;
            }
        } else {
            if (forumStatus.isGuestWhosOnline()) {
                fetchPage(false);
                return;
            } else {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }
        // Reached only when the viewer may not see the list.
        progressView.setVisibility(View.GONE);
        peopleAdapter.clearItems();
    }

    /**
     * Called from onActivityCreated after the adapter is set, because checkLoadMore relies on the
     * list's item counts.
     */
    public void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Index just past the last visible row, compared against the total item count.
                int visible = firstVisibleItem + visibleItemCount;
                if (forumStatus.isLogin() ? canWhoOnline : forumStatus.isGuestWhosOnline()) {
                    checkLoadMore(visible, totalItemCount);
                }
            }
        });
    }
}
