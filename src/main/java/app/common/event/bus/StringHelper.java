package app.common.event.bus;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.util.ForumUtils;

public class StringHelper {

    /** Posts an event of that name on the EventBus. */
    public static void postEvent(String eventName) {
        ForumUtils.postEvent(new EventMessage(eventName));
    }
}
