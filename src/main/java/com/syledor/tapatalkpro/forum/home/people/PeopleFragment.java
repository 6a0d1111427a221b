/*
 * Shows a paged list of forum members (type 0) or inactive users (type 1) in a RecyclerView.
 * onActivityCreated reads the arguments and builds the loaders, adapter and listeners. loadPeople
 * fetches one page of 20, removes duplicates, checks follow status through FollowCheckAction and
 * appends the users on the main thread. The loading flag and page counter are shared with the
 * load-more listener and the event handler, and the two moderator callbacks cache the forum
 * cookies before retrying a request.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.os.Bundle;

import app.base.ForumToolbarActivity;
import app.base.LazyRecyclerFragment;
import app.dialog.ForumDialogs;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.callback.MemberListRepository;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumCookiesCache;
import com.syledor.tapatalkpro.forum.moderator.group.ModeratorActionCallback;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.LinkedHashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PeopleFragment extends LazyRecyclerFragment {

    /**
     * Zero-based page index; loadPeople advances it after each page arrives, and the member-list
     * event resets it to 0.
     */
    private int page;

    int type;
    ForumStatus forumStatus;

    private OnlineUsers userLoader;
    /**
     * True while a load is running; loadPeople returns at once when it is set, so repeated
     * load-more calls do not overlap.
     */
    private boolean loading;

    MemberListRepository userActionApi;

    ForumUserAdapter adapter;
    boolean hasHeadSpace;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments come from newInstance; missing values default to type 0 and no head space.
        type = bundle.getInt("type", 0);
        hasHeadSpace = bundle.getBoolean("has_head_space", false);

        if (activity instanceof ForumToolbarActivity) {
            forumStatus = ((ForumToolbarActivity)activity).getStatus();
        }

        // Without a forum status the no-permission message shows and setup stops, so no loader or
        // adapter is created.
        if (forumStatus == null) {
            hideLoading();
            showNoPermission();
            return;
        }

        page = 0;
        userLoader = new OnlineUsers(activity, forumStatus);
        userActionApi = new MemberListRepository(activity, forumStatus);

        adapter = new ForumUserAdapter(activity, forumStatus.getCurrentUserName(),
                forumStatus.getId(), forumStatus.getUserId());
        recyclerView.setLayoutManager(new CustomizeLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new PeopleRefreshListener(this));
        recyclerView.addItemDecoration(new TopSpaceDecoration(this));
        // Pull-to-refresh is off; more pages come only from the load-more listener.
        setRefreshEnabled(false);

        // Type 1 puts the adapter in mode 1; any other type uses mode 0.
        adapter.setMode(type == 1 ? 1 : 0);
        adapter.setListener(new PeopleItemListener(this));

        inflateNoData();
    }

    @Override
    public void loadData() {
        loadPeople();
    }

    @Override
    public void onEvent(EventMessage message) {
        if (message == null) {
            return;
        }
        // A follow change only redraws the member list (type 0). A member-list update clears the
        // users and reloads from page 0, and the loading guard skips that reload if a load is
        // already running.
        if ("com.tapatalk.kontrolkalemicomforum|update_follow_user".equals(message.getEventName()) && adapter != null) {
            if (type == 0) {
                adapter.notifyDataSetChanged();
            }
        }
        if ("com.tapatalk.kontrolkalemicomforum|update_member_list".equals(message.getEventName())) {
            showLoading();
            adapter.clearUsers();
            page = 0;
            loadPeople();
        }
    }

    final void loadPeople() {
        if (loading) {
            return;
        }
        loading = true;

        // Requests an inclusive range of 20 rows: page 2 gives start 40 and end 59.
        int start = page * 20;
        int end = (start + 20) - 1;
        Observable<OnlineUsers.OnlineUsersResult> loader;
        if (type == 0) {
            // Forums without the member-list call fall back to the online-users loader, which
            // already produces an OnlineUsersResult.
            if (!forumStatus.isSupportGetMemberList()) {
                loader = userLoader.observeOnlineUsersAlt(start, end);
            } else {
                loader = userActionApi.getMemberList(start, end)
                        .map(new Func1<List<UserBean>, OnlineUsers.OnlineUsersResult>() {
                            @Override
                            public OnlineUsers.OnlineUsersResult call(List<UserBean> userBeen) {
                                OnlineUsers.OnlineUsersResult result = new OnlineUsers.OnlineUsersResult();
                                // A null list marks the page as failed, which onNext shows as a
                                // no-data message.
                                result.success = userBeen != null;
                                result.users = userBeen;
                                return result;
                            }
                        });
            }
        } else {
            if (!forumStatus.isSupportGetInactiveUsers()) {
                // Without inactive-user support the stream completes with no item, so onNext and
                // the doOnNext step never run and page stays unchanged.
                loader = Observable.empty();
            } else {
                loader = userActionApi.getInactiveUsers(start, end)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(new Func1<MemberListRepository.MemberResult, Boolean>() {
                            @Override
                            public Boolean call(MemberListRepository.MemberResult result) {
                                if (result.isLoginMod()) {
                                    return true;
                                }
                                // Moderator login is required; retry loading once it succeeds
                                ForumDialogs.loginModDialog(activity, forumStatus,
                                        new RetryModeratorCallback()).show();
                                // Dropped results never reach doOnNext, so page stays the same and
                                // the retry after login asks for the same range.
                                return false;
                            }
                        }).map(new Func1<MemberListRepository.MemberResult, OnlineUsers.OnlineUsersResult>() {
                            @Override
                            public OnlineUsers.OnlineUsersResult call(MemberListRepository.MemberResult memberResult) {
                                List<UserBean> userBeen = (List<UserBean>) memberResult.getValue();
                                OnlineUsers.OnlineUsersResult result = new OnlineUsers.OnlineUsersResult();
                                result.success = userBeen != null;
                                result.users = userBeen;
                                return result;
                            }
                        });
            }
        }

        loader.flatMap(new Func1<OnlineUsers.OnlineUsersResult, Observable<OnlineUsers.OnlineUsersResult>>() {
            @Override
            public Observable<OnlineUsers.OnlineUsersResult> call(final OnlineUsers.OnlineUsersResult usersResult) {
                // users and usersResult.users are the same list, so the deduplication below also
                // changes what the id string and the follow check use.
                final List<UserBean> users = usersResult.users;
                // Remove duplicate users, keeping the first occurrence
                LinkedHashMap<String, UserBean> lhmUser = new LinkedHashMap<>();
                if (StringUtils.isNotEmpty(users)) {
                    for (UserBean user : users) {
                        String key = user.getForumUserDisplayNameOrUserName() + "-" + user.getFuid();
                        // Keys join the display name and fuid, so two entries match only if both
                        // agree; on a repeated key the entry keeps its first position but holds
                        // the later user.
                        lhmUser.put(key, user);
                    }
                    usersResult.users.clear();
                    usersResult.users.addAll(lhmUser.values());
                }

                // Comma-separated "forumId-userId" list used for the follow status check
                final StringBuilder builder = new StringBuilder();
                for (int i = 0; i < users.size(); i++) {
                    builder.append(forumStatus.getForumId()).append("-")
                            .append(users.get(i).getFuid()).append(",");
                }
                if (builder.length() > 0) {
                    // Drops the trailing comma: forum 7 with users 3 and 9 gives "7-3,7-9".
                    builder.deleteCharAt(builder.length() - 1);
                }
                return Observable.create(new FollowCheckAction(PeopleFragment.this, builder,
                        users, usersResult), Emitter.BackpressureMode.BUFFER);
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Action1<OnlineUsers.OnlineUsersResult>() {
            @Override
            public void call(OnlineUsers.OnlineUsersResult onlineUsersResult) {
                // Runs before the subscriber's onNext: it clears the guard, advances to the next
                // page and ends the load-more indicator.
                loading = false;
                page++;
                recyclerView.loadMoreComplete();
            }
        }).compose(activity.<OnlineUsers.OnlineUsersResult>bindToLifecycle())
        .subscribe(new Subscriber<OnlineUsers.OnlineUsersResult>() {
            @Override
            public void onCompleted() {
                loading = false;
                hideLoading();
                // The no-data view is hidden only when the adapter holds users; an empty result
                // leaves it as it was.
                if (adapter.hasUsers()) {
                    hideNoData();
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                hideLoading();
                if (!adapter.hasUsers()) {
                    // An error with no users shown displays the no-permission message; with users
                    // already listed it only hides the no-data view.
                    showNoDataRes(R.string.no_permission_search, R.drawable.empty_icon_people);
                } else {
                    hideNoData();
                }
            }

            @Override
            public void onNext(OnlineUsers.OnlineUsersResult usersResult) {
                hideLoading();
                if (!usersResult.success) {
                    // A failed page shows its error message; otherwise the users are appended
                    // after the current ones.
                    showNoData(usersResult.errorMessage, R.drawable.empty_icon_people);
                } else {
                    adapter.appendUsers(usersResult.users);
                }
            }
        });
    }

    private void showNoPermission() {
        showNoDataRes(R.string.no_permission_search, R.drawable.empty_icon_people);
    }

    /**
     * Runs after a successful moderator login during the inactive-user load. It stores the forum
     * cookies in the cache with the current time and a saveForTime of 1800000, under a key built
     * from the forum URL and user name, and then loads the page again.
     */
    private class RetryModeratorCallback implements ModeratorActionCallback {
        @Override
        public void onActionDone() {
            String url = forumStatus.tapatalkForum.getUrl();
            String cacheKey = CacheManager.getForumCookieKey(activity, url,
                    forumStatus.tapatalkForum.getUserNameOrDisplayName());
            ForumCookiesCache cookiesCache = new ForumCookiesCache();
            cookiesCache.writeTime = System.currentTimeMillis();
            cookiesCache.saveForTime = 1800000;
            cookiesCache.cookies = forumStatus.cookies;
            CacheManager.saveCache(cacheKey, cookiesCache);
            loadPeople();
        }
    }

    /**
     * Repeats an approval after moderator login, with the same cookie caching as
     * RetryModeratorCallback, and passes the stored follow flag to approveUser.
     */
    class ModeratorFollowCallback implements ModeratorActionCallback {
        private UserBean user;
        private boolean follow;

        public ModeratorFollowCallback(UserBean user, boolean follow) {
            this.user = user;
            this.follow = follow;
        }

        @Override
        public void onActionDone() {
            String url = forumStatus.tapatalkForum.getUrl();
            String cacheKey = CacheManager.getForumCookieKey(activity, url,
                    forumStatus.tapatalkForum.getUserNameOrDisplayName());
            ForumCookiesCache cookiesCache = new ForumCookiesCache();
            cookiesCache.writeTime = System.currentTimeMillis();
            cookiesCache.saveForTime = 1800000;
            cookiesCache.cookies = forumStatus.cookies;
            CacheManager.saveCache(cacheKey, cookiesCache);
            userActionApi.approveUser(user.getFuid(), user.getForumUsername(), follow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.<MemberListRepository.MemberResult>bindToLifecycle())
                    .subscribe(new FollowResultAction(PeopleFragment.this, user, follow));
            // Called when the request starts, before its answer arrives.
            adapter.updateUser(user);
        }
    }

    /**
     * Builds the fragment with the arguments that onActivityCreated reads back.
     */
    public static PeopleFragment newInstance(int type, boolean hasHeadSpace) {
        PeopleFragment fragment = new PeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("has_head_space", hasHeadSpace);
        fragment.setArguments(bundle);
        return fragment;
    }
}
