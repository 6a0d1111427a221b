package com.syledor.tapatalkpro.settings;

import android.content.Context;

import com.syledor.tapatalkpro.util.PreferenceUtil;

/**
 * Where a logged-in user lands when opening a thread: "0" first post, "1" first unread post
 * (default), "2" last post.
 */
public class ThreadSettings {

    /** Preference key of the thread landing setting. */
    public static final String KEY_OPEN_THREAD_MODE = "open_thread_mode";

    /** Never null. */
    public static String getOpenThreadMode(Context context) {
        return PreferenceUtil.getPreferences(context).getString(KEY_OPEN_THREAD_MODE, "1");
    }
}
