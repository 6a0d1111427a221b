package com.syledor.tapatalkpro.settings;

import android.content.Context;

import com.syledor.tapatalkpro.api.AccountDeleter;
import com.syledor.tapatalkpro.bean.TapatalkForum;

/**
 * Removes the user's account on a forum from the directory (AccountDeleter sends the removal).
 */
public class ForumAccountHelper {

    public static void removeAccount(Context context, int forumId, String userId) {
        TapatalkForum forum = new TapatalkForum();
        forum.setId(forumId);
        forum.setUserId(userId);
        new AccountDeleter(context).deleteAccount(forum, false, null);
    }

    /** The directory keeps one account a forum, whatever its site type: the same removal. */
    public static void removeAccount(Context context, int forumId, String userId, int siteType) {
        removeAccount(context, forumId, userId);
    }
}
