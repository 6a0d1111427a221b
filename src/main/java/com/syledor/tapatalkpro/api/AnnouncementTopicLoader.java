/*
 * Loads a forum's announcement topics with one get_topic call through a TapatalkEngine whose
 * ForumStatusParser turns the reply into a TopicFeedState. loadTopics stores the callback and
 * resets the done flag before sending; the engine then calls onResponse, which hands the parsed
 * result, or null, to that callback.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.parser.ForumStatusParser;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.tracking.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementTopicLoader implements EngineCallback {
    private TopicCallback callback;
    private Context context;
    private TapatalkEngine engine;
    private boolean loading;
    private ForumStatus forum;

    public AnnouncementTopicLoader(ForumStatus forum, Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is kept when there is one, so the engine does not hold an
        // Activity; otherwise the given context is used.
        this.context = appContext != null ? appContext : context;
        engine = new TapatalkEngine(this, forum, this.context, new ForumStatusParser(forum));
        this.forum = forum;
    }

    /**
     * A second call replaces the stored callback, so only the newest caller hears responses that
     * arrive afterwards.
     */
    public void loadTopics(String viewType, TopicCallback callback) {
        this.callback = callback;
        setDone(false);
        List<Object> params = new ArrayList<>();
        // Sent in this order: the view type, start 0, end 19 and the "ANN" mode string.
        params.add(viewType);
        params.add(0);
        params.add(19);
        params.add("ANN");
        engine.call("get_topic", params);

        forum.getUrl();
        StringUtils.isDebugMode();
        // Logged when the request is sent, whether or not it later succeeds.
        AnalyticsLogger.logForumAnalytics(forum.tapatalkForum, "topics");
    }

    @Override
    public void onResponse(EngineResponse response) {
        if (callback != null) {
            TopicFeedState result = null;
            if (response != null && response.isSuccess()) {
                result = (TopicFeedState) response.getResponse(true);
                callback.onLoaded(result);
            } else {
                // A null or failed response reaches the callback as null; with no callback set the
                // response is dropped.
                callback.onLoaded(null);
            }
        }
    }

    @Override
    public void setDone(boolean b) {
        loading = b;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return loading;
    }

    public interface TopicCallback {
        void onLoaded(TopicFeedState result);
    }
}
