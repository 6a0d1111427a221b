package com.syledor.tapatalkpro.bean;

import android.content.Context;

import com.syledor.tapatalkpro.util.PreferenceUtil;

/**
 * Counts the user's uses of the app's features (e.g. a chat message sent), kept in the settings
 * preferences with the time of the latest one.
 */
public class UsageStats {

    private static final String COUNT_KEY = "usage_stats_count";
    private static final String LAST_TIME_KEY = "usage_stats_last_time";

    private UsageStats() {
    }

    /** Counts one use now. */
    public static void record(Context context) {
        int count = PreferenceUtil.getPreferences(context).getInt(COUNT_KEY, 0);
        PreferenceUtil.getPreferences(context).edit()
                .putInt(COUNT_KEY, count + 1)
                .putLong(LAST_TIME_KEY, System.currentTimeMillis())
                .apply();
    }
}
