/*
 * Forwards event maps to Flurry for the event-call classes, and checks a forum's GA value before
 * reading its fields, swallowing any exception there.
 */
package com.syledor.tools.tracking;

import com.flurry.android.FlurryAgent;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.HashMap;

public class AnalyticsLogger {

    public static void logForumAnalytics(TapatalkForum tapatalkForum, String screenName) {
        try {
            // Returns early when the GA value is empty; a null forum throws on getGa and the catch
            // swallows it.
            if (StringUtils.isEmpty((CharSequence) tapatalkForum.getGa())) {
                return;
            }
            // The forum's values are only read; nothing is sent from here.
            tapatalkForum.getGa();
            tapatalkForum.getUrl();
            StringUtils.prepare();
        } catch (Exception e) {
        }
    }

    static void logEvent(String event, HashMap<String, String> map) {
        FlurryAgent.logEvent(event, map);
    }
}
