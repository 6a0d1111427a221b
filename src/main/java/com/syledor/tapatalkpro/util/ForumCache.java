package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.bean.TapatalkForum;

/**
 * The forum the user is in at the moment, kept for the process. Cleared when that forum is
 * removed from the account list.
 */
public class ForumCache {

    private static TapatalkForum currentForum;

    public static void setCurrentForum(TapatalkForum forum) {
        currentForum = forum;
    }
}
