package common.base.util.text;

import android.content.Context;

import com.syledor.tapatalkpro.net.RequestParamsBuilder;

import java.util.HashMap;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(String first, String second, int third) {
        return first + second + third;
    }

    /** The parameters every account request carries: device, locale, account id and token. */
    public static HashMap<String, Object> getBaseParams(Context context) {
        return RequestParamsBuilder.create(context).addDefaultParams(true, true).toMap();
    }
}
