package com.syledor.tapatalkpro.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the forums this device has already sent to the user's account (see ForumSyncAction),
 * kept in the preferences. A forum that is unfollowed is dropped, so following it again sends it
 * again.
 */
public class ForumSyncDao {
    private static final String PREFS = "forum_sync";
    private static final String KEY_IDS = "synced_forum_ids";

    private final SharedPreferences prefs;

    public ForumSyncDao(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized Set<String> getIds() {
        return new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
    }

    public synchronized void addAll(Collection<String> forumIds) {
        Set<String> ids = getIds();
        ids.addAll(forumIds);
        prefs.edit().putStringSet(KEY_IDS, ids).apply();
    }

    public synchronized void deleteById(String forumId) {
        Set<String> ids = getIds();
        if (ids.remove(forumId)) {
            prefs.edit().putStringSet(KEY_IDS, ids).apply();
        }
    }
}
