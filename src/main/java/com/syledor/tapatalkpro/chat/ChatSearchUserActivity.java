/*
 * Lets the user find a forum member and open a chat, private message or invite with them. On
 * create it reads the chat_profile_enabled preference, gets the ForumStatus for the intent's forum
 * id and starts loading stored followed users; loadFollowingUsers fetches followed profiles, then
 * loadCachedUsers keeps cached users who are not followed. While typing, filterLocalUsers matches
 * local lists at once and scheduleSearch debounces a paged remote search whose not-followed hits
 * go into searchResults. refreshAdapter hands five shared lists to the adapter, and isSearching
 * decides whether late results may still change them.
 */
package com.syledor.tapatalkpro.chat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.action.forumpm.SearchUserAction;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.UserCache;
import com.syledor.tapatalkpro.directory.follow.FollowListFetcher;
import com.syledor.tapatalkpro.directory.follow.FollowListType;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.follow.FollowStatusChecker;
import com.syledor.tapatalkpro.follow.InviteHelper;
import com.syledor.tapatalkpro.follow.UserFollowChecker;
import com.syledor.tapatalkpro.util.FollowingUserStore;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatSearchUserActivity extends BaseActivity implements ChatSearchAdapter.ItemClickListener {
    ForumStatus forumStatus;
    ChatSearchAdapter userAdapter;

    private RecyclerView userRecyclerView;
    LinearLayoutManager layoutManager;
    EditText searchEditText;
    String searchQuery;
    int page = 1;
    boolean hasMoreResults = false;
    boolean isSearching = false;
    boolean canLoadMore = true;
    long lastKeystrokeTime = 0, currentKeystrokeTime = 0;
    boolean isQuickTyping = false;
    boolean chatProfileEnabled;
    public Timer searchTimer = new Timer();
    /**
     * followingUsers holds fetched followed profiles and cachedUsersList cached users who are not
     * followed; the filtered, displayed and searchResults lists are what the adapter shows,
     * refilled from these whenever the query changes.
     */
    List<UserBean> followingUsers = new ArrayList<>();
    List<UserBean> searchResults = new ArrayList<>();
    List<UserBean> followingFiltered = new ArrayList<>();
    List<UserBean> cachedUsers = new ArrayList<>();
    List<UserBean> cachedFiltered = new ArrayList<>();
    List<UserBean> cachedUsersList = new ArrayList<>();
    List<UserBean> displayedCached = new ArrayList<>();
    List<UserBean> displayedUsers = new ArrayList<>();
    /**
     * Fuids already placed by local matching for the current query; collectMatchingUsers and
     * remote results skip them, so a user appears once per query.
     */
    private List<Integer> excludedFuids = new ArrayList<>();
    private ImageView searchClearIcon;
    private UserBean selectedUser = null;
    private TapaTalkToChatBean newChatBean;
    private ActionBar actionBar;
    private SearchTextWatcher textWatcher;

    /**
     * Only view states 1, 2, 4 and 6 carry a selectable user; taps on any other state are ignored.
     */
    @Override
    public void onItemClick(View view, Object items, int viewsstate, int position) {
        if ( viewsstate == 2
                || viewsstate == 6
                || viewsstate == 1
                || viewsstate == 4) {
            selectedUser = (UserBean) items;
            if(selectedUser != null) {
                if (selectedUser.isTapaUser()) {
                    // A Tapatalk account with the user's own auid gets a notice instead of a chat.
                    if (selectedUser.getAuid() == UserSession.getInstance().getAuid()) {
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.chat_talk_to_yourself)
                                .setPositiveButton(R.string.post_countdown_ok, new EmptyDialogClickListener(this))
                                .create().show();
                        return;
                    } else {
                        // With chat profiles on, showChatOptions checks follow and block state
                        // before choosing chat or message; otherwise the user picks from a fixed
                        // list handled by ChatSearchDialogListener.
                        if(chatProfileEnabled) {
                            showChatOptions();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.profiles_chat_select));
                            builder.setItems(R.array.profile_chat_pm_list, new ChatSearchDialogListener(this, true));
                            builder.create().show();
                        }

                    }
                } else {
                    // For a forum-only user the invite flag comes from the bean, and when that is
                    // not 1 the cached copy is checked, because inviteUser stores 1 in the cache
                    // after an invite.
                    int isSendEmail = selectedUser.getIsSendInviteEmail();

                    if (isSendEmail != 1) {
                        UserBean temp = UserCache
                                .getInstance(this).findUser(forumStatus.getForumId(), String.valueOf(selectedUser.getFuid()), selectedUser.getForumUsername());
                        if (temp != null) {
                            isSendEmail = temp.getIsSendInviteEmail();
                        }
                    }
                    // Already invited, chat profiles off, or invites unsupported by the forum all
                    // lead to a plain conversation. Example: flag 0 in bean and cache, profiles
                    // on, forum invites on, so inviteUser runs.
                    if (isSendEmail == 1 || !chatProfileEnabled || !forumStatus.isTtInvite()) {
                        startConversation();
                    } else {
                        inviteUser(selectedUser);
                    }
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_search_user_layout);
        setupToolbar(findViewById(R.id.toolbar));

        // Defaults to true when the preference was never written.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        chatProfileEnabled = sp.getBoolean("chat_profile_enabled", true);

        int forumId = getIntent().getIntExtra("tapatalk_forum_id", 0);
        // A missing forum id reads as 0; when the lookup gives null, the following-user load below
        // is skipped.
        forumStatus = ForumStatusManager.getInstance().getForumStatus(forumId);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        layoutManager = new LinearLayoutManager(this);
        userRecyclerView = findViewById(R.id.chat_search_user_recylerview);
        userRecyclerView.setLayoutManager(layoutManager);
        searchEditText = findViewById(R.id.custom_searchview_edittext);
        searchEditText.setHint(getResources().getString(R.string.search_people));
        searchClearIcon = findViewById(R.id.custom_searchview_clear);
        searchClearIcon.setVisibility(View.INVISIBLE);
        searchClearIcon.setOnClickListener(new SearchClearListener(this));

        // The watcher and adapter are created once per instance, and the adapter starts with a
        // loading row that the load callbacks remove later.
        if(textWatcher == null) {
            textWatcher = new SearchTextWatcher();
        }
        searchEditText.addTextChangedListener(textWatcher);

        if(userAdapter == null) {
            userAdapter = new ChatSearchAdapter(this);
            userAdapter.setItemClickListener(this);
        }
        userAdapter.addLoadingItem();
        userRecyclerView.setAdapter(userAdapter);
        if(forumStatus != null) {
            new FollowingUserStore(this).load(this, new ChatSearchUserCallback(this), forumStatus.getUrl(), forumStatus.getUserId());
        }

        // Attach the scroll listener
        userRecyclerView.addOnScrollListener(new ChatSearchScrollListener(this));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Load local cached users for immediate display
        if(forumStatus != null) {
            // Rebuilds cachedUsersList from the user cache, leaving out anyone whose fuid is among
            // followingUsers. The adapter shows displayedCached, which is refilled from this list
            // when the search box is cleared or loadCachedUsers delivers.
            List<UserBean> localCached = UserCache
                    .getInstance(this).getUsers(String.valueOf(forumStatus.getForumId()));
            if(localCached.size() != 0) {
                List<Integer> followingFuids = new ArrayList<>();
                for (UserBean followed : followingUsers) {
                    followingFuids.add(followed.getFuid());
                }
                cachedUsersList.clear();
                for (UserBean cached : localCached) {
                    if (!followingFuids.contains(cached.getFuid())) {
                        cachedUsersList.add(cached);
                    }
                }
                refreshAdapter();
            }
        }
    }


    // Helper method to update the adapter data and notifyDataSetChanged
    final void refreshAdapter() {
        userAdapter.setData(displayedUsers, followingFiltered, cachedFiltered, searchResults, displayedCached);
        userAdapter.notifyDataSetChanged();
    }



     /**
      * A progress dialog covers the follow check for selectedUser and is dismissed in the callback
      * before anything is decided.
      */
     final void showChatOptions() {
        final ProgressDialog progDailog = StringUtils.createProgressDialog(this, getString(R.string.loading), 0);
        progDailog.show();
        FollowStatusChecker statusChecker = new FollowStatusChecker(this);
        statusChecker.checkFollow(forumStatus, String.valueOf(selectedUser.getFuid()), selectedUser.getAuid(), 1, new FollowStatusChecker.CheckFollowCallback() {
            @Override
            public void onResult(boolean isSuccess, String errorMsg, ProfilesCheckFollowBean result) {
                progDailog.dismiss();
                // A successful check showing a block either way, or no chat permission, falls back
                // to startConversation; every other outcome, including a failed check or a null
                // result, opens the chat room, with the forum-profile flag false when result is
                // null.
                if (isSuccess && result != null && (result.isBlocked() || result.isBlocking() ||
                        !result.isCanChat())){
                    startConversation();             //when user can not chat we need to send invite/pm
                } else {
                    // PMs count as available only when the forum allows them and the user is
                    // logged in.
                    boolean canSendPm = forumStatus.isCanSendPm() && forumStatus.isLogin();
                    newChatBean = new TapaTalkToChatBean(result != null && result.isForumProfileEnable(),selectedUser.getForumAvatarUrl(),
                            selectedUser.getForumUserDisplayNameOrUserName(),selectedUser.getTapaUsername(), selectedUser.getAuid()+"",canSendPm);
                    newChatBean.setForumStatus(forumStatus);
                    TapatalkTracker tracker = TapatalkTracker.getInstance();
                    TapatalkTracker.TrackerType trackerType = TapatalkTracker.TrackerType.ALL;
                    tracker.sendEvent("Forum Home View : New Chat");
                    ChatManager.getInstance().openChatRoom(ChatSearchUserActivity.this, newChatBean);
                }
            }
        });
    }

    /**
     * With nothing cached, the loading row is removed and no follow check is made.
     */
    final void loadCachedUsers() {
        List<UserBean> cachedData = UserCache
                .getInstance(this).getUsers(String.valueOf(forumStatus.getForumId()));
        if (cachedData.size() == 0) {
            userAdapter.removeLoadingItem();
            userAdapter.notifyDataSetChanged();
            return;
        }
        UserFollowChecker userController = new UserFollowChecker(this, forumStatus);
        userController.checkUsers(cachedData, new UserFollowChecker.FollowResultCallback() {
                    @Override
                    public void onUnfollowed(List<UserBean> unfollowBeans, int position) {
                    }
                    @Override
                    public void onFollowed(List<UserBean> followBeans) {
                    }
                    @Override
                    public void onNotFollowed(List<UserBean> noFollowBeans) {
                     // Only not-followed cached users are kept; they replace cachedUsersList and
                     // reach the screen at once only when no query is active, so a running search
                     // is not overwritten.
                     if(noFollowBeans != null && noFollowBeans.size() > 0) {
                        cachedUsersList.clear();
                        cachedUsersList.addAll(noFollowBeans);
                        if(!isSearching) {
                            displayedCached.clear();
                            displayedCached.addAll(cachedUsersList);
                            refreshAdapter();
                        }
                        }
                        // The loading row goes away after this callback whether or not any user
                        // remained.
                        userAdapter.removeLoadingItem();
                        userAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Checks run in order: logged in, allowed to send PMs, then conversation support picks a
     * conversation over a classic private message; a failed check shows the matching dialog
     * instead.
     */
    final void startConversation(){
        if(forumStatus.isLogin()) {
            if (forumStatus.isCanSendPm()) {
                if (forumStatus.isSupportConversation()) {
                    androidx.core.app.AppHelpers.startConversation(this, selectedUser.getForumUserDisplayNameOrUserName(), selectedUser.getForumAvatarUrl(), forumStatus);
                } else {
                    androidx.core.app.AppHelpers.startPrivateMessage(this, forumStatus, selectedUser.getForumUserDisplayNameOrUserName(), selectedUser.getForumAvatarUrl());
                }
            } else {
                new ChatInviteDialog(this, forumStatus, selectedUser).showNoPermission();
            }
        } else {
            new ChatInviteDialog(this, forumStatus, selectedUser).showLoginRequired();
        }
    }


     final void loadFollowingUsers() {
        FollowListFetcher followListFetcher = new FollowListFetcher(this);
        int forumId = StringUtils.toInt(forumStatus.getForumId());
        int useId = StringUtils.toInt(forumStatus.getUserId());
        followListFetcher.fetchFollowList(FollowListType.FORUM_PROFILE_FOLLOWING, UserSession.getInstance().getAuid(), forumId, useId, 1, 100, "", "", new FollowListFetcher.FollowListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> users) {
                        // A null or empty answer leaves followingUsers unchanged; a non-empty one
                        // is saved to FollowingUserStore and replaces the list, shown at once only
                        // when no query is active.
                        if (users != null && users.size() > 0) {
                            new FollowingUserStore(ChatSearchUserActivity.this).save(users, forumStatus.getUrl(), forumStatus.getUserId());
                            followingUsers.clear();
                            followingUsers.addAll(users);
                            if(!isSearching) {
                                followingFiltered.clear();
                                followingFiltered.addAll(followingUsers);
                                refreshAdapter();
                            }
                        }

                        // Removing and re-adding the loading row keeps it shown while cached users
                        // load, and loadCachedUsers runs after every answer, even an empty one.
                        userAdapter.removeLoadingItem();
                        userAdapter.addLoadingItem();
                        userAdapter.notifyDataSetChanged();

                        // Load cached users after
                        loadCachedUsers();
                    }
                });
    }


    /**
     * Called from the search timer's thread for a new query and from loadMoreResults for later
     * pages; the page field holds the page number sent.
     */
    private void searchUsers(final String str, final boolean requestNextPage) {
        canLoadMore = true;

        // Without a forum status it stops only when no query is active.
        if(forumStatus == null && !isSearching) {
            canLoadMore = false;
            return;
        }


        SearchUserAction searchUser = new SearchUserAction(forumStatus, this, new SearchUserAction.SearchCallback()
        {
            @Override
            public void onResult(List<UserBean> resultUser, String total, String errMsg) {
                // The loading row is removed before the answer is examined, so it goes away on
                // empty answers too.
                userAdapter.removeLoadingItem();
                userAdapter.notifyDataSetChanged();
                if (resultUser == null || resultUser.size() <= 0) {
                    canLoadMore = false;
                    hasMoreResults = false;

                    // a next-page request that found nothing steps the page counter back
                    if(requestNextPage) {
                        page--;
                    } else {
                        if( !StringUtils.isEmpty((CharSequence) errMsg)) {
                            Toast.makeText(ChatSearchUserActivity.this, errMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }
                final List<UserBean> callbackList = new ArrayList<>();
                callbackList.addAll(resultUser);
                // A first-page answer replaces earlier remote results; a next-page answer appends
                // to them.
                if(!requestNextPage) {
                    searchResults.clear();
                }

                // A full page of 20 marks more results as available; a shorter page leaves
                // hasMoreResults as it was, and only an empty answer clears it.
                if(callbackList.size() >= 20) {
                    hasMoreResults = true;
                }

                // Results are used only while a query is active; if the box was cleared before the
                // answer came, they are dropped. Followed users and fuids already matched locally
                // are left out, so remote hits add only new, not-followed people.
                if(isSearching) {
                    canLoadMore = false;
                    UserFollowChecker userController = new UserFollowChecker(ChatSearchUserActivity.this, forumStatus);
                    userController.checkUsers(callbackList, new UserFollowChecker.FollowResultCallback() {
                                @Override
                                public void onUnfollowed(List<UserBean> unfollowBeans, int position) {
                                }

                                @Override
                                public void onFollowed(List<UserBean> followBeans) {
                                }
                                @Override
                                public void onNotFollowed(List<UserBean> noFollowBeans) {
                                    if (noFollowBeans != null && noFollowBeans.size() > 0){
                                        for (UserBean noFollowBean : noFollowBeans) {
                                            if(!excludedFuids.contains(noFollowBean.getFuid())) {
                                                searchResults.add(noFollowBean);
                                            }
                                        }
                                        refreshAdapter();
                                    }
                                }
                            }
                    );
                }

            }
        });
        // Asks for 20 users per page, the same size that sets hasMoreResults.
        searchUser.search(str, page, 20, str);
    }

    // Requests the next result page of the current query
    void loadMoreResults() {
        // Example: on page 1 this asks for page 2; if page 2 comes back empty, the callback sets
        // page back to 1.
        page++;
        searchUsers(searchQuery, true);
    }

    /**
     * Matching is a case-sensitive substring test on the user name or Tapatalk name.
     */
    private void collectMatchingUsers(List<UserBean> targetList, List<UserBean> sourceList, String query) {

        for(int i=0; i<sourceList.size(); i++) {
            UserBean currentUser = sourceList.get(i);
            if (currentUser.getUsernameOrTTUserName().contains(query)) {
                if(!excludedFuids.contains(currentUser.getFuid())) {
                    targetList.add(currentUser);
                }
            }
        }

        // Every fuid now in targetList goes into excludedFuids, so a later call with the same
        // target skips users already collected. Example: fuid 5 named "alice" in both the
        // following and cached lists with query "al": the first call adds it, the second skips it.
        for (int i = 0; i < targetList.size(); i++) {
            UserBean b  = targetList.get(i);
            excludedFuids.add(b.getFuid());
        }

    }

    private void filterLocalUsers(String query) {
        final SearchHandler handler = new SearchHandler(this);
        Runnable searchTask = new Runnable() {
            @Override
            public void run() {
                // Both lists are reset first, and the order following, cachedUsersList,
                // cachedUsers means a followed user takes the entry when a fuid appears in several
                // lists.
                displayedUsers.clear();
                excludedFuids.clear();
                collectMatchingUsers(displayedUsers, followingUsers, query);
                collectMatchingUsers(displayedUsers, cachedUsersList, query);
                collectMatchingUsers(displayedUsers, cachedUsers, query);
                // Filtering runs on the main thread through the handler; message 0 then triggers
                // the adapter refresh.
                handler.sendEmptyMessage(0);
            }
        };
        // Posting defers the work until afterTextChanged has returned and set isSearching.
        handler.post(searchTask);
    }


    /**
     * Holds the activity weakly so a queued message cannot keep a destroyed activity alive; a
     * cleared reference turns messages into no-ops.
     */
    public static class SearchHandler extends Handler {

        WeakReference<ChatSearchUserActivity> activityRef;

        public SearchHandler(ChatSearchUserActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ChatSearchUserActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only message 0 is handled; it shows the local matches and appends a loading row for
            // the remote search still pending.
            if (msg.what == 0) {
                activity.refreshAdapter();
                activity.userAdapter.addLoadingItem();
                activity.userAdapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * Does nothing without a forum status; otherwise the dialog's two buttons lead to an invite or
     * a normal conversation.
     */
    public void inviteUser(final UserBean user){

        if (forumStatus == null) return;

        new ChatInviteDialog(this, forumStatus,
                user).show(new ChatInviteDialog.InviteDialogListener() {
            @Override
            public void onInvite(DialogInterface dialog) {
                // Storing flag 1 in the cache makes later taps on this user go straight to
                // startConversation.
                user.setIsSendInviteEmail(1);
                UserCache
                        .getInstance(ChatSearchUserActivity.this).saveUser(forumStatus.getForumId(), user);

                // Conversation support takes precedence; with neither conversations nor PMs
                // enabled, no invite is sent, though the flag is still saved.
                if (forumStatus.isSupportConversation()){
                    InviteHelper.sendInvitePm(ChatSearchUserActivity.this, forumStatus,
                            user.getForumUserDisplayNameOrUserName());
                } else if (forumStatus.isPmEnable()){
                    InviteHelper.sendInviteForumPm(ChatSearchUserActivity.this, forumStatus, user.getForumUserDisplayNameOrUserName());
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Declining the invite still lets the user reach the member by message.
                dialog.dismiss();
                startConversation();
            }
        });
    }


    /**
     * Reacts only once the text has changed; the other two callbacks are empty.
     */
    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(final Editable s) {
            String newText = s.toString();
            // An empty box ends the search: remote and local matches are dropped and the
            // unfiltered following and cached lists come back.
            if (StringUtils.isEmpty((CharSequence) newText)) {
                searchResults.clear();
                displayedUsers.clear();
                searchClearIcon.setVisibility(View.INVISIBLE);

                followingFiltered.clear();
                followingFiltered.addAll(followingUsers);

                cachedFiltered.clear();
                cachedFiltered.addAll(cachedUsers);

                displayedCached.clear();
                displayedCached.addAll(cachedUsersList);

                isSearching = false;
                refreshAdapter();
            } else {

                searchClearIcon.setVisibility(View.VISIBLE);

                searchQuery = newText;
                // Local matching and the remote search start before isSearching is set, but both
                // run later, the first as a posted task and the second on a one-second timer, so
                // both see it true.
                filterLocalUsers(newText);
                scheduleSearch(newText);

                isSearching = true;
            }
        }
    }


    /**
     * Each new query starts again from page 1.
     */
    public void scheduleSearch(final String str) {
        page = 1;
        if(lastKeystrokeTime == 0) {
            isQuickTyping = true;
            lastKeystrokeTime = System.currentTimeMillis();
        } else {
            currentKeystrokeTime  = System.currentTimeMillis();
            // Integer division gives whole seconds, so 300 ms gives 0 and 1500 ms gives 1;
            // isQuickTyping is true only when at least a full second passed, or on the very first
            // keystroke.
            long elapsedSeconds = (currentKeystrokeTime - lastKeystrokeTime) / 1000;
            isQuickTyping = ( (double) elapsedSeconds >= 0.5 );
            lastKeystrokeTime = currentKeystrokeTime;
        }

        // A keystroke under a second after the previous one cancels the timer, dropping the search
        // still pending; a new Timer is needed because a cancelled one cannot schedule again.
        // After a pause of a second or more the old timer is kept, so its pending search still
        // runs besides the new one.
        if(!isQuickTyping){
            searchTimer.cancel();
            searchTimer.purge();
            searchTimer = null;
            searchTimer = new Timer();
        }

        // Unfiltered lists are emptied so only matches show during a query.
        followingFiltered.clear();
        cachedFiltered.clear();
        displayedCached.clear();
        refreshAdapter();

        // The remote search fires one second later on the timer's own thread.
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                searchUsers(str, false);
            }
        }, 1000);
    }



    @Override
    protected void onDestroy() {
        // Cancelling stops any pending remote search from running after the screen is gone.
        searchTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hides the keyboard and closes the screen; the method returns false for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                TkUtils.hideKeyboard(this, searchEditText);
                finish();
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
