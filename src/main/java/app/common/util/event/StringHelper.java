package app.common.util.event;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.util.ForumUtils;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** Posts an event of that name. */
    public static void sendEvent(String eventName) {
        ForumUtils.postEvent(new EventMessage(eventName));
    }
}
