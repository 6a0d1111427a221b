package com.syledor.tapatalkpro.data;

import android.content.Context;

import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forumdb.ForumManager;

import java.util.ArrayList;
import java.util.Set;

/**
 * The forums followed on this device that the user's account does not have yet.
 */
public class LocalForumStore {

    /** Ids of the followed forums not yet sent to the account, in the list's sort order. */
    public ArrayList<String> getForums(Context context) {
        Set<String> synced = DaoManager.getForumSyncDao().getIds();
        ArrayList<String> result = new ArrayList<>();
        for (String id : new ForumManager().getForumIds(context)) {
            if (!synced.contains(id)) result.add(id);
        }
        return result;
    }
}
