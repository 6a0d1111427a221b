/*
 * Keeps the set of forums the user dismissed from the main feed in shared preferences under one
 * key. Each entry is a forum id joined to a millisecond timestamp by a dash. Entries are pruned by
 * age only when a store is constructed. dismissForum adds or refreshes one id, and
 * getDismissedForumIds reads the ids back without looking at their timestamps.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DismissedForumStore {

    private Context context;

    public DismissedForumStore(Context context) {
        this.context = context;
        // Entries are stored as "<fid>-<dismiss time>"; drop those older than 30 days.
        if (PreferenceUtil.getPreferences(this.context).contains("main_feed_dimiss_fids")) {
            // The stored set is copied before it is edited, because Android forbids changing the
            // instance that getStringSet returns.
            Set<String> set = new HashSet<>(PreferenceUtil.getPreferences(this.context).getStringSet("main_feed_dimiss_fids", new HashSet<>()));
            Iterator<String> iterator = set.iterator();

            while (iterator.hasNext()) {
                String id = iterator.next();
                // Only entries that split into exactly two parts are aged. Any other entry is kept
                // as it is.
                String[] array = id.split("-");
                if (array.length == 2) {
                    String timeString = array[1];
                    long time;
                    try {
                        time = Long.parseLong(timeString);
                    } catch (Exception e) {
                        // An unparsable timestamp counts as 0, so the entry is far older than 30
                        // days and gets removed.
                        time = 0;
                    }
                    // The L suffix keeps the maths in long. 30 days is 2,592,000,000 ms, which is
                    // more than an int can hold (2,147,483,647).
                    if (System.currentTimeMillis() - time >= 30L * 24 * 60 * 60 * 1000) {
                        iterator.remove();
                    }
                }
            }

            // The set is written back even when nothing was removed. apply() saves asynchronously.
            PreferenceUtil.getPreferences(this.context).edit()
                .putStringSet("main_feed_dimiss_fids", set).apply();
        }
    }

    /**
     * Records a dismissal with the current time. Dismissing an id that is already stored replaces
     * its entry, which restarts its 30-day window, so the id keeps at most one matching entry.
     */
    public void dismissForum(String forumId) {
        SharedPreferences.Editor editor = PreferenceUtil.getPreferences(context)
            .edit();
        Set<String> set;
        if (PreferenceUtil.getPreferences(context)
            .contains("main_feed_dimiss_fids")) {
            set = new HashSet<>(PreferenceUtil.getPreferences(context)
                .getStringSet("main_feed_dimiss_fids", new HashSet<>()));
            String matchedFid = null;
            // The search stops at the first entry whose id part equals forumId.
            for (String fid : set) {
                String[] array = fid.split("-");
                if (array != null && array.length == 2
                    && array[0].equals(forumId)) {
                    matchedFid = fid;
                    break;
                }
            }
            if (matchedFid == null) {
                set.add(forumId + "-" + System.currentTimeMillis());
            } else {
                set.remove(matchedFid);
                set.add(forumId + "-" + System.currentTimeMillis());
            }
        } else {
            // No key stored yet, so the set starts with just this entry.
            set = new HashSet<>();
            set.add(forumId + "-" + System.currentTimeMillis());
        }
        editor.putStringSet("main_feed_dimiss_fids", set)
            .apply();
    }

    /**
     * Returns the ids of every entry that splits into exactly two parts, with no age check, so
     * expired entries stay until the next construction prunes them. The order follows the HashSet
     * and is not defined. The list is empty when the key is absent.
     */
    public ArrayList<String> getDismissedForumIds() {
        ArrayList<String> fids = new ArrayList<>();
        if (PreferenceUtil.getPreferences(context)
            .contains("main_feed_dimiss_fids")) {
            Set<String> set = PreferenceUtil.getPreferences(context)
                .getStringSet("main_feed_dimiss_fids", new HashSet<>());
            for (String fid : set) {
                String[] array = fid.split("-");
                if (array != null && array.length == 2) {
                    fids.add(array[0]);
                }
            }
        }
        return fids;
    }
}
