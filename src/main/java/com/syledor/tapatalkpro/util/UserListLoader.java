package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserBean;

import java.util.List;

/**
 * Loads a list of users kept for one account of a forum (its address and user id).
 */
public interface UserListLoader {

    /** Hears the loaded users; null when none were kept. */
    interface Callback {
        void onUsersLoaded(List<UserBean> users);
    }

    void load(Context context, Callback callback, String forumUrl, String userId);
}
