package common.shared.text.util;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.json.MapConfigReader;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The builder's text with two more parts. */
    public static String appendAll(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Posts an event of that name. */
    public static void sendEvent(String eventName) {
        ForumUtils.postEvent(new EventMessage(eventName));
    }

    /** The flag under the key, or the default. */
    public static boolean readFlag(boolean defaultValue, MapConfigReader reader, String key) {
        return reader.getBoolean(key, defaultValue);
    }
}
