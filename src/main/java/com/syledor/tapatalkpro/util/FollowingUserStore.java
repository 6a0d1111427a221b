package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the forum users an account follows in the account's forum cache, so the chat user search
 * can show them before the follow list is fetched again.
 */
public class FollowingUserStore implements UserListLoader {

    private static final String FILE_NAME = "/following_users.cache";

    private final Context context;

    public FollowingUserStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Hands the kept users to the callback, or null when none were kept. */
    @Override
    @SuppressWarnings("unchecked")
    public void load(Context context, Callback callback, String forumUrl, String userId) {
        Object kept = CacheManager.readObject(path(forumUrl, userId));
        callback.onUsersLoaded(kept instanceof ArrayList ? (List<UserBean>) kept : null);
    }

    /** Keeps the users in place of the ones kept before. */
    public void save(ArrayList<UserBean> users, String forumUrl, String userId) {
        CacheManager.writeObject(path(forumUrl, userId), users);
    }

    private String path(String forumUrl, String userId) {
        return CacheManager.getForumCachePath(context, forumUrl, userId) + FILE_NAME;
    }
}
