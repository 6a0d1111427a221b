/*
 * Live user search page. Each query from ForumSearchListActivity arrives in onQueryChanged, which
 * cancels the running search and then shows a hint for an empty query or starts a new search. A
 * search uses the member list API when the forum supports it and the PM user search otherwise.
 * Each successful result goes through FollowCheckAction to add follow data before its users are
 * appended to a ForumUserAdapter. searchReady is set only at the end of onActivityCreated, so
 * queries that arrive earlier, or when no forum status is found, are ignored.
 */
package com.syledor.tapatalkpro.forum.search;

import android.os.Bundle;

import app.base.ForumToolbarActivity;
import app.base.RecyclerFragment;

import com.syledor.tapatalkpro.action.forumpm.ForumPmAction;
import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.callback.MemberListRepository;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.directory.feed.FeedHeader;
import com.syledor.tapatalkpro.forum.home.people.ForumUserAdapter;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProfilePostsFragment extends RecyclerFragment implements ForumSearchListActivity.SearchQueryListener {

    private ForumUserAdapter peopleAdapter;
    ForumStatus forumStatus;
    private ForumPmAction forumPmAction;
    private MemberListRepository memberListApi;
    /**
     * Stays false until onActivityCreated has built the adapter and the APIs, so onQueryChanged
     * never uses them before they exist.
     */
    private boolean searchReady;
    /**
     * Holds the running search so a newer query can unsubscribe it, which keeps late results from
     * an old query out of the adapter.
     */
    private Subscription searchSubscription;

    @Override
    public void onEvent(EventMessage eventMessage) {
        if (eventMessage == null)return;
        // A follow change elsewhere redraws all rows so their follow state is bound again.
        if ("com.tapatalk.kontrolkalemicomforum|update_follow_user".equals(eventMessage.getAction())) {
            if(peopleAdapter!=null){
                peopleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the forum profile by the user's forum id and name, without the profile header.
     */
    void openUserProfile(UserBean user) {
        OpenForumProfileBuilder builder = new OpenForumProfileBuilder(activity, forumStatus.getId());
        builder.setUserId(String.valueOf(user.getFuid()));
        builder.setUserName(user.getForumUsername());
        builder.setShowHeader(false);
        builder.launch();
    }

    @Override
    public void onQueryChanged(String newQuery) {
        if (!searchReady) return;
        // Cancelling first means only the latest query's results reach the list.
        if (searchSubscription != null) searchSubscription.unsubscribe();
        // An empty query sends no request: it clears the rows and shows the search hint again.
        if (StringUtils.isEmpty(newQuery))  {
            peopleAdapter.clearUsers();
            showNoData(activity.getString(R.string.search_a_user),
                    R.drawable.empty_icon_people);
        } else {
            // Both sources ask for page 1 with up to 50 users.
            searchSubscription = (forumStatus.isSupportGetMemberList()
                    ? memberListApi.searchMembers(1, 50, newQuery)
                    : forumPmAction.searchUsers(newQuery, 1, 50))
                    .flatMap(new Func1<Object, Observable<?>>() {
                        @Override
                        public Observable<?> call(Object searchResult) {
                            OnlineUsers.OnlineUsersResult result = (OnlineUsers.OnlineUsersResult) searchResult;
                            // Failed results skip the follow check and go straight to the
                            // subscriber, which reports the error.
                            if (!result.success) return Observable.just(result);
                            List<UserBean> users = result.users;
                            // comma-separated "forumId-userId" pairs for the follow status check
                            StringBuilder uidList = new StringBuilder();
                            for (int i = 0; i < users.size(); i++) {
                                // For forum id 12 and users 5 and 9 this builds "12-5,12-9,", and
                                // the trailing comma is cut below.
                                uidList.append(forumStatus.getForumId()).append("-").append(users.get(i).getFuid()).append(",");
                            }
                            int length;
                            // An empty user list leaves the builder empty, so nothing is deleted.
                            if ((length = uidList.length()) > 0) uidList.deleteCharAt(length - 1);
                            // The BUFFER mode keeps the single emitted result until downstream
                            // asks for it.
                            return Observable.create(new FollowCheckAction(ProfilePostsFragment.this, uidList, users, result), Emitter.BackpressureMode.BUFFER);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            peopleAdapter.clearUsers();
                            showLoading();
                            hideNoData();
                        }
                    })
                    .compose(activity.bindToLifecycle())
                    .subscribe(new Subscriber<Object>() {
                // Set when a result reports failure, so onCompleted keeps the error message from
                // onNext instead of replacing it.
                private boolean failed;

                @Override
                public void onCompleted() {
                    hideLoading();
                    if (failed) return;
                    // Otherwise whether the adapter got any users decides between the
                    // no-permission message and a plain list.
                    if (!peopleAdapter.hasUsers()) {
                        showNoData(activity.getString(R.string.no_permission_search),
                            R.drawable.empty_search);
                    } else {
                        hideNoData();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    // Errors use the same fallback as completion: rows already shown are kept, and
                    // with none the no-permission message is shown.
                    if (!peopleAdapter.hasUsers()) {
                        showNoData(activity.getString(R.string.no_permission_search),
                            R.drawable.empty_search);
                    } else {
                        hideNoData();
                    }
                }

                @Override
                public void onNext(Object o) {
                    OnlineUsers.OnlineUsersResult result = (OnlineUsers.OnlineUsersResult) o;
                    // Users are appended, not swapped in, because doOnSubscribe has already
                    // cleared the old rows.
                    if (result.success) {
                        peopleAdapter.appendUsers(result.users);
                    } else {
                        failed = true;
                        showNoData(result.errorMessage,
                                R.drawable.empty_search);
                        // The failure reason and message are also handed to the feed error
                        // handler, together with the forum status.
                        FeedActions.handleErrorStatus(new FeedHeader("forum_msg_to_user",
                                result.reason, result.errorMessage), activity, forumStatus);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof ForumToolbarActivity) {
            forumStatus = ((ForumToolbarActivity) activity).getStatus();
        }
        // Without a forum status nothing is built and searchReady stays false, so the page ignores
        // every query.
        if (forumStatus == null) return;
        forumPmAction = new ForumPmAction(forumStatus, activity);
        memberListApi = new MemberListRepository(activity, forumStatus);
        peopleAdapter = new ForumUserAdapter(activity,forumStatus.getCurrentUserName(),forumStatus.getId(),forumStatus.getUserId());
        peopleAdapter.setMode(2);
        recyclerView.setLayoutManager(new CustomizeLinearLayoutManager(activity));
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setAdapter(peopleAdapter);
        peopleAdapter.setListener(new PeopleActionCallback(this));
        setRefreshEnabled(false);

        hideLoading();
        // The page opens on the search hint rather than a loader, because nothing is searched
        // until a query arrives.
        showSearchHint();
        // This is set last, once every collaborator that onQueryChanged uses exists.
        searchReady = true;
    }
    private void showSearchHint(){
        showNoData(activity.getString(R.string.search_a_user),
                R.drawable.empty_icon_people);
    }
}
