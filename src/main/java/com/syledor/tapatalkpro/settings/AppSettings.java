package com.syledor.tapatalkpro.settings;

import android.content.Context;

import com.syledor.tapatalkpro.util.PreferenceUtil;

/**
 * The user's display settings. Times show either relative and short (true, the default) or as
 * full dates; the lists ask the same setting under several names.
 */
public class AppSettings {

    /** Preference key of the time display setting. */
    public static final String KEY_RELATIVE_TIME = "relative_time";

    public static boolean isRelativeTime(Context context) {
        return PreferenceUtil.getPreferences(context).getBoolean(KEY_RELATIVE_TIME, true);
    }

    /** Same as isRelativeTime. */
    public static boolean isRelativeTimeEnabled(Context context) {
        return isRelativeTime(context);
    }

    /** Same as isRelativeTime. */
    public static boolean isShortTimeFormat(Context context) {
        return isRelativeTime(context);
    }

    /** Same as isRelativeTime. */
    public static boolean isShortTimeEnabled(Context context) {
        return isRelativeTime(context);
    }

    /** Same as isRelativeTime. */
    public static boolean useShortTimeFormat(Context context) {
        return isRelativeTime(context);
    }

    /** Same as isRelativeTime. */
    public static boolean useFullTimeFormat(Context context) {
        return isRelativeTime(context);
    }

    /** Same as isRelativeTime. */
    public static boolean useAlternateTimeFormat(Context context) {
        return isRelativeTime(context);
    }

    /** Same as isRelativeTime. */
    public static boolean useSpTextSize(Context context) {
        return isRelativeTime(context);
    }
}
