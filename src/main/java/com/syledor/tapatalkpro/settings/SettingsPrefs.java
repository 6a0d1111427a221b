package com.syledor.tapatalkpro.settings;

import android.content.Context;

import com.syledor.tapatalkpro.util.PreferenceUtil;

/**
 * The user's topic list settings.
 */
public class SettingsPrefs {

    /** Preference key of the setting that takes read topics off the lists. */
    public static final String KEY_HIDE_READ_TOPICS = "hide_read_topics";

    /**
     * Whether a topic marked read leaves the list it is shown in; off by default.
     */
    public static boolean isHideReadTopics(Context context) {
        return PreferenceUtil.getPreferences(context).getBoolean(KEY_HIDE_READ_TOPICS, false);
    }
}
