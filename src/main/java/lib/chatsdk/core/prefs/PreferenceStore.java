package lib.chatsdk.core.prefs;

import android.content.SharedPreferences;

/**
 * The chat SDK's preferences, set by NetworkManager.init; null before that.
 */
public class PreferenceStore {

    public static SharedPreferences preferences;
}
