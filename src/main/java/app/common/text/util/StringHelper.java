package app.common.text.util;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.util.ForumUtils;

import java.util.ArrayList;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** A request argument list holding the one value. */
    public static ArrayList<Object> toArrayList(String value) {
        ArrayList<Object> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    /** A builder that starts with the text. */
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Posts an event of that name. */
    public static void postEvent(String eventName) {
        ForumUtils.postEvent(new EventMessage(eventName));
    }
}
