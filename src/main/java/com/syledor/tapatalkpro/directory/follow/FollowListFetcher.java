/*
 * Fetches one page of users for a FollowListType and hands it to an optional FollowListCallback.
 * Each fetch builds a UserFollowManager that carries the stored username and filters, then
 * dispatches on the type to a network load whose callback forwards the list. The two following
 * types also save the list to the following-user table when the page is non-empty and belongs to
 * the session user. For LIKES_LIST, the page sliced from cachedUsers goes through a follow-status
 * check in UserFollowChecker, and CanceledUserListCacheCallback handles the result.
 */
package com.syledor.tapatalkpro.directory.follow;

import android.content.Context;

import com.syledor.tapatalkpro.api.UserFollowManager;
import com.syledor.tapatalkpro.follow.UserFollowChecker;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.util.FollowListTracker;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.json.MapConfigReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads one page of a user list by type and passes it to the callback. LIKES_LIST does not
 * call the network for the list itself; it pages the list stored by buildUserList.
 */
public class FollowListFetcher {

    /**
     * Set only by buildUserList and read only by LIKES_LIST; it is null until the first build and
     * after a build with null input.
     */
    private ArrayList<UserBean> cachedUsers;
    private Context context;
    private String username;
    /**
     * Applied to the new UserFollowManager that each fetchFollowList call creates, so setFilters
     * must come before the fetch it should affect; it is null until set.
     */
    private List<String> filters;

    /**
     * Not every argument is used by every type. fid is used by the forum types and, as a string,
     * by BLOG_LIKER_LIST. topicId is used only by FORUM_PROFILE_FOLLOWERS, blogId only by BLOG_LIKER_LIST and
     * userIds only by CHAT_TEXT_LIKER_LIST. callback may be null.
     */
    public void fetchFollowList(FollowListType type, final int userId, int fid, int topicId,
                                int page, int perPage, String blogId, String userIds,
                                final FollowListCallback callback) {
        UserFollowManager followManager = new UserFollowManager(context, username);
        followManager.setExcludedNames(filters);
        // A type with no case here does nothing and never calls the callback.
        switch (type) {
            case AUID_PROFILE_FOLLOWING:
                followManager.loadTapatalkFollowees(userId, page, perPage, new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        // Only a non-empty page of the session user's own followees is saved;
                        // pages for other users are just passed on.
                        if (!StringUtils.isEmpty(userList) && userId == UserSession.getInstance().getUid())
                            DaoManager.getFollowingUserDao().saveUsers(userList);
                        if (callback != null)
                            callback.onUsersLoaded(userList);
                    }
                });
                break;
            case AUID_PROFILE_FOLLOWERS:
                followManager.loadFollowersPage(userId, page, perPage, new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        if (callback != null)
                            callback.onUsersLoaded(userList);
                    }
                });
                break;
            case FORUM_PROFILE_FOLLOWING:
                followManager.loadFollowees(userId, false, fid, page, perPage, new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        if (!StringUtils.isEmpty(userList) && userId == UserSession.getInstance().getUid())
                            DaoManager.getFollowingUserDao().saveUsers(userList);
                        if (callback != null)
                            callback.onUsersLoaded(userList);
                    }
                });
                break;
            case FORUM_PROFILE_FOLLOWERS:
                followManager.loadFollowersByFid(fid, topicId, page, perPage, new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        if (callback != null)
                            callback.onUsersLoaded(userList);
                    }
                });
                break;
            case LIKES_LIST:
                // Pages through the list kept by buildUserList
                int start = (page - 1) * perPage;
                // page is 1-based: page 2 with perPage 10 gives start 10 and end 20, and a list of
                // 15 yields items 10 to 14. Page 0 would give a negative start, which subList
                // rejects.
                int end = perPage * page;
                ArrayList<UserBean> users = null;
                // With no build yet, or after a build with null input, the callback gets null
                // rather than an empty list.
                if (cachedUsers == null) {
                    if (callback != null)
                        callback.onUsersLoaded(users);
                } else {
                    // A start past the end yields an empty page, and the last partial page is cut
                    // at the list size; each page is copied out of the subList view.
                    if (start >= cachedUsers.size())
                        users = new ArrayList<>();
                    else if (end > cachedUsers.size())
                        users = new ArrayList<>(cachedUsers.subList(start, cachedUsers.size()));
                    else
                        users = new ArrayList<>(cachedUsers.subList(start, end));

                    // An empty page skips the status check and goes straight to the callback.
                    if (users.size() == 0) {
                        if (callback != null)
                            callback.onUsersLoaded(users);
                    } else {
                        // Every pair uses the first user's fid, which matches the rest because
                        // buildUserList tags all users with one forum id.
                        int tempFid = users.get(0).getFid();
                        StringBuilder temp = new StringBuilder("");
                        boolean isFirstTemp = true;
                        for (UserBean cacheUser : users) {
                            if (isFirstTemp)
                                isFirstTemp = false;
                            else
                                temp.append(",");
                            // Builds comma-separated fid-fuid pairs: fid 12 with fuids 5 and 9
                            // gives "12-5,12-9".
                            temp.append(tempFid).append("-").append(cacheUser.getFuid());
                        }

                        UserFollowChecker userFollowChecker = new UserFollowChecker(context);
                        // The page and the caller's callback are handed to
                        // CanceledUserListCacheCallback, which is passed to the check as its
                        // result callback.
                        userFollowChecker.checkFollowStatus(temp.toString(), true, new CanceledUserListCacheCallback(this, callback, users));
                    }
                }
                break;
            case BLOG_LIKER_LIST:
                followManager.loadBlogLikers(String.valueOf(fid), blogId, new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        if (callback != null)
                            callback.onUsersLoaded(userList);
                    }
                });
                break;
            case CHAT_TEXT_LIKER_LIST:
                // userIds is sent as given, unlike LIKES_LIST, which builds its own pair string.
                followManager.checkFollowStatus(userIds, new UserFollowManager.UserListCallback() {
                    @Override
                    public void onUsersLoaded(ArrayList<UserBean> userList) {
                        new FollowListTracker(context, null);
                        if (callback != null)
                            callback.onUsersLoaded(userList);
                    }
                });
                break;
        }
    }

    /**
     * Replaces cachedUsers with one UserBean per map, all tagged with this forum's id and name. A
     * null list or null forumStatus clears the cache, so LIKES_LIST then reports null.
     */
    public void buildUserList(ArrayList<HashMap> userList, ForumStatus forumStatus) {
        if (userList != null && forumStatus != null) {
            String prefectUrl = forumStatus.getPrefectUrl() + "mobiquo/avatar.php?user_id=";
            int fid = forumStatus.tapatalkForum.getId();
            String forumName = forumStatus.tapatalkForum.getName();
            ArrayList<UserBean> users = new ArrayList<>();
            for (HashMap map : userList) {
                UserBean user = new UserBean();
                MapConfigReader reader = new MapConfigReader(map);
                user.setForumUsername(reader.getString("username", ""));
                // A map without userid gets MapConfigReader.defaultInt as its fuid, and its avatar
                // URL is built from that value.
                int uid = reader.getInt("userid", MapConfigReader.defaultInt);
                user.setFuid(uid);
                user.setForumAvatarUrl(ImageLoader.getAvatarUrl(forumStatus, String.valueOf(uid)));
                user.setFid(fid);
                user.setForumName(forumName);
                users.add(user);
            }
            // The whole cache is replaced rather than appended to, so pages fetched afterwards
            // come from this list alone.
            this.cachedUsers = users;
        } else {
            this.cachedUsers = null;
        }
    }

    public interface FollowListCallback {
        void onUsersLoaded(ArrayList<UserBean> userList);
    }

    public FollowListFetcher(Context context) {
        // Keeps the application context only; username stays null with this constructor.
        this.context = context.getApplicationContext();
    }

    public FollowListFetcher(Context context, String username) {
        this.context = context.getApplicationContext();
        this.username = username;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }
}
