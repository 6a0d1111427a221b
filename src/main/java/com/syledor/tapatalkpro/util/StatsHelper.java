package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Forum usage stats: a visit is counted when a forum method in trackedMethods is called, and
 * other parts of the app (ads) send their own counts through a StatsBuilder.
 */
public class StatsHelper {

    private static final String STATS_URL = "http://api.forumapp.example/api/stats";

    /** Forum methods whose call counts as a visit to the forum. */
    public static final Set<String> trackedMethods = new HashSet<>(Arrays.asList("get_thread", "get_topic"));

    private static StatsHelper instance;

    public static synchronized StatsHelper getInstance() {
        if (instance == null) {
            instance = new StatsHelper();
        }
        return instance;
    }

    /** Counts a visit to the forum. */
    public void track(Context context, TapatalkForum forum) {
        StatsBuilder builder = new StatsBuilder(context);
        builder.setForum(forum);
        builder.setCategory("visit");
        builder.send();
    }

    /**
     * One stats line: the forum, a category and its values, sent as one request.
     * Example: category "ads" with values "impression" and 12 sends data=impression,12.
     */
    public static class StatsBuilder {
        private final Context context;
        private TapatalkForum forum;
        private String category;
        private final List<String> values = new ArrayList<>();

        public StatsBuilder(Context context) {
            this.context = context;
        }

        public void setForum(TapatalkForum forum) {
            this.forum = forum;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void add(Object value) {
            values.add(String.valueOf(value));
        }

        /** The request's answer is not used. */
        public void send() {
            String url = BaseUrls.buildUrlWithDefaults(context, STATS_URL);
            if (forum != null) {
                url = BaseUrls.appendParam(url, "fid=" + forum.getId());
            }
            url = BaseUrls.appendParam(url, "category=" + StringUtils.urlEncode(category));
            url = BaseUrls.appendParam(url, "data=" + StringUtils.urlEncode(StringUtils.join(values)));
            new NetworkClient(context).request(url, null);
        }
    }
}
