package outline.support;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The builder's text with four more parts. */
    public static String append(StringBuilder builder, String first, String second, String third, String fourth) {
        return builder.append(first).append(second).append(third).append(fourth).toString();
    }

    /** A request argument list holding the one value. */
    public static ArrayList<Object> listOf(String value) {
        ArrayList<Object> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** The property holds a value. */
    public static WhereCondition whereCondition(Property property) {
        return property.isNotNull();
    }
}
