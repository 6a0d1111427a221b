package common.code.shared.helpers;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.syledor.tapatalkpro.net.RequestParamsBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The parameters every account request carries: device, locale, account id and token. */
    public static HashMap<String, Object> requestParams(Context context) {
        return RequestParamsBuilder.create(context).addDefaultParams(true, true).toMap();
    }

    /** A builder that starts with both texts. */
    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** Shows the text as a toast for the given length, when the activity is still there. */
    public static void showToast(Context context, int resId, Activity activity, int duration) {
        if (activity == null || activity.isFinishing()) return;
        Toast.makeText(context, resId, duration).show();
    }

    /** A request argument list holding the one value. */
    public static ArrayList<Object> singleItemList(String value) {
        ArrayList<Object> list = new ArrayList<>();
        list.add(value);
        return list;
    }
}
