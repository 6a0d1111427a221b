package common.base.data.util;

import com.syledor.tools.json.MapConfigReader;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The flag under the key, or the default. */
    public static boolean getBoolean(boolean defaultValue, MapConfigReader reader, String key) {
        return reader.getBoolean(key, defaultValue);
    }
}
