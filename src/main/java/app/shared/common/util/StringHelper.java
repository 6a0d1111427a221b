package app.shared.common.util;

import android.content.Context;

import com.syledor.tools.json.MapConfigReader;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;

import java.util.HashMap;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The flag under the key, or the default. */
    public static boolean getBoolean(boolean defaultValue, MapConfigReader reader, String key) {
        return reader.getBoolean(key, defaultValue);
    }

    /** The parameters every account request carries: device, locale, account id and token. */
    public static HashMap<String, Object> baseParams(Context context) {
        return RequestParamsBuilder.create(context).addDefaultParams(true, true).toMap();
    }
}
