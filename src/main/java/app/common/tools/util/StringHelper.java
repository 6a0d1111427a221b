package app.common.tools.util;

import android.content.Context;

import com.syledor.tools.json.MapConfigReader;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** A request argument list holding the one value. */
    public static ArrayList<Object> buildParams(String value) {
        ArrayList<Object> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    /** The flag under the key, or the default. */
    public static boolean readBoolean(boolean defaultValue, MapConfigReader reader, String key) {
        return reader.getBoolean(key, defaultValue);
    }

    /** The parameters every account request carries: device, locale, account id and token. */
    public static HashMap<String, Object> getCommonParams(Context context) {
        return RequestParamsBuilder.create(context).addDefaultParams(true, true).toMap();
    }
}
