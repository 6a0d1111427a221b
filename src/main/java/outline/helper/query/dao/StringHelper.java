package outline.helper.query.dao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The query's rows in ascending order of the properties. */
    public static <T> List<T> listOrderedBy(QueryBuilder<T> queryBuilder, Property[] properties) {
        return new ArrayList<>(queryBuilder.orderAsc(properties).list());
    }
}
