package app.common.prefs.editor;

import android.content.SharedPreferences;

/**
 * Small writes to SharedPreferences.
 */
public class PrefsEditorHelper {

    /** Stores the current time in milliseconds under the key and applies the edit. */
    public static void putTimestamp(SharedPreferences.Editor editor, String key) {
        editor.putLong(key, System.currentTimeMillis()).apply();
    }
}
