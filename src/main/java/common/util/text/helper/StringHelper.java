package common.util.text.helper;

import android.content.SharedPreferences;

import com.syledor.tools.json.MapConfigReader;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The property holds a value. */
    public static WhereCondition toCondition(Property property) {
        return property.isNotNull();
    }

    /** Stores the current time in ms under the key. */
    public static void putCurrentTime(SharedPreferences.Editor editor, String key) {
        editor.putLong(key, System.currentTimeMillis()).apply();
    }

    /** A builder that starts with the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The flag under the key, or the default. */
    public static boolean readBoolean(boolean defaultValue, MapConfigReader reader, String key) {
        return reader.getBoolean(key, defaultValue);
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static String join(String first, String second, int third) {
        return first + second + third;
    }

    public static String join(String first, String second, String third, String fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    /** The builder's text with three more parts. */
    public static String join(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }

    /** A builder that starts with both texts. */
    public static StringBuilder builderWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
