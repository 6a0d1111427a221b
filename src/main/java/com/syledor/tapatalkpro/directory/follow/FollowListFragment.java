/*
 * Shows a list of users (followers, following or likers) for an account or a forum user, and keeps
 * its rows and counts in step with follow, unfollow and block actions. onActivityCreated reads its
 * arguments from saved state or the launching intent, wires the RecyclerView and adapter, starts
 * an Rx stream that is delivered on the main thread, and requests page 1. loadFollowList either
 * fetches a grouped following list in one call or asks FollowListFetcher for pages of 30, and
 * loadMore advances the page. Activity results, bus events and adapter clicks adjust itemCount,
 * followCount and followerCount. These feed the title, the result intent and the stored follow
 * count written in onPause.
 */
package com.syledor.tapatalkpro.directory.follow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.api.FollowedUsersFetcher;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.FollowItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.email_invate.EmailContactActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.util.ForumUtils;
import app.base.BaseActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowListFragment extends BaseFragment {


    BaseActivity activity;
    private View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    FollowListAdapter adapter;
    private FollowListFetcher fetcher;

    View noDataView;

    FollowListType listType;

    /**
     * Count shown in parentheses in the title when above zero. It is seeded from the arguments and
     * lowered as users are unfollowed or blocked.
     */
    int itemCount;

    /**
     * Account whose lists are shown. A zero in the arguments is replaced by the signed-in account.
     */
    private int auid;
    private String blogId;
    private int uid;
    private TapatalkForum tapatalkForum;
    private ForumStatus forumStatus;
    private ArrayList<HashMap> userMap;
    View loadingView;

    /**
     * Viewer's forum user id. It comes from the arguments, then from forum status if still zero,
     * and tapatalkForum overrides both when present.
     */
    int selfUserId;

    private String selfUsername;

    int forumId;

    private boolean isSelf;

    private UserProfile userProfile;
    private String likerAuids;
    /**
     * When set, the list loads in one grouped call, no scroll listener is attached, and the title
     * shows no count.
     */
    boolean showAsGroup = false;
    private boolean hideFollow = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = ((BaseActivity) getActivity());

        Bundle params;
        // Saved state takes precedence over intent extras. onSaveInstanceState writes the same
        // keys, so a recreated fragment restores its arguments.
        if (savedInstanceState != null) {
            params = savedInstanceState;
        } else {
            if (activity.getIntent() != null &&
                    activity.getIntent().getExtras() != null) {
                params = activity.getIntent().getExtras();
            } else
                params = null;
        }
        // With no params every field keeps its default.
        if (params != null) {
            this.listType = (FollowListType) params.getSerializable("follow_list_type");
            this.itemCount = params.getInt("follow_list_item_count", 0);
            this.auid = params.getInt("follow_list_auid", 0);
            this.blogId = params.getString("tag_string_blogid");
            this.uid = params.getInt("follow_list_uid", 0);
            this.tapatalkForum = (TapatalkForum) params.getSerializable("tapatalkforum");
            this.forumId = params.getInt("tapatalk_forum_id", 0);
            this.forumStatus = ForumStatusManager.getInstance().getForumStatus(forumId);
            hideFollow = params.getBoolean("tag_boolean_hide_follow", false);

            this.selfUserId = params.getInt("self_forum_user_id", 0);
            this.selfUsername = params.getString("self_forum_username", "");

            showAsGroup = params.getBoolean("is_show_as_group", false);
            // A value under this key that is not an ArrayList throws ClassCastException, which is
            // swallowed, so userMap stays null.
            try {
                this.userMap = (ArrayList<HashMap>) params.getSerializable("follow_list_user_map");
            } catch (ClassCastException e) {
            }

            likerAuids = params.getString(FollowListFragment.LIKE_LIST_AUIDS, "");
            if (this.listType == null)
                this.listType = FollowListType.AUID_PROFILE_FOLLOWERS;

            // Precedence: forum status only fills a zero id, whereas tapatalkForum, checked next,
            // overwrites whatever was set.
            if (this.forumStatus != null && this.selfUserId == 0) {
                this.selfUserId = StringUtils.parseInt(this.forumStatus.getUserId());
            }

            if (this.tapatalkForum != null) {
                this.selfUserId = this.tapatalkForum.getUserIdInt();
            }

            // Zero means no account was given, so the viewer's own lists are shown. Otherwise
            // isSelf is true only when the ids match, and isSelf later limits end-of-list
            // detection to the viewer's own following list.
            if (this.auid == 0) {
                this.auid = UserSession.getInstance().getAuid();
                this.isSelf = true;
            } else {
                this.isSelf = this.auid == UserSession.getInstance().getAuid();
            }
        }

        fetcher = new FollowListFetcher(activity);
        userProfile = UserProfile.getInstance(activity);

        setHasOptionsMenu(true);
        // rootView is assigned in onCreateView, which runs before onActivityCreated, so these
        // lookups find the inflated layout.
        recyclerView = rootView.findViewById(R.id.follow_list_lv);
        loadingView = rootView.findViewById(R.id.follow_list_screen_loading);
        bottomLoading = rootView.findViewById(R.id.follow_list_bottom_loading);

        noDataView = rootView.findViewById(R.id.follow_list_no_data);


        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FollowListAdapter(activity);
        adapter.setHideFollow(hideFollow);
        recyclerView.setAdapter(adapter);
        noDataView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        ViewGroup root_layout = rootView.findViewById(R.id.followlist_root);

        // The scroll listener is attached only to lists that are neither blog likers nor grouped.
        if (listType != FollowListType.BLOG_LIKER_LIST && !showAsGroup) {
            recyclerView.addOnScrollListener(new FollowScrollListener(this));
        }

        adapter.setMode(selfUserId);

        adapter.setListType(listType);
        adapter.setListener(new FollowItemClickListener(this));

        // Paging state is reset before the first request: page 1 and endReached false.
        endReached = false;
        // Following lists pass true as the adapter flag, the same flag addUsers receives for this
        // type in loadFollowList.
        if (FollowListType.AUID_PROFILE_FOLLOWING.equals(listType)) {
            adapter.setUsers(null, true);
        } else {
            adapter.setUsers(null, false);
        }
        recyclerView.setVisibility(View.GONE);

        noDataView.setVisibility(View.GONE);
        page = 1;
        if (fetcher == null)
            fetcher = new FollowListFetcher(activity);
        // The user map and forum status are handed to the fetcher before any request is made.
        fetcher.buildUserList(userMap, forumStatus);
        loadingView.setVisibility(View.VISIBLE);
        // The emitter runs on the io scheduler with buffering backpressure, and its callback runs
        // on the main thread. bindToLifecycle ties the subscription to the activity's lifecycle.
        Observable.create(new FollowListEmitter(this), Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new FollowListCallback(this));
        // Page 1 is requested at once. updateTitle then uses the itemCount from the arguments,
        // before any results arrive.
        loadFollowList();
        updateTitle();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the first permission is denied, a PermissionDialog is shown and nothing else happens.
        // An empty result array skips that branch, and the contacts screen opens only when both
        // the contacts and accounts checks pass.
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                new PermissionDialog(activity, 4).show();
                return;
            }
            if (StringUtils.checkContactsPermission(activity,this) &&
                    StringUtils.checkAccountsPermission(activity, this)) {
                startActivity(new Intent(activity, EmailContactActivity.class));
            }
        }
    }

    /**
     * Sends the follow with fid, fuid and auid as strings plus the viewer's username. It then
     * marks the auid as selected in the adapter right away, without waiting on the request.
     */
    void followUser(UserBean user) {
        if (user == null)
            return;
        FollowManager followManager = new FollowManager(activity, forumStatus);
        String fid = String.valueOf(user.getFid());
        String fuid = String.valueOf(user.getFuid());
        String auid = String.valueOf(user.getAuid());
        String tt_name = user.getTapaUsername();
        followManager.followUserByIds(fid, fuid, auid, tt_name, 0, UserSession.getInstance().getUsername(), false, null);
        adapter.addSelected(user.getAuid());

    }

    /**
     * unfollow a user by bean
     */
    final void unfollowUserBean(final UserBean user) {
        // A null user is ignored. Otherwise the method sends the unfollow, opens a Tapatalk user's
        // profile, and clears the auid from the adapter selection; on a following list it also
        // drops every row with that auid.
        if (user == null)
            return;
        FollowRequester followRequester = new FollowRequester(activity, forumStatus);
        String fid = String.valueOf(user.getFid());
        String fuid = String.valueOf(user.getFuid());
        String auid = String.valueOf(user.getAuid());
        followRequester.unfollowUser(fid, fuid, auid, null);

        if (user.isTapaUser()) {
            androidx.core.app.AppHelpers.openAppProfile(activity, user.getAuid(),
                    user.getTTUserNameOrUserName());
        }
        adapter.removeSelected(user.getAuid());
        if (FollowListType.AUID_PROFILE_FOLLOWING.equals(listType)) {
            int position;
            // After a removal, position-- keeps the index on the row that slid into the freed
            // slot. For example, with rows [A, B, B] and B removed, removing index 1 moves the
            // second B to index 1, and the loop checks it again.
            for (position = 0; position < adapter.getItems().size(); position++) {
                FollowItem followItem = adapter.getItems().get(position);
                if (followItem.getData() instanceof UserBean) {
                    UserBean followedUser = (UserBean) followItem.getData();
                    if (followedUser.getAuid() == user.getAuid()) {
                        adapter.getItems().remove(position--);
                    }
                }
            }
            // One full refresh runs after all removals because positions have shifted.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * current loading page
     */
    int page = 1;

    /**
     * The view under recyclerView. Which contains the loading indicator
     */
    View bottomLoading;

    /**
     * indicate we are loading list
     */
    boolean isLoading = false;

    /**
     * indicate that no more items could be loaded
     */
    boolean endReached = false;
    /**
     * clear the current items before the next loaded page is added
     */
    boolean pendingClear = false;

    /**
     * load the next page, chat likers are loaded at once
     */
    void loadMore() {
        // Chat liker lists are loaded at once, so their page stays at 1.
        if (listType != FollowListType.CHAT_TEXT_LIKER_LIST) {
            page++;
            bottomLoading.setVisibility(View.VISIBLE);
            loadFollowList();
        }
    }

    /**
     * load list from server
     */
    final void loadFollowList() {

        // Both callbacks clear isLoading and hide the two loading views.
        isLoading = true;
        if (showAsGroup) {
            new FollowedUsersFetcher(activity).fetchFollowing(auid, new FollowedUsersFetcher.FollowingListener() {
                @Override
                public void onFollowingLoaded(SparseArray<String> sections, SparseArray<ArrayList<UserBean>> listArray, ArrayList<Integer> ids) {
                    // A grouped result counts as empty when either array has no entries. The
                    // no-data view replaces the list only when page is 1.
                    boolean isEmpty = sections.size() == 0 || listArray.size() == 0;
                    bottomLoading.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    isLoading = false;
                    recyclerView.setVisibility(View.VISIBLE);
                    if (isEmpty && page == 1) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // The grouped call also returns the followed ids, which become the adapter
                    // selection before the sections are set.
                    adapter.setSelectedIds(ids);
                    adapter.setSections(sections, listArray);
                }
            });
        } else {
            // Requests the current page with 30 users per page. The same 30 is the threshold below
            // which the viewer's following list is treated as ended.
            fetcher.fetchFollowList(listType, auid, forumId, uid, page, 30, blogId, likerAuids, new FollowListFetcher.FollowListCallback() {
                @Override
                public void onUsersLoaded(ArrayList<UserBean> users) {
                    // When pendingClear is set, the old rows are cleared only once the next page
                    // arrives. The flag is then reset so later pages append.
                    if (pendingClear) {
                        adapter.clearItems();
                        pendingClear = false;
                    }
                    boolean isEmpty = StringUtils.isEmpty(users);
                    bottomLoading.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    isLoading = false;
                    recyclerView.setVisibility(View.VISIBLE);
                    // An empty later page keeps the rows already shown; only an empty first page
                    // swaps in the no-data view.
                    if (isEmpty && page == 1) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    // This local shadows the hideFollow field and is true only for account
                    // following lists. It differs from the value given to the adapter during
                    // setup.
                    boolean hideFollow = FollowListType.AUID_PROFILE_FOLLOWING.equals(listType);
                    adapter.addUsers(users, hideFollow);
                    // Only the viewer's own account following list detects its end. For example, a
                    // page of 12 users (fewer than 30) or an empty page sets endReached, while
                    // exactly 30 does not. Other list types never set endReached here.
                    if (listType == FollowListType.AUID_PROFILE_FOLLOWING && isSelf) {
                        itemCount = userProfile.getFollowCount();
                        if (StringUtils.isEmpty(users) || users.size() < 30)
                            endReached = true;
                    }

                }
            });
        }

    }


    /**
     * update activity title
     */
    final void updateTitle() {
        // A missing type falls back to followers, the same fallback used when reading arguments.
        if (this.listType == null) {
            listType = FollowListType.AUID_PROFILE_FOLLOWERS;
        }
        String title = "";
        // list types by their position in FollowListType
        switch (this.listType.ordinal()) {
            // Ordinals 0 and 2 use the followers string, 1 and 3 the following string, and 4 to 6
            // the like-list string. Any other ordinal leaves the title empty, so reordering
            // FollowListType changes these titles.
            case 0:
            case 2:
                title = getString(R.string.followers);
                break;
            case 1:
            case 3:
                title = getString(R.string.following);
                break;
            case 4:
            case 5:
            case 6:
                title = getString(R.string.like_list_title);
                break;
            default:
                break;
        }
        // For example, itemCount 5 appends " (5)". A zero or negative count, or a grouped list,
        // shows no number.
        if (!showAsGroup && itemCount > 0) {
            title = title + " (" + itemCount + ")";
        }

        activity.setTitle(title);

    }

    /**
     * Applies a follow, unfollow or block result in two passes, first to the row matching auid and
     * then to the row matching uid. Rows are removed only when the viewer is looking at their own
     * following list; otherwise only the following flag changes.
     */
    public void updateFollowState(String auid, String uid,
                                  boolean isFollow, boolean isBlock) {
        if (this.adapter == null)
            return;
        // True for account lists when the shown account is the viewer's, and for forum lists when
        // the shown forum user is the viewer. Every other list type gives false.
        boolean needCompareAuid = (this.listType == FollowListType.AUID_PROFILE_FOLLOWING
                || this.listType == FollowListType.AUID_PROFILE_FOLLOWERS)
                ? this.auid == UserSession.getInstance().getAuid()
                : ((this.listType
                == FollowListType.FORUM_PROFILE_FOLLOWERS
                || this.listType
                == FollowListType.FORUM_PROFILE_FOLLOWING)
                && this.uid == selfUserId);
        ArrayList<FollowItem> items = adapter.getItems();
        // On the viewer's own following list, a block or an unfollow removes the row and a follow
        // sets the flag.
        if (needCompareAuid && (this.listType == FollowListType.AUID_PROFILE_FOLLOWING
                || this.listType == FollowListType.FORUM_PROFILE_FOLLOWING)) {
            for (int i = 0; i < items.size(); i++) {
                FollowItem item = items.get(i);
                if (item != null && item.getData() instanceof UserBean) {
                    UserBean tempFollow = (UserBean) item
                            .getData();
                    // A row with auid zero is never matched, even when the given auid parses to
                    // zero.
                    if (tempFollow.getAuid() != 0 && tempFollow.getAuid() == StringUtils.parseInt(auid)) {
                        if (isBlock || !isFollow) {
                            adapter.getItems().remove(i);
                        } else {
                            tempFollow.setIsFollowing(isFollow);

                        }
                        // The loop stops at the first match, so at most one row changes per id.
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            // The second pass matches by forum user id and runs even when the auid pass already
            // changed a row.
            for (int i = 0; i < items.size(); i++) {
                FollowItem item = items.get(i);
                if (item != null && item.getData() instanceof UserBean) {
                    UserBean tempFollow = (UserBean) item
                            .getData();
                    if (tempFollow.getFuid() != 0 && tempFollow.getFuid() == StringUtils.parseInt(uid)) {
                        if (isBlock || !isFollow) {
                            adapter.getItems().remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        } else {
                            tempFollow.setIsFollowing(isFollow);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

        } else {
            // Other lists never remove rows. They only update the following flag of the first auid
            // match and the first fuid match.
            for (int i = 0; i < items.size(); i++) {
                FollowItem item = items.get(i);
                if (item.getData() instanceof UserBean) {
                    UserBean tempFollow = (UserBean) item
                            .getData();
                    if (tempFollow.getAuid() != 0 && tempFollow.getAuid() == StringUtils.parseInt(auid)) {
                        tempFollow.setIsFollowing(isFollow);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            for (int j = 0; j < items.size(); j++) {
                FollowItem item = items.get(j);
                if (item.getData() instanceof UserBean) {
                    UserBean tempFollow = (UserBean) item
                            .getData();
                    if (tempFollow.getFuid() != 0 && tempFollow.getFuid() == StringUtils.parseInt(uid)) {
                        tempFollow.setIsFollowing(isFollow);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1: a block always lowers itemCount and passes isFollow as false, and an
        // unfollow also lowers itemCount. The title is refreshed in both cases. isFollow defaults
        // to true, so a missing extra counts as still following.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isBlock = data.getBooleanExtra("tag_isblock_user", false);
                String userAuid = data.getStringExtra("tag_block_auid");
                String userUid = data.getStringExtra("tag_block_uid");
                boolean isFollow = data.getBooleanExtra("tag_user_isfollow", true);

                if (isBlock) {
                    itemCount--;
                    updateFollowState(userAuid, userUid, false, isBlock);
                    updateTitle();
                } else {
                    if (!isFollow) {
                        itemCount--;
                        updateTitle();
                    }
                    updateFollowState(userAuid, userUid, isFollow, isBlock);
                }
            }
        }
        else if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            // Request code 2 reads the same extras, but only a block lowers itemCount, and the
            // title is not refreshed.
            if (data != null) {
                boolean isBlock = data.getBooleanExtra("tag_isblock_user", false);
                String userAuid = data.getStringExtra("tag_block_auid");
                boolean isFollow = data.getBooleanExtra("tag_user_isfollow", true);
                String userUid = data.getStringExtra("tag_block_uid");
                if (isBlock) {
                    itemCount--;
                    updateFollowState(userAuid, userUid, false, isBlock);
                } else {
                    updateFollowState(userAuid, userUid, isFollow, isBlock);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // Re-reads the margin from the new configuration's resources; the top and bottom
            // padding are set to zero.
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; onActivityCreated finds every child view through this
        // rootView.
        rootView = inflater.inflate(R.layout.layout_follow_list, container, false);
        return rootView;
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        String name = eventMessage.getEventName();
        // A follow-update event only redraws the existing rows; nothing is reloaded.
        if ("com.tapatalk.kontrolkalemicomforum|update_follow_user".equals(name)) {
            //refresh the list
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }else if("com.tapatalk.kontrolkalemicomforum|block_tapatalk_user".equals(name) && adapter != null){
            // Blocks remove rows only from account follower and following lists. The ttid param is
            // unboxed and compared with each row's auid. The first match is removed, and
            // followCount and itemCount each drop by one.
            if(listType == FollowListType.AUID_PROFILE_FOLLOWERS ||
                    listType == FollowListType.AUID_PROFILE_FOLLOWING ){
                int ttid = (Integer) eventMessage.getParams().get("ttid");

                int forRemovePosition = -1;
                for (int i = 0; i < adapter.getItems().size() ; i++ ){
                    if(adapter.getItems().get(i).getData() instanceof UserBean
                            && ((UserBean)adapter.getItems().get(i).getData()).getAuid() == ttid){
                        forRemovePosition = i;
                        break;
                    }
                }
                if(forRemovePosition != -1){
                    if(listType == FollowListType.AUID_PROFILE_FOLLOWERS ||
                            listType == FollowListType.AUID_PROFILE_FOLLOWING){
                        followCount --;
                    }
                    itemCount --;
                    adapter.getItems().remove(forRemovePosition);
                    // notifyItemRemoved updates just that one row instead of refreshing the whole
                    // list.
                    adapter.notifyItemRemoved(forRemovePosition);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns followCount and followerCount in the result intent before
        // finishing.
        if (android.R.id.home == item.getItemId()) {
            activity.setResult(Activity.RESULT_OK, buildResultIntent());
            activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // For the following list, itemCount replaces the stored follow count only when they
        // differ, and then a change notice is sent. For the followers list, a non-zero
        // followerCount is added to the stored count; for example, a stored 10 and followerCount 2
        // store 12.
        if (FollowListType.AUID_PROFILE_FOLLOWING.equals(listType)) {
            if (itemCount == userProfile.getFollowCount())
                return;
            userProfile.setFollowCount(itemCount);
            ForumUtils.notifyFollowCountChanged();
        } else if (FollowListType.AUID_PROFILE_FOLLOWERS.equals(listType)) {
            if (followerCount == 0)
                return;
            userProfile.setFollowCount(followerCount + userProfile.getFollowCount());
            ForumUtils.notifyFollowCountChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return so any bean changes made while paused show up.
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Writes the keys onActivityCreated reads. forumStatus is not saved; it is looked up again
        // through forumId.
        state.putSerializable("follow_list_type", listType);
        state.putInt("follow_list_item_count", itemCount);
        state.putInt("follow_list_auid", auid);
        state.putInt("tapatalk_forum_id", forumId);
        state.putString("tag_string_blogid", blogId);
        state.putInt("follow_list_uid", uid);
        state.putBoolean("tag_boolean_hide_follow", hideFollow);
        state.putInt("self_forum_user_id", selfUserId);
        state.putString("self_forum_username", selfUsername);
        state.putString(FollowListFragment.LIKE_LIST_AUIDS, likerAuids);
        state.putBoolean("is_show_as_group", showAsGroup);
        state.putSerializable("tapatalkforum", tapatalkForum);
    }

    /**
     * Key for the liker auid string, read during setup and written on save.
     */
    final static String LIKE_LIST_AUIDS = "tag_liker_auids";

    /**
     * Both counts start at zero. In this fragment only onEvent changes followCount, and only by
     * lowering it, so the returned value can be negative.
     */
    public Intent buildResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("tag_follow_count", followCount);
        intent.putExtra("tag_follower_count", followerCount);
        return intent;
    }

    int followCount = 0, followerCount = 0;

    /** Net unfollows made on this screen; never below zero. */
    int unfollowedCount = 0;

    /** Set once the cached list has been shown. */
    boolean isCacheLoaded = false;
}
