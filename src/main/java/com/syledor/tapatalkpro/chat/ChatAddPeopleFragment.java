/*
 * Lets the user pick people to add to a chat thread: it builds a grouped list of candidates,
 * filters it as the user types in the toolbar search box, and passes the chosen users on to the
 * thread. onActivityCreated must run after onCreateView, because it uses the RecyclerView made
 * there; it reads thread and existIds, hooks up the search watcher and starts loading the
 * following list. Candidates held in allUsers are turned by refreshUserList into groupedUsers and
 * filteredUsers; showUsers draws these, and the search watcher matches against them. Picks from
 * inviteUser or the options menu go through addUsersToChat, which creates a new room for a 1to1
 * thread or sends an invite request for an invitegroup thread.
 */
package com.syledor.tapatalkpro.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.action.directory.UserGroupSearch;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.api.ResponseRequest;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatAddPeopleFragment extends BaseFragment{

    /**
     * Host activity, cast from getActivity() in onActivityCreated; it is null before that.
     */
    ChatRoomInfoActivity activity;
    BThread thread;
    private RecyclerView recyclerView;
    UserListAdapter adapter;
    private UserSearchHelper searchHelper;
    LinkedHashMap<String, ArrayList<UserBean>> groupedUsers = new LinkedHashMap<>();
    /**
     * Ids of users already in the thread, kept as strings; refreshUserList skips any user whose
     * auid, as a string, is in this list. For a 1to1 thread the list is replaced by the ids split
     * from the thread's entity ID.
     */
    private ArrayList<String> existIds = new ArrayList<String>();
    /**
     * Full candidate list. No method here adds to it; refreshUserList only reads it.
     */
    ArrayList<UserBean> allUsers = new ArrayList<>();
    private ArrayList<UserBean> selectedUsers = new ArrayList<>();
    /**
     * Entries the search matches against, rebuilt by refreshUserList. A user with both an auid and
     * a forum appears twice, once for each group.
     */
    private ArrayList<UserBean> filteredUsers = new ArrayList<>();
    private View clearButton;

    String searchText = "";
    /**
     * Time of the last keystroke; the delayed search runnables use it so that only a pause in
     * typing starts a search.
     */
    private long lastTextChangeTime = 0;
    private ChatManager chatManager;
    private LinearLayoutManager layoutManager;
    private View searchContainer;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchText = s.toString();

            if (s.length() > 0)
                clearButton.setVisibility(View.VISIBLE);
            else
                clearButton.setVisibility(View.INVISIBLE);

            // The list is cleared at once, so it stays empty until the delayed search or refresh
            // fills it again.
            adapter.clear();

            // Each change schedules a runnable for 300 ms later, and that runnable returns early
            // if another change came within the last 200 ms. With keystrokes at 0 and 150 ms, the
            // first runnable runs at 300 ms, sees 150 ms since the last change and returns; the
            // second runs at 450 ms, sees 300 ms and searches.
            lastTextChangeTime = System.currentTimeMillis();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // only the last change within the delay triggers a search
                    if (System.currentTimeMillis() - lastTextChangeTime < 200)
                        return;

                    // A non-empty box draws local matches first and then sends a remote search; an
                    // empty box rebuilds the full grouped list instead.
                    if (!StringUtils.isEmpty(searchText)) {
                        LinkedHashMap<String, ArrayList<UserBean>> searchResult = new LinkedHashMap<>();
                        ArrayList<UserBean> tapaUsers = new ArrayList<>();

                        // Entries with the show flag match on getTapaUsername and forum copies
                        // match on getForumUsername; String.contains makes this a case-sensitive
                        // substring test. The fixed-name group's list is put into the map on its
                        // first match, and forum groups keep the order of their first match.
                        for (UserBean user : filteredUsers) {
                            if (user.isShowInTapatalk()) {
                                if (user.getTapaUsername().contains(searchText)) {
                                    if (searchResult.get("Tapatalk") == null)
                                        searchResult.put("Tapatalk", tapaUsers);

                                    tapaUsers.add(user);
                                }
                            } else {
                                if (user.getForumUsername().contains(searchText)) {
                                    if (searchResult.get(user.getForumName()) != null) {
                                        searchResult.get(user.getForumName()).add(user);
                                    } else {
                                        ArrayList<UserBean> forumUsers = new ArrayList<>();
                                        forumUsers.add(user);
                                        searchResult.put(user.getForumName(), forumUsers);
                                    }
                                }
                            }
                        }

                        adapter.setGroupedUsers(searchResult, true);
                        adapter.notifyDataSetChanged();

                        adapter.setShowCheckbox(true);

                        final UserGroupSearch search = new UserGroupSearch(activity);
                        search.searchUsers(searchText, 0, new UserGroupSearch.UserSearchCallback() {
                            @Override
                            public void onResult(ApiResponse response, String query) {
                                // Stale replies are dropped: a null response, a box that has been
                                // cleared since (the empty branch turns checkboxes off), or a
                                // query that no longer equals the current text.
                                if (response == null)
                                    return;

                                if (!adapter.getShowCheckbox())
                                    return;

                                if (searchText.equals(query)){
                                    LinkedHashMap<String, ArrayList<UserBean>> groupedResult = search.parseUserGroups(response);
                                    // The loading row is removed only when the remote search
                                    // returned at least one group; otherwise it stays.
                                    if (groupedResult.size() > 0) {
                                        adapter.removeLoadingItem();
                                        adapter.setGroupedUsers(groupedResult, false);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    } else {
                        // With empty text, checkboxes are turned off and the full list is rebuilt
                        // from allUsers.
                        adapter.setShowCheckbox(false);
                        adapter.removeLoadingItem();
                        refreshUserList();
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 300);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the thread and existing ids that onSaveInstanceState saved under the same keys.
        // After the fragment is recreated, the thread comes only from here, because newInstance
        // sets a field rather than arguments.
        if (savedInstanceState != null) {
            thread = (BThread)savedInstanceState.getSerializable("bThreadBean");
            existIds = (ArrayList<String>) savedInstanceState.getSerializable("exist_ids");
        }

        activity = (ChatRoomInfoActivity) getActivity();
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        searchHelper = new UserSearchHelper(activity);

        chatManager = ChatManager.getInstance();

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        activity.setSupportActionBar(activity.getToolbar());

        searchContainer = activity.getToolbar().findViewById(R.id.exploresearch_container);
        searchContainer.setVisibility(View.VISIBLE);
        EditText searchEdittext = searchContainer.findViewById(R.id.exploresearch_edittext);
        searchEdittext.setText("");
        searchEdittext.addTextChangedListener(searchWatcher);
        searchEdittext.setHint(activity.getString(R.string.search_people));
        clearButton = searchContainer.findViewById(R.id.exploresearch_clear);
        clearButton.setOnClickListener(new AddPeopleClearTextClickListener(this, searchEdittext));
        clearButton.setVisibility(View.INVISIBLE);
        // For a 1to1 thread, the existing ids always come from splitting the thread's entity ID,
        // replacing any restored or set list; thread must be non-null here.
        if ("1to1".equals(thread.getType())){
            existIds = chatManager.splitThreadId(thread.getEntityID());
        }

        searchHelper.setIgnoredUsernames(existIds);


        // An adapter that already exists is reused. A loading row shows until the list arrives.
        if (adapter == null)
            adapter = new UserListAdapter(activity, this);

        adapter.addLoadingItem();
        recyclerView.setAdapter(adapter);

        FollowDataManager followDataManager = new FollowDataManager(activity);
        // The following list passes through NonEmptyListFilter; if nothing gets through, the
        // followers fetched for the current user with existIds are used instead. Work runs on the
        // io scheduler, results reach ListLoadSubscriber on the main thread, and the subscription
        // is tied to this fragment's lifecycle.
        followDataManager.observeFollowingList()
                .filter(new NonEmptyListFilter(this))
                .switchIfEmpty(followDataManager.fetchFollowers(UserSession.getInstance().getUserId(), existIds))
                .compose(this.<ArrayList<UserBean>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ListLoadSubscriber(this));
    }

    /**
     * The thread is set directly on the field, so only onSaveInstanceState keeps it across
     * recreation.
     */
    public static ChatAddPeopleFragment newInstance(BThread thread) {
        ChatAddPeopleFragment chatAddPeopleFragment = new ChatAddPeopleFragment();
        chatAddPeopleFragment.thread = thread;
        return chatAddPeopleFragment;
    }

    /**
     * An empty list returns early, which also keeps the comma trim below from running on an empty
     * builder. Thread types other than 1to1 and invitegroup do nothing.
     */
    private void addUsersToChat(final List<BUser> users) {
        if (users.size() == 0)
            return;

        // A 1to1 thread is not extended. A new thread is created with the old participants plus
        // the new ones, behind a cancelable spinner that AddPeopleCreateRoomDoneCallback dismisses.
        if ("1to1".equals(thread.getType())) {
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(activity.getResources().getString(R.string.loading));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            chatManager.getChatCore().createRoom(activity, users).done(new AddPeopleCreateRoomDoneCallback(this, progressDialog, users));
        } else if ("invitegroup".equals(thread.getType())) {
            // The picker is closed before the invite request is sent; InviteCallback receives the
            // users for the reply.
            searchContainer.setVisibility(View.GONE);
            getFragmentManager().popBackStack();

            // Joins the entity IDs with commas and then drops the trailing one: ids 12 and 34 give
            // "12,34," and then "12,34".
            StringBuilder stringuersid = new StringBuilder();
            for (BUser bUser : users) {
                stringuersid.append(bUser.getEntityID());
                stringuersid.append(",");
            }
            stringuersid=stringuersid.deleteCharAt(stringuersid.lastIndexOf(","));

            String inviteRequestUrl = ServiceUrls.inviteUsersUrl(activity, thread.getEntityID(), stringuersid.toString());
            ResponseRequest responseRequest = new ResponseRequest(activity);
            responseRequest.request(inviteRequestUrl, new InviteCallback(this, users));
        }
    }

    /**
     * Removes the loading row and redraws from allUsers; does nothing if the adapter has not been
     * made yet.
     */
    void reloadUserList() {
        if (adapter != null) {
            adapter.removeLoadingItem();
            refreshUserList();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the thread as in-room and saves it before opening the chat screen, passing the thread
     * and the number of users, then finishes the host activity.
     */
    void openChatRoom(List<BUser> users, BThread result){
        result.setInRoom(true);
        DaoCore.updateEntity(result);

        Intent intent = new Intent(activity, ChatRoomChatActivity.class);
        intent.putExtra("bthread", result);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("invitgroupnum", users.size());
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void applyThemeBackground(Context context) {
        // With no view yet there is nothing to paint; a light theme gets the white background and
        // any other theme the black one.
        if (getView() == null) {
            return;
        }
        if (ThemeSettings.isLightTheme(getActivity())) {
            getView().setBackgroundResource(R.color.white_fdfdfe);
        } else {
            getView().setBackgroundResource(R.color.all_black);
        }
    }


    /**
     * Only users with a positive auid can be invited; others are ignored. The local BUser is
     * fetched or created by that id and given the user's name and avatar. For a 1to1 thread the
     * current participants are added first, so the new room includes them.
     */
    public void inviteUser(UserBean user) {
        if (user.getAuid() > 0) {
            BUser bUser = DaoCore.fetchOrCreateEntity(BUser.class, "" + user.getAuid());
            bUser.setName(user.getTapaUsername());
            bUser.setPictureThumbnail(user.getTapaAvatarUrl());

            ArrayList<BUser> users = new ArrayList<>();
            if ("1to1".equals(thread.getType())){
                users.addAll(ChatManager.getInstance().getUsersFromThreadId(thread.getEntityID()));
            }

            users.add(bUser);

            addUsersToChat(users);
        }
    }

    public void setExistIds(ArrayList<String> existIds) {
        this.existIds = existIds;
    }

    /**
     * Each group becomes a section header followed by its users in UserBean's natural order.
     * Collections.sort sorts the caller's lists in place, so groupedUsers itself ends up sorted. A
     * loading row, if requested, goes last.
     */
    public void showUsers(LinkedHashMap<String, ArrayList<UserBean>> users, boolean showLoading) {
        adapter.clear();
        if (users.size() > 0) {
            for (String groupName : users.keySet()) {
                adapter.addSection(groupName);
                ArrayList<UserBean> groupUsers = users.get(groupName);
                Collections.sort(groupUsers);
                for (int i = 0; i < groupUsers.size(); i++) {
                    adapter.addUser(groupUsers.get(i));
                }
            }
        }

        if (showLoading)
            adapter.addLoadingItem();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every menu item in group 0 and inflates nothing.
        menu.removeGroup(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item with id 563 sends every selected user to addUsersToChat, plus each
        // existing participant for a 1to1 thread. Every item, whatever its id, still reaches the
        // base class.
        if (item.getItemId() == 563) {
            ArrayList<BUser> allUsers = new ArrayList<>();
            for (UserBean userBean : selectedUsers) {
                BUser bUser = DaoCore.fetchOrCreateEntity(BUser.class, "" + userBean.getAuid());
                bUser.setName(userBean.getTapaUsername());
                bUser.setPictureThumbnail(userBean.getTapaAvatarUrl());
                allUsers.add(bUser);
            }

            if ("1to1".equals(thread.getType())){
                for (String existId : existIds) {
                    allUsers.add(DaoCore.fetchOrCreateEntity(BUser.class, existId));
                }
            }

            addUsersToChat(allUsers);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_add_people_layout, container, false);

        recyclerView = view.findViewById(R.id.chat_search_user_recylerview);
        // Any change of scroll state hides the keyboard for the toolbar search box.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                TkUtils.hideKeyboard(activity, searchContainer);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onActivityCreated reads.
        outState.putSerializable("bThreadBean", thread);
        outState.putSerializable("exist_ids", existIds);
    }

    /**
     * Rebuilds the groups from allUsers and skips existing members. A user with a positive auid
     * gets the show flag and goes into the fixed-name group. A user with a nonzero fid also goes,
     * as a clone with the flag off, into a group named after its forum. For example, auid 5 with
     * fid 3 gives two entries in filteredUsers, one in each group. Groups keep the order of their
     * first member. When allUsers is empty, the adapter stays cleared and nothing is drawn.
     */
    public void refreshUserList() {
        adapter.clear();
        filteredUsers.clear();
        groupedUsers.clear();

        if (allUsers.size() > 0) {
            ArrayList<UserBean> tapaUsers = new ArrayList<>();
            for (int i = 0; i < allUsers.size(); i++) {
                if (!existIds.contains("" + allUsers.get(i).getAuid())) {
                    if (allUsers.get(i).getAuid() > 0) {
                        if (groupedUsers.get("Tapatalk") == null)
                            groupedUsers.put("Tapatalk", tapaUsers);

                        allUsers.get(i).setShowInTapatalk(true);
                        tapaUsers.add(allUsers.get(i));
                        filteredUsers.add(allUsers.get(i));
                    }

                    if (allUsers.get(i).getFid() != 0) {
                        UserBean newUser = (UserBean) allUsers.get(i).clone();
                        newUser.setShowInTapatalk(false);

                        if (groupedUsers.get(newUser.getForumName()) != null) {
                            groupedUsers.get(newUser.getForumName()).add(newUser);
                        } else {
                            ArrayList<UserBean> forumUsers = new ArrayList<>();
                            forumUsers.add(newUser);
                            groupedUsers.put(newUser.getForumName(), forumUsers);
                        }
                        filteredUsers.add(newUser);
                    }
                }
            }

            showUsers(groupedUsers, false);
        }
    }
}
