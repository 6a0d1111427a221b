/*
 * Lets the user pick chat users from a list and, depending on the open type, invites them to a
 * room, returns one user as a result, or promotes one in the room. newInstance stores the thread
 * and the open type. onCreateView inflates the list, and onActivityCreated then wires the toolbar
 * search box to a SearchTextWatcher and starts loading: for open type 2 the user's following and
 * followers lists, otherwise the room's users through loadUsers. Callbacks fill fetchedUsers,
 * remoteUsers and userList, which backs userAdapter, and remove the shared loading header. Clicks
 * and the Done menu item turn UserBeans into BUser entities and pass them to inviteUsers.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.UserAdapter;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.api.BoolRequestHelper;
import com.syledor.tapatalkpro.chat.api.ResponseRequest;
import com.syledor.tapatalkpro.chat.api.RoomUserLoader;
import com.syledor.tapatalkpro.directory.follow.FollowListFetcher;
import com.syledor.tapatalkpro.directory.follow.FollowListType;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import app.common.text.util.StringHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class ChatInviteFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    ChatRoomInfoActivity activity;
    ListView listView = null;
    View clearButton;
    BThread thread;
    ArrayList<UserBean> userList;
    MenuItem doneMenuItem;
    private View searchContainer;
    /**
     * Chooses the mode: 2 is a multi-select invite with follow lists and a Done item, 3 returns
     * the clicked user to the caller, and 5 promotes the clicked user; any other value lists room
     * users and ignores clicks.
     */
    int openType;
    /**
     * Both flags are set to true before their follow-list requests; updateUserList and the
     * empty-search branch of SearchTextWatcher wait until both are false.
     */
    boolean followersRequested;
    boolean followingRequested;
    /**
     * True when the thread id is a forum room id; parseUsers then keeps only users who have a
     * forum username.
     */
    private boolean isForumFilterEnabled;
    UserSearchHelper searchHelper;
    private View loadingView;
    private int pageSize = 100;
    /**
     * Ids left out of searches and follow lists; for a 1to1 thread they come from splitting the
     * thread id.
     */
    private ArrayList<String> existIds = new ArrayList();
    UserAdapter userAdapter;
    /**
     * fetchedUsers collects follow-list results, selectedUsers holds the checked users for Done,
     * and remoteUsers holds the room users merged with recent chat users.
     */
    ArrayList<UserBean> fetchedUsers = new ArrayList();
    ArrayList<UserBean> selectedUsers = new ArrayList();
    ArrayList<UserBean> remoteUsers = new ArrayList();
    /**
     * Recent chat users passed in through the intent; being a LinkedHashSet, it appends each
     * merged room user only once and keeps arrival order.
     */
    private LinkedHashSet<UserBean> recentUsers;
    private ChatManager profileMenuHandler;
    private FollowListFetcher followHelper;
    /**
     * Current text of the search box, kept up to date by SearchTextWatcher; asynchronous callbacks
     * compare against it to drop stale results.
     */
    String searchText = "";
    public static final String TAG = ChatInviteFragment.class.getSimpleName();



    private void inviteUsers(List<BUser> ruList) {
        // An empty list sends nothing.
        if (ruList.size() == 0) return;
        // A 1to1 thread becomes a new room holding all listed users, with a cancelable spinner
        // until CreateRoomDoneCallback handles the result; a group invite instead leaves this
        // screen and sends the ids to the server, and threads of any other type get no request.
        if ("1to1".equals(thread.getType())) {
            final ProgressDialog pd = new ProgressDialog(activity);
            pd.setProgressStyle(0);
            pd.setMessage(activity.getResources().getString(R.string.loading));
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.show();
            profileMenuHandler.getChatCore().createRoom(activity, ruList).done(new CreateRoomDoneCallback(this, pd, ruList));
        } else if ("invitegroup".equals(thread.getType())) {
            searchContainer.setVisibility(View.GONE);
            getFragmentManager().popBackStack();
            StringBuilder users = new StringBuilder();
            for (BUser u : ruList) {
                users.append(u.getEntityID());
                users.append(",");
            }
            // Drops the trailing comma from the joined entity ids: ids 12 and 34 give "12,34". The
            // list is not empty here, so at least one comma is always present.
            String userIds = users.deleteCharAt(users.lastIndexOf(",")).toString();
            new ResponseRequest(activity)
                    .request(ServiceUrls.inviteUsersUrl(activity, thread.getEntityID(), userIds), new InviteResultCallback(this, ruList));
        }
    }

    private List<UserBean> parseUsers(ApiResponse response) {
        JsonConfigReader reader;
        ArrayList result = new ArrayList();
        // A null response gives an empty list.
        if (response == null) return result;
        JSONArray array = new JsonConfigReader(response.getDataObject()).getJSONArray("list", JsonConfigReader.defaultArray);
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                reader = new JsonConfigReader(array.optJSONObject(i));
                UserBean user = new UserBean();
                user.setAuid(reader.getInt("au_id", JsonConfigReader.defaultInt));
                user.setTapaUsername(reader.getString("username", ""));
                user.setTapaAvatarUrl(reader.getString("avatar", ""));
                user.setVipStatus(reader.getInt("vip_status", JsonConfigReader.defaultInt));
                user.setForumUsername(reader.getString("fname", ""));
                user.setFuid(reader.getInt("fuid", 0));
                // Only Tapatalk users are kept, minus the signed-in user (matched by au_id) and,
                // while the forum filter is on, minus users without a forum username.
                if (user.isTapaUser()) {
                    boolean isValidForum = !this.isForumFilterEnabled ||
                            !StringUtils.isEmpty((CharSequence) user.getForumUsername());
                    if (isValidForum && user.getAuid() != UserSession.getInstance().getAuid()) {
                        result.add(user);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State saved by onSaveInstanceState replaces what newInstance set; thread must come from
        // one of the two, because the code below uses it without checks.
        if (savedInstanceState != null) {
            thread = (BThread) savedInstanceState.getSerializable("bThreadBean");
            openType = savedInstanceState.getInt("open_type");
        }
        activity = (ChatRoomInfoActivity) getActivity();
        // The recent_chat_users extra must hold a LinkedHashSet of UserBean; when it is absent an
        // empty set is used.
        recentUsers = (LinkedHashSet<UserBean>)
                activity.getIntent().getSerializableExtra("recent_chat_users");
        if (recentUsers == null) recentUsers = new LinkedHashSet<>();
        searchHelper = new UserSearchHelper(activity);
        isForumFilterEnabled = androidx.core.app.AppHelpers.isForumRoomId(thread.getEntityID());
        profileMenuHandler = ChatManager.getInstance();
        loadingView = new TapaTalkLoading(activity);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        searchContainer = activity.getToolbar().findViewById(R.id.exploresearch_container);
        searchContainer.setVisibility(View.VISIBLE);
        EditText searchEt = (EditText) searchContainer.findViewById(R.id.exploresearch_edittext);
        searchEt.setText("");
        // Each edit runs SearchTextWatcher, which keeps searchText current and chooses between
        // local filtering and a server search.
        searchEt.addTextChangedListener(searchWatcher);
        searchEt.setHint(activity.getString(R.string.search_people));
        clearButton = searchContainer.findViewById(R.id.exploresearch_clear);
        clearButton.setOnClickListener(new ClearTextClickListener(this, searchEt));
        clearButton.setVisibility(View.INVISIBLE);
        if ("1to1".equals(thread.getType()))
            existIds = profileMenuHandler.splitThreadId(thread.getEntityID());
        // Existing members of a 1to1 thread are kept out of search results.
        searchHelper.setIgnoredUsernames(existIds);
        userList = new ArrayList();
        try {
            // listView is created in onCreateView, which runs before this method; the loading
            // header stays until the first result replaces it.
            listView.addHeaderView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        userAdapter = new UserAdapter(activity, 0, userList, thread.getEntityID());
        // Check boxes appear only in open type 2, where several users can be selected.
        userAdapter.setHideCheckBox(openType != 2);
        listView.setAdapter(userAdapter);
        listView.setOnItemClickListener(this);
        if (openType == 2) {
            followHelper = new FollowListFetcher(activity, TAG);
            followHelper.setFilters(existIds);
            // Both flags are raised before their requests, so updateUserList shows nothing until
            // the second response has arrived.
            followingRequested = true;
            followHelper.fetchFollowList(FollowListType.AUID_PROFILE_FOLLOWING, UserSession.getInstance().getAuid(),
                    0, 0, 0, pageSize, "", "", new LikeUsersCallback(this));
            followersRequested = true;
            followHelper.fetchFollowList(FollowListType.AUID_PROFILE_FOLLOWERS,
                    UserSession.getInstance().getAuid(), 0, 0, 0, pageSize, "", "", new FollowUsersCallback(this));
        } else {
            // Empty text lists the room's users; the limit of 200 only affects searches.
            loadUsers("", 200);
        }
    }

    /**
     * Sets the fields directly rather than through arguments; onSaveInstanceState carries thread
     * and openType across recreation.
     */
    public static ChatInviteFragment newInstance(BThread thread, int openType) {
        ChatInviteFragment chatSearchUserFragment = new ChatInviteFragment();
        chatSearchUserFragment.thread = thread;
        chatSearchUserFragment.openType = openType;
        return chatSearchUserFragment;
    }

    /**
     * Starts the chat screen for the new thread with the invite count and closes the host
     * activity; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that screen in the task and
     * closes the activities above it.
     */
    void openChatRoom(List<BUser> ruList, BThread newThread) {
        Intent intent = new Intent(activity, ChatRoomChatActivity.class);
        intent.putExtra("bthread", newThread);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("invitgroupnum", ruList.size());
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Puts the selection count into the Done item, so 3 selected users show the done string
     * followed by "(3)"; this needs doneMenuItem, which exists only in open type 2.
     */
    final void updateDoneTitle(int selectedCount) {
        if (selectedCount == 0) {
            doneMenuItem.setTitle(activity.getResources().getString(R.string.done));
        } else {
            doneMenuItem.setTitle(activity.getResources().getString(R.string.done) +
                    "(" + selectedCount + ")");
        }
    }

    final void addLoadingHeader() {
        try {
            listView.addHeaderView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once both follow lists are in, shows the fetched users (each once) in place of the loading
     * header.
     */
    void updateUserList() {
        if (followersRequested || followingRequested) {
            return;
        }
        // The HashSet drops duplicate users, such as someone who is both followed and following,
        // but does not keep the list order.
        HashSet<UserBean> unique = new HashSet<>(fetchedUsers);
        fetchedUsers.clear();
        fetchedUsers.addAll(unique);
        userList.clear();
        userList.addAll(fetchedUsers);
        removeLoadingHeader();
        userAdapter.notifyDataSetChanged();
    }

    final void removeLoadingHeader() {
        try {
            listView.removeHeaderView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * searchText here is the parameter; the callbacks compare against the field of the same name
     * to tell whether the search box has changed since the request was made.
     */
    public void loadUsers(String searchText, int limit) {
        if ("".equals(searchText)) {
            new RoomUserLoader(activity)
                    .requestRoom(ServiceUrls.listRoomUsersUrl(activity,
                            thread.getEntityID(), 1, 200, false), new RoomUserLoader.RoomUserCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            // Still no search text: room users are merged after the recent chat
                            // users and all of them are shown.
                            if ("".equals(ChatInviteFragment.this.searchText)) {
                                // Merge room users with recent chat users, keeping insertion order
                                remoteUsers.clear();
                                remoteUsers.addAll(parseUsers(response));
                                // Adding to the LinkedHashSet skips users already in it and keeps
                                // recent users first, so recent [A, B] plus room [B, C] gives [A,
                                // B, C].
                                recentUsers.addAll(remoteUsers);
                                remoteUsers.clear();
                                remoteUsers.addAll(recentUsers);
                                if (listView.getHeaderViewsCount() > 0)
                                    removeLoadingHeader();
                                userList.clear();
                                userList.addAll(remoteUsers);
                                userAdapter.notifyDataSetChanged();
                            } else if (thread.getRoomMemberCount() < 200) {
                                recentUsers.addAll(parseUsers(response));
                                remoteUsers.clear();
                                remoteUsers.addAll(recentUsers);
                                userList.clear();
                                userList.addAll(remoteUsers);
                                userAdapter.getFilter().setOriginalList(remoteUsers);
                                userAdapter.getFilter().filter(ChatInviteFragment.this.searchText, null);
                            }
                        }
                    });
        } else {
            // Non-empty text is searched on the server within this room, up to the given limit.
            new UserSearchService(activity).searchUsers(searchText,
                    thread.getEntityID(), limit, new UserSearchService.SearchCallback() {
                        @Override
                        public void onSearchCompleted(String key, List<UserBean> users) {
                            // Results of an older search text are dropped.
                            if (key == null || !key.equals(ChatInviteFragment.this.searchText)) {
                                return;
                            }
                            if (listView.getHeaderViewsCount() > 0)
                                removeLoadingHeader();
                            userList.clear();
                            if (users != null) {
                                userList.addAll(users);
                            }
                            userAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears group 0 before adding Done, which is also in group 0, so rebuilding the menu
        // leaves a single Done item.
        menu.removeGroup(0);
        if (openType == 2) {
            // Item id 563 is matched in onOptionsItemSelected.
            doneMenuItem = menu.add(0, 563, Menu.NONE, activity.getResources().getString(R.string.done));
            doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle saveInstanceState) {
        View v = inflater.inflate(R.layout.chat_invite_fragment_layout, parent, false);
        listView = (ListView) v.findViewById(R.id.listview);
        listView.setDivider(null);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
        // Header rows give null here, so a click on the loading header is ignored.
        UserBean userBean = (UserBean) adapterView.getItemAtPosition(position);
        if (userBean == null) return;
        if (openType == 2) {
            // With an empty search box, clicks toggle selection for Done; during a search, a click
            // invites that user straight away.
            if (searchText.length() == 0) {
                if (userBean.isChecked()) {
                    userBean.setIsChecked(false);
                    this.selectedUsers.remove(userBean);
                } else {
                    userBean.setIsChecked(true);
                    this.selectedUsers.add(userBean);
                }
                userAdapter.notifyDataSetChanged();
                updateDoneTitle(this.selectedUsers.size());
            } else {
                String id = StringHelper.newStringBuilder("")
                        .append(userBean.getAuid()).toString();
                // The chat entity id is the user's au_id as text, and an existing entity with that
                // id is reused.
                BUser newUser = DaoCore.fetchOrCreateEntity(BUser.class, id);
                newUser.setName(userBean.getTapaUsername());
                newUser.setPictureThumbnail(userBean.getTapaAvatarUrl());
                ArrayList<BUser> ruList = new ArrayList();
                // For a 1to1 thread its current users are added along with the new one, so
                // inviteUsers creates a room holding all of them.
                if ("1to1".equals(thread.getType())) {
                    ruList.addAll(ChatManager.getInstance()
                            .getUsersFromThreadId(thread.getEntityID()));
                }
                ruList.add(newUser);
                inviteUsers(ruList);
            }
        } else if (openType == 3) {
            Intent intent = new Intent();
            // The caller receives the clicked UserBean under "at".
            intent.putExtra("at", userBean);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (openType == 5) {
            final ProgressDialog pd = new ProgressDialog(activity);
            pd.setProgressStyle(0);
            pd.setMessage(activity.getResources().getString(R.string.loading));
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.show();
            int auid = userBean.getAuid();
            final BUser newUser = DaoCore.fetchOrCreateEntity(BUser.class, "" + auid);
            newUser.setName(userBean.getTapaUsername());
            newUser.setPictureThumbnail(userBean.getTapaAvatarUrl());
            newUser.setRole(1);
            new BoolRequestHelper(activity)
                    .checkActionAlt(ServiceUrls.promoteUserUrl(activity,
                            thread.getEntityID(), newUser.getEntityID()), new BoolRequestHelper.BoolCallback() {
                        @Override
                        public void onResult(boolean result) {
                            pd.dismiss();
                            // On success the toolbar is restyled and on failure a toast is shown;
                            // in both cases the search box is hidden and this fragment leaves the
                            // back stack.
                            if (result) {
                                activity.styleToolbar();
                            } else {
                                Toast.makeText(activity, R.string.set_moderator_failed,
                                        Toast.LENGTH_LONG).show();
                            }
                            searchContainer.setVisibility(View.GONE);
                            getFragmentManager().popBackStack();
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Open type 3 closes the whole activity; every type also hides the search box and
                // pops this fragment.
                if (openType == 3) activity.finish();
                searchContainer.setVisibility(View.GONE);
                getFragmentManager().popBackStack();
                return true;
            case 563:
                // Done builds one BUser per selected user, keyed by au_id, and for a 1to1 thread
                // adds the thread's existing members so the new room includes them.
                ArrayList<BUser> ruList = new ArrayList();
                for (UserBean selectedUser : this.selectedUsers) {
                    String id = StringHelper.newStringBuilder("")
                            .append(selectedUser.getAuid()).toString();
                    BUser newUser = DaoCore.fetchOrCreateEntity(BUser.class, id);
                    newUser.setName(selectedUser.getTapaUsername());
                    newUser.setPictureThumbnail(selectedUser.getTapaAvatarUrl());
                    ruList.add(newUser);
                }
                if ("1to1".equals(thread.getType())) {
                    for (String id : existIds) {
                        ruList.add(DaoCore.fetchOrCreateEntity(BUser.class, id));
                    }
                }
                inviteUsers(ruList);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bThreadBean", this.thread);
        outState.putSerializable("open_type", Integer.valueOf(this.openType));
        outState.putSerializable("exist_ids", this.existIds);
    }

    /**
     * Created together with the fragment, so it is ready when onActivityCreated attaches it to the
     * search box.
     */
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
}
