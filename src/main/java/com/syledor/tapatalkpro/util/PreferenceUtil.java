/*
 * Every accessor goes through getPreferences, which falls back to the application context when the
 * context is null, so all keys live in one default SharedPreferences file. The many
 * get*Preferences methods, like the tab, dismiss and room helpers, are aliases that reach the same
 * file and keys. Writes use apply, which updates the in-memory values at once and writes to disk
 * in the background, so a read right after a write sees the new value. Some keys are fixed
 * strings; others join a fixed prefix and a forum, room or user id.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.plugin.ChatUserStatus;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's shared preferences and the keys and small values kept in them: last tab, dismiss
 * times of tips and cards, chat room read state.
 */
public class PreferenceUtil {

    public static final String INBOX_UNREAD_COUNT = "inbox_unread_count";
    public static final String LAST_INBOX_REFRESH_TIME = "last_inbox_refresh_time";
    public static final String LAST_SYNC_TIME = "last_sync_time";
    public static final String PENDING_MESSAGE_FORUM_IDS = "pending_message_forum_ids";
    public static final String PUSH_FORUM_IDS = "push_forum_ids";
    public static final String KEY_ROOM_LIST = "room_list";

    /** The key the tab to open on the next start is kept under. */
    public static final String LAST_TAB = "last_tab";
    /**
     * Stored values are found by these exact strings, so changing one leaves values saved under
     * the old key unread.
     */
    private static final String COLLAPSED_FORUMS = "collapsed_forums";
    /** A dismissed tip or card comes back after this long. */
    private static final long DISMISS_PERIOD = 7L * 24 * 60 * 60 * 1000;

    /** The app's default shared preferences (null context: the application's). */
    public static SharedPreferences getPreferences(Context context) {
        // With a null context, TapatalkApp.getInstance() must already be set.
        if (context == null) context = TapatalkApp.getInstance().getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * This method and the ones down to getAccountPreferences return the same default file; none of
     * them is scoped to a session, account or forum.
     */
    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getGlobalPrefs(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getSessionPreferences(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getAccountPreferences(Context context) {
        return getPreferences(context);
    }

    /** A hook kept where a screen once prepared its preferences; the defaults need no loading. */
    public static void applyPreferences(Context context) {
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as 0; a key stored with another type makes getLong throw
        // ClassCastException.
        return getPreferences(context).getLong(key, 0L);
    }

    // ---- tabs

    public static void setLastTab(Context context, String tab) {
        // A null tab is stored as a null string, which SharedPreferences treats like removing the
        // key.
        getPreferences(context).edit().putString(LAST_TAB, tab).apply();
    }

    /**
     * saveTab, saveHomeTab, saveDefaultTab and markTab all write the same LAST_TAB key.
     */
    public static void saveTab(Context context, String tab) {
        setLastTab(context, tab);
    }

    public static void saveHomeTab(Context context, String tab) {
        setLastTab(context, tab);
    }

    public static void saveDefaultTab(Context context, String tab) {
        setLastTab(context, tab);
    }

    public static void markTab(Context context, String tab) {
        setLastTab(context, tab);
    }

    /** The key of a forum's selected discussion tab. */
    public static String getForumTabKey(TapatalkForum forum) {
        // Example: forum id 42 gives "forum_tab_42".
        return "forum_tab_" + forum.getId();
    }

    public static void setForumId(Context context, String forumId) {
        // Kept as a String under "last_forum_id".
        getPreferences(context).edit().putString("last_forum_id", forumId).apply();
    }

    // ---- collapsed forums

    public static String getForumKey(int forumId) {
        return String.valueOf(forumId);
    }

    public static Set<String> getCollapsedForumKeys(Context context) {
        // The set returned by getStringSet must not be modified, so a copy is returned that
        // callers may change freely.
        return new HashSet<>(getPreferences(context).getStringSet(COLLAPSED_FORUMS, new HashSet<String>()));
    }

    public static void setForumCollapsed(Context context, int forumId, boolean collapsed) {
        Set<String> keys = getCollapsedForumKeys(context);
        if (collapsed) {
            keys.add(getForumKey(forumId));
        } else {
            keys.remove(getForumKey(forumId));
        }
        // A new set is written rather than the one SharedPreferences returned, so the change is
        // saved; collapsing a forum already collapsed, or expanding one that is not, leaves the
        // set as it was.
        getPreferences(context).edit().putStringSet(COLLAPSED_FORUMS, keys).apply();
    }

    // ---- dismiss times

    public static void saveCurrentTime(Context context, String key) {
        // The key holds wall-clock milliseconds, which isDismissExpired compares against.
        getPreferences(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static void saveDismissTime(Context context, String key) {
        saveCurrentTime(context, key);
    }

    /** True when the tip under this key was never dismissed, or long enough ago. */
    public static boolean isDismissExpired(Context context, String key) {
        // A key never written reads 0, so the difference is the whole current time and exceeds the
        // period. Example: dismissed at T, checked at T + 6 days gives false; at T + 7 days + 1 ms
        // gives true. The comparison is strict, so exactly 7 days still gives false, and a clock
        // set back before the saved time gives a negative difference and false.
        return System.currentTimeMillis() - getPreferences(context).getLong(key, 0L) > DISMISS_PERIOD;
    }

    /**
     * shouldShow and isDismissExpired return the same value.
     */
    public static boolean shouldShow(Context context, String key) {
        return isDismissExpired(context, key);
    }

    // ---- flags

    public static void setPromoteProShown(Context context) {
        // These flags are only ever set to true in this class; nothing here clears them.
        getPreferences(context).edit().putBoolean("promote_pro_shown", true).apply();
    }

    public static void markVipPurchaseFailed(Context context) {
        getPreferences(context).edit().putBoolean("vip_purchase_failed", true).apply();
    }

    /**
     * Kept as an int, so reading "pp_version" back with another type would throw.
     */
    public static void savePpVersion(Context context, int version) {
        getPreferences(context).edit().putInt("pp_version", version).apply();
    }

    public static boolean isSharedToContacts(Context context, String forumId) {
        // The forum id string is appended directly, e.g. forum "7" reads "shared_to_contacts_7";
        // keys never set read false.
        return getPreferences(context).getBoolean("shared_to_contacts_" + forumId, false);
    }

    public static boolean isFirstTopicStarted(Context context, String forumId) {
        return getPreferences(context).getBoolean("first_topic_started_" + forumId, false);
    }

    public static boolean showNewPostsOnly(Context context, String forumId) {
        return getPreferences(context).getBoolean("show_new_posts_only_" + forumId, false);
    }

    /** Forgets the follow entry of a user. */
    public static void removeFollowingUser(Context context, String auid, String fid, String fuid) {
        // The three ids are joined with underscores, e.g. "a", "f", "u" remove
        // "following_user_a_f_u"; removing a key that is not there changes nothing.
        getPreferences(context).edit().remove("following_user_" + auid + "_" + fid + "_" + fuid).apply();
    }

    // ---- chat rooms

    /** Keeps the user's chat status in a forum's room, under the key the chat room reads it from. */
    public static void saveChatUserStatus(Context context, int forumId, ChatUserStatus status) {
        // The int id follows the literal prefix with no separator, e.g. forum 3 gives
        // "chat_chat_user_status_prefix3"; status must be non-null, as its getValue is called.
        getPreferences(context).edit().putString("chat_chat_user_status_prefix" + forumId, status.getValue()).apply();
    }

    public static void saveLastMessageTime(Context context, String roomId, long time) {
        // The room id itself is the key, with no prefix, which keeps this time apart from the
        // "room_read_time_" key of saveRoomReadTime.
        getPreferences(context).edit().putLong(roomId, time).apply();
    }

    public static void saveRoomReadTime(Context context, String roomId, long time) {
        getPreferences(context).edit().putLong("room_read_time_" + roomId, time).apply();
    }

    /**
     * The message id comes first and the room id second, the reverse of most methods here.
     */
    public static void saveLastMessageId(Context context, String messageId, String roomId) {
        getPreferences(context).edit().putString("last_message_id_" + roomId, messageId).apply();
    }

    public static String getLastMessageId(Context context, String roomId) {
        // A room with no saved id gives the empty string, not null.
        return getPreferences(context).getString("last_message_id_" + roomId, "");
    }

    /** The last message id a room's status has seen. */
    public static String getRoomStatusMessageId(Context context, String roomId) {
        // Reads the same key as getLastMessageId.
        return getLastMessageId(context, roomId);
    }
}
