package app.common.util.text;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tools.json.MapConfigReader;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The field's text without surrounding spaces. */
    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /** A builder that starts with the prefix. */
    public static StringBuilder prefixedBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    /** The query's rows in ascending order of the properties. */
    public static <T> List<T> queryList(QueryBuilder<T> queryBuilder, Property[] properties) {
        return new ArrayList<>(queryBuilder.orderAsc(properties).list());
    }

    /** The flag under the key, or the default. */
    public static boolean readBoolean(boolean defaultValue, MapConfigReader reader, String key) {
        return reader.getBoolean(key, defaultValue);
    }

    /** Shows the text as a toast for the given length, when the activity is still there. */
    public static void showToast(Context context, int resId, Activity activity, int duration) {
        if (activity == null || activity.isFinishing()) return;
        Toast.makeText(context, resId, duration).show();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** A request argument list holding the one value. */
    public static ArrayList<Object> singletonList(String value) {
        ArrayList<Object> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    /** A map of one entry. */
    public static HashMap<String, String> mapOf(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
