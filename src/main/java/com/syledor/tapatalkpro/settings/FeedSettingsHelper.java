package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * The user's feed settings as kept in the preferences: which forums and tags show in the feed,
 * and the per-account and per-subforum switches the server sent.
 */
public class FeedSettingsHelper {

    /** Whether a forum is left out of the feed ("feedsettings_hidden|forumId"). */
    public static void setForumFeedSetting(Context context, String forumId, boolean hidden) {
        PreferenceUtil.getPreferences(context).edit().putBoolean("feedsettings_hidden|" + forumId, hidden).apply();
    }

    /** Shows ({@code show}) or hides a forum in the feed. */
    public static void hideForum(Context context, String forumId, boolean show) {
        setForumFeedSetting(context, forumId, !show);
    }

    /** Whether each tag shows in the feed ("feedsettings_tag|tag"). */
    public static void saveInterestTags(Context context, ArrayList<InterestTag> tags) {
        SharedPreferences.Editor editor = PreferenceUtil.getPreferences(context).edit();
        for (InterestTag tag : tags) {
            editor.putBoolean("feedsettings_tag|" + tag.getTag(), tag.isShowInFeed());
        }
        editor.apply();
    }

    /** Keeps the account switches as sent, as JSON. */
    public static void saveAccountSwitches(Context context, ArrayList<?> switches) {
        PreferenceUtil.getPreferences(context).edit()
                .putString("feedsettings_account_switches", new Gson().toJson(switches)).apply();
    }

    /** Keeps the subforum switches as sent, as JSON. */
    public static void saveSubforumSwitches(Context context, ArrayList<?> switches) {
        PreferenceUtil.getPreferences(context).edit()
                .putString("feedsettings_subforum_switches", new Gson().toJson(switches)).apply();
    }
}
