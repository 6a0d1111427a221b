package app.common.text.outline;

import android.content.Context;

import com.syledor.tapatalkpro.net.RequestParamsBuilder;

import java.util.HashMap;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** A builder that starts with both texts. */
    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** The parameters every account request carries: device, locale, account id and token. */
    public static HashMap<String, Object> createParams(Context context) {
        return RequestParamsBuilder.create(context).addDefaultParams(true, true).toMap();
    }

    /** A builder that starts with the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
