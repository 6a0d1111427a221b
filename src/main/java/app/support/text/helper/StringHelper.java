package app.support.text.helper;

import android.content.SharedPreferences;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** Stores the current time in ms under the key. */
    public static void putCurrentTime(SharedPreferences.Editor editor, String key) {
        editor.putLong(key, System.currentTimeMillis()).apply();
    }

    /** Appends four parts to the builder. */
    public static StringBuilder appendAll(StringBuilder builder, String first, String second, String third,
                                          String fourth) {
        return builder.append(first).append(second).append(third).append(fourth);
    }
}
