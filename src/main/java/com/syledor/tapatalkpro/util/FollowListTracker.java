package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tools.tracking.TapatalkTracker;

/**
 * Records that a list of users (likers, followers) was shown, with the list's type when one is
 * given.
 */
public class FollowListTracker {
    public FollowListTracker(Context context, String listType) {
        if (listType == null) {
            TapatalkTracker.getInstance().trackEvent("Viewed Follow List");
        } else {
            TapatalkTracker.getInstance().trackKeyValue("Viewed Follow List", "Type", listType);
        }
    }
}
