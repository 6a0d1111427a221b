package shared.helper.text.util;

import android.content.SharedPreferences;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** Removes the key. */
    public static void applyEdit(SharedPreferences.Editor editor, String key) {
        editor.remove(key).apply();
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** The builder's text with three more parts. */
    public static String appendAndBuild(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }
}
