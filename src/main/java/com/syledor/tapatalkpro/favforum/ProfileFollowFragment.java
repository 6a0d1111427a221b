/*
 * Shows the signed-in account's following list as the first tab of the share screen, and starts a
 * chat or a forum private message with a chosen user. A load concatenates a cache source and a
 * network source and takes the first list emitted, so a non-empty cache is used instead of the
 * network. Row taps go through the listener classes back into openChat or checkAndSendPm. Both
 * record the chosen user and forum so onEvent can start a message when a matching login_request
 * event arrives. Starting a message finishes the hosting activity.
 */
package com.syledor.tapatalkpro.favforum;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;

import androidx.core.content.ContextCompat;

import app.base.LazyRecyclerFragment;

import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.TapaTalkToChatBean;
import com.syledor.tapatalkpro.directory.follow.FollowListAdapter;
import com.syledor.tapatalkpro.directory.follow.FollowListType;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.LoadingDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProfileFollowFragment extends LazyRecyclerFragment {

    private FollowListAdapter followAdapter;
    /**
     * Account id of the signed-in session, passed by FollowNetworkFetcher as the owner of the
     * list.
     */
    int currentUserId;
    /**
     * 1-based page for the next network request; forced loads reset it to 1, and it goes up by one
     * after every emitted list.
     */
    int page;
    int pageSize;

    /**
     * Created on the first message check and reused by later ones.
     */
    private LoadingDialog progressDialog;
    private int forumId;
    /**
     * Set by openChat and by checkAndSendPm's result; onEvent reads it together with forumId.
     */
    private UserBean selectedUser;
    private int pmState;

    /**
     * Both sources are built once in onActivityCreated and subscribed again on each load, so they
     * must exist before loadFollowing runs.
     */
    private Observable<List<UserBean>> cachedUsers;
    private Observable<List<UserBean>> remoteUsers;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        followAdapter = new FollowListAdapter(activity);
        followAdapter.setHasMore(true);
        followAdapter.setUseFidCheck(true);
        followAdapter.setListType(FollowListType.AUID_PROFILE_FOLLOWING);
        followAdapter.setListener(new FollowItemClickListener(this));

        CustomizeLinearLayoutManager customizeLinearLayoutManager = new CustomizeLinearLayoutManager(activity);
        recyclerView.setLayoutManager(customizeLinearLayoutManager);
        recyclerView.setAdapter(followAdapter);
        recyclerView.setLoadingListener(new FollowLoadMoreListener(this));


        refreshLayout.setOnRefreshListener(new FollowRefreshListener(this));
        // Pull-to-refresh stays disabled until the first non-empty list arrives in onNext, so an
        // empty screen cannot be pulled.
        refreshLayout.setEnabled(false);
        refreshLayout.setBackgroundColor(ContextCompat.getColor(activity,
                ThemeSettings.isLightTheme(activity) ? R.color.text_white : R.color.black_2c2e));

        // These must be set before the sources are built and before loadIfReady, because the
        // network source reads them when subscribed.
        currentUserId = UserSession.getInstance().getAuid();
        page = 1;
        pageSize = 50;
        // This source is placed first in loadFollowing's concat, so a non-empty cached list is
        // shown without a network call.
        cachedUsers = Observable.create(new CachedFollowLoader(this), Emitter.BackpressureMode.BUFFER);

        remoteUsers = Observable.create(new FollowNetworkFetcher(this), Emitter.BackpressureMode.BUFFER);

        inflateNoData();
        // The pager marks the first tab visible before it is created, so it loads here.
        loadIfReady();
    }

    @Override
    public void onEvent(final EventMessage eventMessage) {
        String type = eventMessage.getEventName();
        switch (type) {
            // Only login_request is handled, and only for the forum recorded by the last chat or
            // message check; events for other forums are ignored.
            case "com.tapatalk.kontrolkalemicomforum|login_request":
                int forumId = eventMessage.getIntValue("forumid");
                if (forumId != this.forumId)
                    return;
                // The manager must already hold this forum's status; if it returns null, nothing
                // happens.
                ForumStatus forumStatus = ForumStatusManager.getInstance().getForumStatus(forumId);
                if (forumStatus != null) {
                    // Forums that support conversations get a conversation composer and the rest a
                    // classic message composer; either way the activity then finishes.
                    if (forumStatus.isSupportConversation()) {
                        TapatalkTracker.getInstance().sendEvent("Forum Profile: : ForumPM");
                        CreateMessageActivity.startConversation(activity, forumStatus.getId(), selectedUser, null);
                    } else {
                        TapatalkTracker.getInstance().sendEvent("Forum Profile: : ForumPM");
                        CreateMessageActivity.startMessage(activity, forumStatus.getId(), selectedUser, null);
                    }
                    activity.finish();
                }
                break;
        }
    }

    /**
     * Looks up the forum and then its status as one chain. The local forum record is used first,
     * with a remote forum load as fallback. The status is then fetched on the io scheduler, and
     * the result is acted on on the main thread. The progress dialog shows on subscribe and closes
     * on completion or error.
     */
    void checkAndSendPm(final UserBean user) {
        Observable.create(new Action1<Emitter<TapatalkForum>>() {
            @Override
            public void call(Emitter<TapatalkForum> tapatalkForumEmitter) {
                // A miss in the local repository falls back to ForumLoader, whose callback feeds
                // the same emitter.
                TapatalkForum tapatalkForum = ForumRepository.loadForum(user.getFid());
                if (tapatalkForum != null) {
                    tapatalkForumEmitter.onNext(tapatalkForum);
                    tapatalkForumEmitter.onCompleted();
                } else {
                    // Here this refers to the anonymous Action1, not to the fragment.
                    new ForumLoader(activity).loadForums(String.valueOf(user.getFid()),
                            new ForumInfoCallback(this, tapatalkForumEmitter));
                }
            }
        }, Emitter.BackpressureMode.BUFFER).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // The dialog is built on the first call only and shown again on later calls.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(activity);
                }
                progressDialog.show();
            }
        }).observeOn(Schedulers.io())
                .flatMap(new Func1<TapatalkForum, Observable<ForumStatus>>() {
                    @Override
                    public Observable<ForumStatus> call(TapatalkForum tapatalkForum) {
                        // This runs after observeOn(io), so the status fetch stays off the main
                        // thread.
                        return ForumStatusManager.getInstance().fetchForumStatus(activity, tapatalkForum);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).compose(activity.<ForumStatus>bindToLifecycle())
                .subscribe(new Subscriber<ForumStatus>() {
                    @Override
                    public void onCompleted() {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // A TkRxException shows its own message; any other failure shows a generic
                        // network error.
                        if (e instanceof TkRxException) {
                            StringUtils.showToastMessage(activity, ((TkRxException) e).getMsg());
                            return;
                        }
                        StringUtils.showToast(activity, R.string.ob_silent_register_network_err_tip);
                    }

                    @Override
                    public void onNext(final ForumStatus forumStatus) {
                        if (forumStatus != null) {
                            // Three outcomes: not logged in offers login or cancel; logged in with
                            // permission opens a composer and finishes; logged in without
                            // permission explains and stays.
                            if (!forumStatus.isLogin()) {
                                if (!activity.isFinishing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(getString(R.string.login_pm));
                                    builder.setPositiveButton(getString(R.string.onboarding_login),
                                            new FollowLoginDialogListener(ProfileFollowFragment.this, forumStatus));
                                    builder.setNegativeButton(getString(R.string.cancel),
                                            new CancelDialogListener(ProfileFollowFragment.this));
                                    AlertDialog dialog = builder.create();
                                    // The no-title feature is requested after create but before
                                    // show, when the dialog's content is not yet set.
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.show();
                                }
                            } else if (forumStatus.isCanSendPm()) {
                                // Forums that support conversations use the conversation flow, and
                                // the rest use classic private messages.
                                if (forumStatus.isSupportConversation())
                                    androidx.core.app.AppHelpers.startConversation(activity, user, forumStatus);
                                else
                                    androidx.core.app.AppHelpers.startPrivateMessage(activity, forumStatus, user);
                                activity.finish();
                            } else {
                                if (!activity.isFinishing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(getString(R.string.no_permission_pm));
                                    builder.setPositiveButton(getResources()
                                                    .getString(R.string.dlg_positive_button),
                                            new PermissionDialogListener(ProfileFollowFragment.this));
                                    AlertDialog dialog = builder.create();
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.show();
                                }
                            }
                            // Recorded in every non-null branch, including the login prompt, so a
                            // later login_request event for this forum can start the message.
                            selectedUser = user;
                            forumId = forumStatus.getId();
                            pmState = 1;
                        } else {
                            StringUtils.showToast(activity, R.string.ob_silent_register_network_err_tip);
                        }
                    }
                });
    }

    /**
     * Opens a chat room built from the user's avatar, display name, username and account id. It
     * then records the user and forum id that onEvent compares against.
     */
    void openChat(UserBean user) {
        TapaTalkToChatBean bean = new TapaTalkToChatBean(false, user.getForumAvatarUrl(), user.getForumUserDisplayNameOrUserName(), user.getTapaUsername(), String.valueOf(user.getAuid()), false);
        ChatManager.getInstance().openChatRoom(activity, bean);
        this.selectedUser = user;
        this.forumId = user.getFid();
    }

    /**
     * Loads one page. concat subscribes to the cache source first and to the network source only
     * if the cache completes empty; first() takes the first list and unsubscribes. Example: on
     * pull-to-refresh, page becomes 1, the first list replaces the adapter's items, and page
     * becomes 2.
     */
    final void loadFollowing(boolean force) {
        if (force) {
            // pull to refresh
            page = 1;
        }
        // If neither source emits, first() signals an error, and onError then shows the same empty
        // state as an empty result.
        Observable.concat(cachedUsers, remoteUsers).first().map(new Func1<List<UserBean>, ArrayList<UserBean>>() {
            @Override
            public ArrayList<UserBean> call(List<UserBean> userBeanList) {
                // Copies into a new ArrayList, so the subscriber always gets a non-null list,
                // which is empty when the source sent null.
                final ArrayList<UserBean> userBeenList = new ArrayList<>();
                if (userBeanList != null)
                    userBeenList.addAll(userBeanList);
                return userBeenList;
            }
        }).subscribe(new Subscriber<ArrayList<UserBean>>() {
            @Override
            public void onCompleted() {
                // loadMoreComplete is not called here; onNext already called it for the emitted
                // list.
                refreshLayout.setRefreshing(false);
                hideLoading();
                // The empty state appears only when the adapter holds no items and the fragment is
                // resumed.
                if (StringUtils.isEmpty(followAdapter.getItems()) && isResumed()) {
                    showNoData(getString(R.string.search_directory_result), R.drawable.empty_search);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Resets the load-more footer and the refresh spinner, so another attempt can be
                // made after a failure.
                recyclerView.loadMoreComplete();
                refreshLayout.setRefreshing(false);
                hideLoading();
                if (StringUtils.isEmpty(followAdapter.getItems()) && isResumed()) {
                    showNoData(getString(R.string.search_directory_result), R.drawable.empty_search);
                }
            }

            @Override
            public void onNext(ArrayList<UserBean> users) {
                recyclerView.loadMoreComplete();
                if (!StringUtils.isEmpty(users)) {
                    refreshLayout.setEnabled(true);
                    // Page 1 replaces the adapter's list; later pages append to it.
                    if (page == 1) {
                        followAdapter.setUsers(users, false);
                    } else {
                        followAdapter.addUsers(users, false);
                    }
                }
                // Incremented even when the list is empty, so the next load asks for the following
                // page.
                page++;
            }
        });
    }

    @Override
    public void loadData() {
        // Lazy-load entry point from the base fragment; it runs a normal, non-forced load.
        loadFollowing(false);
    }
}
