package com.syledor.tapatalkpro.cache;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The forum users the user has reached from the chat user search (e.g. invited), kept per forum
 * in the forum's cache directory, newest first.
 */
public class UserCache {

    private static final String FILE_NAME = "/chat_users.cache";

    private static UserCache instance;

    private final Context context;
    /** The users of each forum read so far, by forum id. */
    private final HashMap<String, ArrayList<UserBean>> usersByForum = new HashMap<>();

    private UserCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserCache getInstance(Context context) {
        if (instance == null) {
            instance = new UserCache(context);
        }
        return instance;
    }

    /** The forum's kept users; empty when there are none. */
    public synchronized List<UserBean> getUsers(String forumId) {
        return new ArrayList<>(users(forumId));
    }

    /** The kept user of the forum with this forum user id or, failing that, this user name; null when none. */
    public synchronized UserBean findUser(String forumId, String fuid, String username) {
        for (UserBean user : users(forumId)) {
            if (String.valueOf(user.getFuid()).equals(fuid)) {
                return user;
            }
        }
        if (username != null && username.length() > 0) {
            for (UserBean user : users(forumId)) {
                if (username.equals(user.getForumUsername())) {
                    return user;
                }
            }
        }
        return null;
    }

    /** Keeps the user first in the forum's list, in place of an earlier copy of the same user. */
    public synchronized void saveUser(String forumId, UserBean user) {
        ArrayList<UserBean> users = users(forumId);
        UserBean earlier = findUser(forumId, String.valueOf(user.getFuid()), user.getForumUsername());
        if (earlier != null) {
            users.remove(earlier);
        }
        users.add(0, user);
        CacheManager.writeObject(path(forumId), users);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<UserBean> users(String forumId) {
        ArrayList<UserBean> users = usersByForum.get(forumId);
        if (users == null) {
            Object kept = CacheManager.readObject(path(forumId));
            users = kept instanceof ArrayList ? (ArrayList<UserBean>) kept : new ArrayList<UserBean>();
            usersByForum.put(forumId, users);
        }
        return users;
    }

    private String path(String forumId) {
        return CacheManager.getCacheFor(context, forumId) + FILE_NAME;
    }
}
