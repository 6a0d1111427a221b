package common.base.util.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.net.RequestParamsBuilder;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** Removes the key. */
    public static void removeKey(SharedPreferences.Editor editor, String key) {
        editor.remove(key).apply();
    }

    /** The parameters every account request carries: device, locale, account id and token. */
    public static HashMap<String, Object> buildRequestParams(Context context) {
        return RequestParamsBuilder.create(context).addDefaultParams(true, true).toMap();
    }

    /** The query's rows in ascending order of the properties. */
    public static <T> List<T> listOrderBy(QueryBuilder<T> queryBuilder, Property[] properties) {
        return new ArrayList<>(queryBuilder.orderAsc(properties).list());
    }
}
