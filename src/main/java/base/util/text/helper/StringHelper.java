package base.util.text.helper;

import android.content.Context;

import com.syledor.tapatalkpro.net.RequestParamsBuilder;

import java.util.HashMap;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The parameters every account request carries: device, locale, account id and token. */
    public static HashMap<String, Object> getRequestParams(Context context) {
        return RequestParamsBuilder.create(context).addDefaultParams(true, true).toMap();
    }

    /** A builder that starts with the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
