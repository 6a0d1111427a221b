/*
 * Lets the signed-in account pick a contact to chat with. It first lists the accounts it follows,
 * falling back to followers, then filters or searches as text is typed. Results are kept as a
 * LinkedHashMap from section title ("Tapatalk" or a forum name) to users, which the inner adapter
 * flattens into parallel lists of section headers, user rows and a loading footer. Typed text is
 * debounced, matched in the local database on an io thread, and sent to a remote search when
 * nothing matches locally. startPmForUser and loadForumAndPm fetch a forum's status and hand it to
 * ForumStatusCallback, which calls back into openChat, showPmOptions, showNoPermissionDialog or
 * showLoginPrompt.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.syledor.tapatalkpro.action.directory.UserGroupSearch;
import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.follow.InviteHelper;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.chat.ChatInviteDialog;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.TapaTalkToChatBean;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.EndlessLinearScrollListener;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchFollowUserActivity extends BaseActivity {
    public static final String TAG = SearchFollowUserActivity.class.getSimpleName();

    /**
     * items and viewTypes are parallel lists. viewTypes[i] names the kind of items[i]:
     * "view_selection" is a header string, "view_search_user_content" a UserBean, and
     * "view_loding" the footer marker. Every add or remove must touch both lists to keep positions
     * aligned.
     */
    class SearchUserAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        private List<String> viewTypes = new ArrayList<>();
        private List<Object> items = new ArrayList<>();

        public SearchUserAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Rebuilds allUsers and groupedUsers from users, skipping auids listed in ignoredUserIds.
         * A user with a positive auid goes into the "Tapatalk" section, flagged to show Tapatalk
         * data. A user with a non-zero fid and a forum name also gets a clone under that forum
         * name. So auid 7 on forum "Foo" appears in both sections. The grouped map then replaces
         * the rows through showGroupedResults; this method does not notify the RecyclerView.
         */
        public void buildUserList() {
            items.clear();
            allUsers.clear();
            groupedUsers.clear();
            if (users.size() > 0) {
                List<UserBean> tapaUserList = new ArrayList<>();
                for (int i = 0; i < users.size(); i++) {
                    if (ignoredUserIds.contains(users.get(i).getAuid()+"")) {
                        continue;
                    }
                    if (users.get(i).getAuid() > 0) {
                        // Put lazily so the section exists only when a user qualifies; the map
                        // holds the same list object, so later adds to tapaUserList show up in it.
                        if (groupedUsers.get("Tapatalk") == null) {
                            groupedUsers.put("Tapatalk", (ArrayList<UserBean>) tapaUserList);
                        }
                        users.get(i).setShowInTapatalk(true);
                        tapaUserList.add(users.get(i));
                        allUsers.add(users.get(i));
                    }
                    if (users.get(i).getFid() != 0 && StringUtils.isNotEmpty(users.get(i).getForumName())) {
                        // A separate clone lets the forum entry carry showInTapatalk false while
                        // the Tapatalk entry keeps true.
                        UserBean temp = ((UserBean) users.get(i).clone());
                        temp.setShowInTapatalk(false);
                        if (groupedUsers.get(temp.getForumName()) != null) {
                            groupedUsers.get(temp.getForumName()).add(temp);
                        } else {
                            ArrayList<UserBean> userBeanList = new ArrayList<>();
                            userBeanList.add(temp);
                            groupedUsers.put(temp.getForumName(), userBeanList);
                        }
                        allUsers.add(temp);
                    }

                    if (!ignoredUserIds.contains(users.get(i).getAuid()+"")) {
                        items.add(users.get(i));
                        viewTypes.add("view_search_user_content");
                    }
                }
                showGroupedResults(groupedUsers,null);
            }
        }

        /**
         * getItemViewType maps the marker to type 2, so onCreateViewHolder inflates the loading
         * row for it.
         */
        public void addLoadingFooter() {
            viewTypes.add("view_loding");
            items.add("view_loding");
            notifyDataSetChanged();
        }

        /**
         * Each list loses its last element only if that element is the marker, so calling this
         * with no footer, or on empty lists, leaves the rows unchanged.
         */
        public void removeLoadingFooter() {
            if (viewTypes.size() > 0) {
                String type = viewTypes.get(viewTypes.size()-1);
                if (type != null && "view_loding".equals(type)) {
                    viewTypes.remove(viewTypes.size()-1);
                }
            }
            if (items.size() > 0) {
                Object item = items.get(items.size()-1);
                if (item != null && "view_loding".equals(String.valueOf(item))) {
                    items.remove(items.size()-1);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Adds each group's users after the existing rows, sorted in place by natural order, with
         * no header rows. It does not notify the RecyclerView; the caller must.
         */
        public void appendGroupedUsers(LinkedHashMap<String, ArrayList<UserBean>> grouped) {
            if (grouped.size() > 0) {
                for (String key : grouped.keySet()) {
                    ArrayList<UserBean> list = grouped.get(key);
                    Collections.sort(list);
                    for (int i = 0;i < list.size();i++) {
                        viewTypes.add("view_search_user_content");
                        items.add(list.get(i));
                    }
                }
            }
        }

        public void clearItems() {
            items.clear();
            viewTypes.clear();
        }

        /**
         * Replaces all rows: for each key in insertion order it adds a header row and then its
         * users. A null map leaves the current rows untouched, which is how stale or failed
         * searches are ignored.
         */
        public void showGroupedResults(LinkedHashMap<String, ArrayList<UserBean>> grouped, String curKeyword) {

            if (grouped == null)
                return;

            items.clear();
            viewTypes.clear();
            if (grouped.size() > 0) {
                for (String key : grouped.keySet()) {
                    viewTypes.add("view_selection");
                    items.add(key);
                    ArrayList<UserBean> list = grouped.get(key);
                    // Local results are sorted in place by natural order, which also reorders the
                    // map's lists; remote results keep the server's order.
                    if (!isRemoteSearch)
                        Collections.sort(list);

                    // With a keyword, a forum section whose first user's forum username differs
                    // from it, case-insensitively, gets an extra row for the typed name. That row
                    // has auid and fuid 0 and the section's fid and forum name. For keyword "bob"
                    // and a section starting with "Bobby", a "bob" row is placed before the list.
                    if (!StringUtils.isEmpty(curKeyword) && !key.equals("Tapatalk") && !list.get(0).getForumUsername().equalsIgnoreCase(curKeyword)) {
                        // Create a show search name item.
                        UserBean curBean = new UserBean();
                        curBean.setAuid(0);
                        curBean.setForumUsername(curKeyword);
                        curBean.setFid(list.get(0).getFid());
                        curBean.setForumName(list.get(0).getForumName());
                        curBean.setFuid(0);
                        viewTypes.add("view_search_user_content");
                        items.add(curBean);
                    }

                    for (int i = 0;i < list.size();i++) {
                        viewTypes.add("view_search_user_content");
                        items.add(list.get(i));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if ("view_selection".equals(viewTypes.get((position)))) {
                return 0;
            } else if ("view_loding".equals(viewTypes.get(position))) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, final int i) {
            Object item = items.get(i);
            int viewType = getItemViewType(i);
            // A null entry leaves the holder unbound.
            if (item == null) {
                return;
            }
            if (viewType == 1) {
                final UserBean userBean = (UserBean) item;
                final UserViewHolder holder = (UserViewHolder) recyclerViewHolder;
                // Tapatalk-section rows use the Tapatalk avatar; forum rows use the forum avatar
                // keyed by fid and fuid. Both use a placeholder matching the light or dark theme.
                if (userBean.isShowInTapatalk()) {
                    ImageLoader.loadAvatar(userBean.getTapaAvatarUrl(), holder.avatar, ThemeSettings.isLightTheme(SearchFollowUserActivity.this) ? R.drawable.default_profile_avatar : R.drawable.default_profile_avatar_dark);
                } else {
                    ImageLoader.loadForumAvatar(userBean.getFid(), userBean.getFuid() + "", userBean.getForumAvatarUrl(), holder.avatar, ThemeSettings.isLightTheme(SearchFollowUserActivity.this) ? R.drawable.default_profile_avatar : R.drawable.default_profile_avatar_dark);
                }

                // Set click event for user.
                holder.participates.setOnClickListener(new UserItemClickListener(this, userBean));

                String name;
                // Tapatalk rows show the Tapatalk username; forum rows show the forum display
                // name, or the username when there is none.
                if (userBean.isShowInTapatalk())
                    name = userBean.getTapaUsername();
                else
                    name = userBean.getForumUserDisplayNameOrUserName();

                holder.userName.setText(name);

                // The Tapatalk badge marks any account with a positive auid, even in a forum
                // section, unless the VIP check below hides it.
                if (userBean.getAuid() > 0) {
                    holder.ttIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.ttIcon.setVisibility(View.GONE);
                }

                // A VIP badge replaces the Tapatalk badge
                if (userBean.getViewStatus() > 0) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.ttIcon.setVisibility(View.GONE);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }

                // The subtitle needs both forum username and forum name. Tapatalk rows show
                // "username · forum", which links the account to its forum identity. Forum rows
                // show only the forum name.
                if (StringUtils.isEmpty(userBean.getForumUsername()) || StringUtils.isEmpty(userBean.getForumName())) {
                    holder.description.setVisibility(View.GONE);
                } else {
                    holder.description.setVisibility(View.VISIBLE);
                    if (userBean.isShowInTapatalk()) {
                        holder.description.setText(userBean.getForumUsername() + " " + '\u00B7' + " " + userBean.getForumName());

                    } else {
                        holder.description.setText(userBean.getForumName());
                    }

                }

                // The checkmark image is set on every bind because holders are recycled; its
                // visibility follows the bean's checked flag.
                holder.selectIcon.setImageResource(R.drawable.following);

                if (userBean.isChecked()) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                }

            } else if (viewType == 0) {
                String title = (String) item;

                final SectionTitleHolder holder = (SectionTitleHolder) recyclerViewHolder;

                // Headers here never show the action text; the background is themed gray or dark.
                holder.actionText.setVisibility(View.GONE);

                holder.titleLayout.setVisibility(View.VISIBLE);

                holder.titleText.setText(title);

                holder.titleLayout.setBackgroundResource(ThemeUtil.getThemedResId(context, R.color.gray_e8, R.color.dark_bg_color));
            }

        }

        public class UserViewHolder extends RecyclerView.ViewHolder {
            View participates;
            RoundedImageView avatar;
            TextView userName;
            ImageView vipIcon;
            ImageView ttIcon;
            TextView description;
            View divider;
            ImageView selectIcon;

            public UserViewHolder(View itemView) {
                super(itemView);
                participates = itemView.findViewById(R.id.participates);
                avatar = (RoundedImageView) itemView.findViewById(R.id.avater_bg);
                userName = (TextView) itemView.findViewById(R.id.participatesUser);
                vipIcon = (ImageView) itemView.findViewById(R.id.vip_icon);
                ttIcon = (ImageView) itemView.findViewById(R.id.tt_icon);
                description = (TextView) itemView.findViewById(R.id.description);
                divider = itemView.findViewById(R.id.participates_diver);
                // The divider is hidden once, at creation, for every user row.
                divider.setVisibility(View.INVISIBLE);
                selectIcon = (ImageView) itemView.findViewById(R.id.select);
            }
        }

        public class SectionTitleHolder extends RecyclerView.ViewHolder {
            TtfTypeTextView titleText;
            RelativeLayout titleLayout;
            TtfTypeTextView actionText;

            public SectionTitleHolder(View itemView) {
                super(itemView);
                titleText = (TtfTypeTextView) itemView.findViewById(R.id.searchlist_stringtext);
                titleLayout = (RelativeLayout) itemView.findViewById(R.id.titleitem_layout);
                actionText = (TtfTypeTextView) itemView.findViewById(R.id.searchlist_stringaction);
            }
        }

        public class LoadingHolder extends RecyclerView.ViewHolder {
            public LoadingHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            RecyclerView.ViewHolder holder = null;
            if (i == 0) {
                View view = inflater.inflate(R.layout.searchlist_sectiontitle_item, viewGroup, false);
                holder = new SectionTitleHolder(view);
            } else if (i == 2) {
                View view = inflater.inflate(R.layout.recycler_loading_more, viewGroup, false);
                holder = new LoadingHolder(view);
            } else {
                View view = inflater.inflate(R.layout.invite_name_item, viewGroup, false);
                holder = new UserViewHolder(view);
            }

            return holder;
        }
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Auids, as strings, of users ChatManager reports as connected; buildUserList compares auid +
     * "" against them, so auid 42 is hidden when "42" is listed.
     */
    private List<String> ignoredUserIds;
    EditText searchEditText;
    SearchUserAdapter adapter;

    /**
     * Source list that buildUserList reads to derive allUsers and groupedUsers.
     */
    ArrayList<UserBean> users = new ArrayList<>();
    private ArrayList<UserBean> allUsers = new ArrayList<>();
    /**
     * Paging starts only while mode is 0 and both endReached and loadingMore are false;
     * loadMoreUsers sets loadingMore before searching.
     */
    int mode;
    boolean endReached = false;
    boolean loadingMore = false;
    private ActionBar actionBar;
    /**
     * Written on the io thread by the search pipeline and read on the main thread by the adapter
     * and openChat. When true, sorting is skipped and rows are treated as remote results.
     */
    boolean isRemoteSearch = false;
    LinkedHashMap<String, ArrayList<UserBean>> groupedUsers = new LinkedHashMap<String, ArrayList<UserBean>>();
    private ForumManager forumManager = new ForumManager();
    /**
     * Defaults to 102 and can be overridden by the "trackevent_value" intent extra; passed on to
     * every conversation, PM and chat start.
     */
    int trackEventValue = 102;

    /**
     * Keyword for paged searches in loadMoreUsers and for the local name filter in setupSearch.
     */
    String searchKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window and inflated views pick it up.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_user_layout);
        setupToolbar(findViewById(R.id.toolbar));

        if (getIntent() != null)
            trackEventValue = getIntent().getIntExtra("trackevent_value", 102);

        UserSession.getInstance().getAuid();

        searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchEditText.setBackgroundResource(ThemeUtil.getThemedResId(this, R.color.all_white, R.color.all_black));
        // Enter and Search keys only hide the keyboard and consume the key-down; the search itself
        // runs from text changes in setupSearch.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((i == KeyEvent.KEYCODE_ENTER) || (i == KeyEvent.KEYCODE_SEARCH)) {
                        TkUtils.hideKeyboard(SearchFollowUserActivity.this, searchEditText);
                        return true;
                    }
                }
                return false;
            }
        });
        PreferenceUtil.applyPreferences(this);
        recyclerView = (RecyclerView) findViewById(R.id.chat_search_user_recylerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // For each page from EndlessLinearScrollListener, a loading footer is added before
        // loadMoreUsers; removeLoadingFooter in refreshUserList or the search subscriber takes it
        // away.
        recyclerView.addOnScrollListener(new EndlessLinearScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int pageno) {
                if (mode == 0 && !endReached && !loadingMore) {
                    adapter.addLoadingFooter();
                    loadMoreUsers(pageno);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change hides the keyboard so it does not cover the list.
                TkUtils.hideKeyboard(SearchFollowUserActivity.this, searchEditText);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);
            }
        });

        // Read before any list is built so buildUserList can hide users who are already connected.
        ignoredUserIds = ChatManager.getInstance().getConnectedUserIds();
        actionBar = getSupportActionBar();
        if (actionBar!= null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.select_contact);
        }
        // setupSearch subscribes before the adapter exists. RxTextView.textChanges emits the
        // current text on subscribe, but the 200 ms debounce delivers it to the main thread after
        // onCreate has set the adapter.
        setupSearch();

        if (adapter == null) {
            adapter = new SearchUserAdapter(this);
        }

        recyclerView.setAdapter(adapter);

        // The footer stays until the follow list arrives and refreshUserList removes it.
        adapter.addLoadingFooter();

        FollowDataManager followDataManager = new FollowDataManager(this);

        // Fall back to fetching the followers when no following users pass the filter
        final Observable<List<UserBean>> followingUsers = followDataManager.observeFollowingList()
                .filter(new FollowingUserFilter(this))
                .switchIfEmpty(followDataManager.fetchFollowers(UserSession.getInstance().getAuid(), null));

        // The lists load on an io thread and arrive on the main thread; bindToLifecycle
        // unsubscribes with the activity, so FollowingUserAction is not called after it ends.
        followingUsers.compose(this.<List<UserBean>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FollowingUserAction(this));
    }

    /**
     * Marks the search as remote at once; the request itself runs in RemoteSearchFunc when the
     * returned observable is subscribed inside the flatMap.
     */
    Observable<LinkedHashMap<String, ArrayList<UserBean>>> searchRemoteUsers(String keyword) {
        isRemoteSearch = true;
        return Observable.just(keyword).flatMap(new RemoteSearchFunc(this));
    }

    /**
     * Skipped while finishing so no dialog is shown on a closing window; the chosen index from
     * profile_instant_pm_list goes to ChatOptionClickListener with this user.
     */
    void showChatOptionsDialog(UserBean userBean) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.profiles_chat_select));
            builder.setItems(R.array.profile_instant_pm_list, new ChatOptionClickListener(this, userBean));
            builder.create().show();
        }
    }

    /**
     * The footer is removed before rebuilding so the marker does not stay at the end of the rows;
     * buildUserList itself does not notify, hence the explicit call.
     */
    void refreshUserList() {
        if (adapter != null) {
            adapter.removeLoadingFooter();
            adapter.buildUserList();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEvent(EventMessage event) {
        // After a login on a forum, the ForumStatus stored by ForumStatusCallback is looked up by
        // forum id. For selectedUser it then starts a conversation if supported, otherwise a PM,
        // or shows the no-permission dialog. Nothing happens when either the status or
        // selectedUser is null.
        switch (event.getEventName()) {
            case "com.tapatalk.kontrolkalemicomforum|login_request":
                int forumId = event.getInt("forumid");
                ForumStatus fs = ForumStatusManager.getInstance().getForumStatus(forumId);
                if (fs != null && selectedUser != null) {
                    if (fs.isCanSendPm()) {
                        if (fs.isSupportConversation()) {
                            AppHelpers.startConversation(this, selectedUser, fs, trackEventValue);
                        } else {
                            AppHelpers.startPrivateMessage(this, fs, selectedUser, trackEventValue);
                        }
                    } else {
                        showNoPermissionDialog();
                    }
                }
                break;
        }
    }

    /**
     * The login button hands the forum status to TapataklkForumServiceClickListener; Cancel goes
     * to DialogCancelListener.
     */
    void showLoginPrompt(ForumStatus status) {
        if (isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(SearchFollowUserActivity.this);
        builder.setMessage(getString(R.string.login_pm));
        builder.setPositiveButton(getString(R.string.onboarding_login),
                new TapataklkForumServiceClickListener(SearchFollowUserActivity.this,
                        status));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogCancelListener(SearchFollowUserActivity.this));
        AlertDialog dialog = builder.create();
        // Requested before show(), since window features must be set before the dialog's content
        // is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

    }

    /**
     * The listener receives the search too; loadingMore stays true until that listener resets it.
     */
    void loadMoreUsers(int page) {
        loadingMore = true;
        UserGroupSearch search = new UserGroupSearch(this);
        search.searchUsers(searchKeyword, page, new LoadMoreSearchListener(this, search));
    }

    /**
     * A user with a non-zero fid needs that forum's status first. A forum known to ForumManager is
     * fetched directly; otherwise it is loaded by id. With fid 0, or when loading returns no
     * forum, a chat opens with a null status. The spinner is closed by ForumStatusCallback or by
     * the empty-result branch.
     */
    void startPmForUser(final UserBean userBean) {
        if (userBean.getFid() != 0) {
            if (isFinishing())
                return;

            final ProgressDialog progressDialog= StringUtils.createProgressDialog(this, getString(R.string.loading), ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            TapatalkForum tapatalkForum = forumManager.getForum(userBean.getFid());

            if (tapatalkForum == null) {
                ForumLoader forumLoader = new ForumLoader(this);
                forumLoader.loadForums(userBean.getFid() + "", new ForumLoader.ForumListCallback() {
                    @Override
                    public void onForumsLoaded(ArrayList<TapatalkForum> forums) {
                        if (forums != null && forums.size() > 0) {
                            TapatalkForum tapatalkForum = forums.get(0);

                            requestForumStatus(tapatalkForum,progressDialog, userBean,true);
                        } else {
                            progressDialog.dismiss();
                            openChat(userBean,null);
                        }
                    }
                });

                return;
            }

            ForumEngineTask forumEngineTask = new ForumEngineTask(this, tapatalkForum, TapatalkEngine.CallMethod.ASNC);
            // directChat is true, so on success ForumStatusCallback goes straight to openChat with
            // the fetched status.
            forumEngineTask.fetchForumStatus(false,new ForumStatusCallback(SearchFollowUserActivity.this, progressDialog, true, userBean));
        } else {

            openChat(userBean, null);

        }
    }

    /**
     * Skipped while finishing; the single button only dismisses the dialog.
     */
    final void showNoPermissionDialog() {
        if (isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_permission_pm));
        builder.setPositiveButton(getResources().getString(R.string.dlg_positive_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int i)
                    {
                        dlg.dismiss();
                    }
                });

        AlertDialog dlg = builder.create();
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.show();
    }

    /**
     * Shared by both chat entry points; dicrectChat decides whether ForumStatusCallback opens a
     * chat or runs the invite/PM checks.
     */
    private void requestForumStatus(TapatalkForum tapatalkForum, ProgressDialog progressDialog, UserBean userBean, boolean dicrectChat) {
        ForumEngineTask forumEngineTask = new ForumEngineTask(this, tapatalkForum, TapatalkEngine.CallMethod.ASNC);
        forumEngineTask.fetchForumStatus(false,new ForumStatusCallback(SearchFollowUserActivity.this, progressDialog, dicrectChat, userBean));
    }

    void openChat(UserBean userBean, ForumStatus forumStatus) {
        // isT marks a forum-only contact. After a remote search, that is a row not shown in the
        // Tapatalk section; after a local one, a user with auid 0. So locally auid 0 gives true
        // and auid 15 gives false.
        boolean isT = (isRemoteSearch && !userBean.isShowInTapatalk())
                || (!isRemoteSearch && userBean.getAuid() == 0);
        TapaTalkToChatBean bean = new TapaTalkToChatBean(isT ? true : false,
                userBean.getForumAvatarUrl(), userBean.getForumUserDisplayNameOrUserName(),
                userBean.getTapaUsername(), userBean.getAuid()+"", true);
        bean.setForumStatus(forumStatus);
        bean.setTag(TAG);
        bean.setTrackeventValue(trackEventValue);
        ChatManager.getInstance().openChatRoom(this, bean);
    }

    /**
     * Each text change waits 200 ms, then on the main thread the rows are cleared and a footer
     * added. On io the text is matched in the local database: no matches switches to a remote
     * search whose errors become null; matches are grouped by section. Results return on the main
     * thread to replace the rows. A null result, from a database error, a failed remote search or
     * stale text, only removes the footer.
     */
    public void setupSearch() {
        RxTextView.textChanges(searchEditText)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        // Runs on the main thread because it touches the adapter; the observeOn
                        // below moves the lookups to io.
                        adapter.clearItems();
                        adapter.addLoadingFooter();
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<CharSequence, Observable<LinkedHashMap<String, ArrayList<UserBean>>>>() {
                    @Override
                    public Observable<LinkedHashMap<String, ArrayList<UserBean>>> call(CharSequence charSequence) {

                        final String curKeyword = charSequence.toString();

                        List<UserBean> matchUsers;
                        try {
                            matchUsers = DaoManager.getInstance().findUsers(curKeyword);
                        } catch (Exception e) {
                            // A database failure becomes null, which the subscriber treats as a
                            // result to ignore, so the pipeline keeps running.
                            return Observable.<LinkedHashMap<String, ArrayList<UserBean>>>just(null);
                        }

                        // Local matches for a non-empty keyword still count as a remote-style
                        // search, so showGroupedResults keeps their order; an empty keyword sorts
                        // them.
                        isRemoteSearch = StringUtils.isNotEmpty(curKeyword);

                        if (StringUtils.isEmptyList(matchUsers)) {
                            // Nothing found locally, search on the server
                            isRemoteSearch = true;
                            return searchRemoteUsers(curKeyword).onErrorReturn(new Func1<Throwable, LinkedHashMap<String, ArrayList<UserBean>>>() {
                                @Override
                                public LinkedHashMap<String, ArrayList<UserBean>> call(Throwable throwable) {
                                    return null;
                                }
                            });

                        } else {
                            LinkedHashMap<String, ArrayList<UserBean>> newGroup = new LinkedHashMap<>();

                            ArrayList<UserBean> tapaList = new ArrayList<>();

                            // Grouped like buildUserList: Tapatalk rows under "Tapatalk", forum
                            // rows that have a forum name under that name. A name is kept only if
                            // it contains searchKeyword; String.contains is case-sensitive.
                            for(int i = 0;i < matchUsers.size();i++) {
                                UserBean curUser = matchUsers.get(i);
                                if (curUser.isShowInTapatalk()) {
                                    if (curUser.getTapaUsername().contains(searchKeyword)) {
                                        if (newGroup.get("Tapatalk") == null) {
                                            newGroup.put("Tapatalk", tapaList);
                                        }

                                        tapaList.add(curUser);
                                    }
                                } else {
                                    if (curUser.getForumUserDisplayNameOrUserName().contains(searchKeyword) && StringUtils.isNotEmpty(curUser.getForumName())) {
                                        if (newGroup.get(curUser.getForumName()) != null) {
                                            newGroup.get(curUser.getForumName()).add(curUser);
                                        } else {
                                            ArrayList<UserBean> list = new ArrayList<>();
                                            list.add(curUser);
                                            newGroup.put(curUser.getForumName(), list);
                                        }
                                    }
                                }
                            }
                            // Drop the result when the text changed in the meantime
                            return Observable.just(searchEditText.getText().toString().equalsIgnoreCase(curKeyword) ? newGroup : null);
                        }
                    }
                })
                .compose(this.<LinkedHashMap<String, ArrayList<UserBean>>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LinkedHashMap<String, ArrayList<UserBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LinkedHashMap<String, ArrayList<UserBean>> stringArrayListLinkedHashMap) {
                        // The footer goes first, then the rows are replaced; a null map only
                        // removes the footer.
                        adapter.removeLoadingFooter();
                        adapter.showGroupedResults(stringArrayListLinkedHashMap,null);
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * onInvite sends a conversation invite when conversations are supported, otherwise a forum PM
     * invite only when PMs are enabled, and then caches the invite. onCancel closes the dialog and
     * adds the user to the invite cache under the key ForumStatusCallback reads. It then starts a
     * conversation or PM, or shows the no-permission dialog or the login prompt.
     */
    public void showPmOptions(final Context context, final ForumStatus forumStatus, final UserBean user) {
        final ChatInviteDialog dialog = new ChatInviteDialog(context, forumStatus, user);
        dialog.show(new ChatInviteDialog.InviteDialogListener() {
            @Override
            public void onInvite(DialogInterface dlh) {
                if (forumStatus.isSupportConversation()) {
                    InviteHelper.sendInvitePm(context, forumStatus, user.getForumUserDisplayNameOrUserName());
                } else {
                    if (forumStatus.isPmEnable())
                        InviteHelper.sendInviteForumPm(context, forumStatus, user.getForumUserDisplayNameOrUserName());
                }
                InviteHelper.cacheInvite(context, forumStatus, user.getFuid(), user.getForumUsername());
            }

            @Override
            public void onCancel(DialogInterface dlh) {
                dlh.dismiss();
                int fuid = user.getFuid();
                String forumUsername = user.getForumUsername();
                // Remember the user as invited on this forum
                String cacheKey = CacheManager.getCachePath(context) + "/invitecache" + forumStatus.getForumId() + fuid
                        + UserSession.getInstance().getAuid();
                Object cached = CacheManager.readCache(cacheKey);
                // alreadyCached prevents a second entry for the same fuid; the cache is written
                // only when this fuid is new, with just fuid and forum username.
                boolean alreadyCached = false;
                List<UserBean> invitedUsers;
                if (cached instanceof List) {
                    invitedUsers = (List<UserBean>) cached;
                    for (UserBean invitedUser : invitedUsers) {
                        if (invitedUser.getFuid() == fuid) {
                            alreadyCached = true;
                            break;
                        }
                    }
                } else {
                    invitedUsers = new ArrayList<>();
                }
                if (!alreadyCached) {
                    UserBean invitedUser = new UserBean();
                    invitedUser.setFuid(fuid);
                    invitedUser.setForumUsername(forumUsername);
                    invitedUsers.add(invitedUser);
                    CacheManager.writeCache(cacheKey, invitedUsers);
                }
                // Same order as ForumStatusCallback's already-invited branch: logged in with PM
                // rights gives a conversation or PM, without rights the no-permission dialog, and
                // not logged in the login prompt.
                if (forumStatus.isLogin()) {
                    if (forumStatus.isCanSendPm()) {
                        if (forumStatus.isSupportConversation()) {
                            AppHelpers.startConversation(SearchFollowUserActivity.this, user, forumStatus, trackEventValue);
                        } else {
                            AppHelpers.startPrivateMessage(SearchFollowUserActivity.this, forumStatus, user, trackEventValue);
                        }
                    } else {
                        showNoPermissionDialog();
                    }
                    return;
                }
                showLoginPrompt(forumStatus);
            }
        });
    }

    /**
     * Unlike startPmForUser, this records selectedUser for the login_request event and passes
     * directChat false, so ForumStatusCallback runs the invite/PM checks. A forum that cannot be
     * loaded only closes the spinner.
     */
    public void loadForumAndPm(final UserBean userBean) {
        if (isFinishing())
            return;
        final ProgressDialog progressDialog= StringUtils.createProgressDialog(this, getString(R.string.loading), ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        selectedUser = userBean;
        ForumLoader forumLoader = new ForumLoader(this);
        forumLoader.loadForum(String.valueOf(userBean.getFid()) ,new ForumLoader.ForumCallback() {
            @Override
            public void onForumLoaded(TapatalkForum tapatalkForum) {
                if (tapatalkForum != null) {
                    requestForumStatus(tapatalkForum, progressDialog, userBean,false);
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }


    private UserBean selectedUser;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hides the keyboard before finishing; false is returned even when the item is
        // handled.
        switch(item.getItemId()){
            case android.R.id.home:
                TkUtils.hideKeyboard(this, searchEditText);
                finish();
                break;
            default:
                break;
        }
        return false;
    }
}
