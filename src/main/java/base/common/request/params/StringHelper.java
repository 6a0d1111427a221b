package base.common.request.params;

import android.content.Context;

import com.syledor.tapatalkpro.net.RequestParamsBuilder;

import java.util.HashMap;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The parameters every account request carries: device, locale, account id and token. */
    public static HashMap<String, Object> getCommonParams(Context context) {
        return RequestParamsBuilder.create(context).addDefaultParams(true, true).toMap();
    }
}
