/*
 * Loads a subforum's topics requested in "TOP" mode through the forum engine and hands the parsed
 * TopicFeedState to a TopicCallback. The engine is built once in the constructor with a
 * ForumStatusParser, which is what lets onResponse cast the parsed response to TopicFeedState.
 * Each loadStickyTopics call replaces the stored callback, so only the most recent caller hears
 * later responses.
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

/**
 * Topic loading helper
 *
 */
public class StickyTopicLoader implements EngineCallback {
    private Context context;
    private ForumStatus forumStatus;
	private TapatalkEngine engine;
	private TopicCallback callback;
	private boolean loading;

	/**
	 * Loads the given subforum's sticky topics.
	 *
	 * @param subforumId The ID of the subforum whose sticky topics are loaded.
	 */
    public void loadStickyTopics(String subforumId, TopicCallback callback) {
		this.callback = callback;
		// Marks the load as in progress before the request goes out; nothing in this class sets it
		// back to done.
		setDone(false);
		ArrayList<Object> requestArguments = new ArrayList<Object>();
		// Arguments are subforum ID, start index 0, end index 19 and the string "TOP", in that order.
		requestArguments.add(subforumId);
		requestArguments.add(0);
		requestArguments.add(19);
		requestArguments.add("TOP");
		engine.call("get_topic", requestArguments);

		// Analytics are logged as soon as the request is issued, whatever its outcome.
		forumStatus.tapatalkForum.getGa();
		StringUtils.ensureInitialized();
		AnalyticsLogger.logForumAnalytics(forumStatus.tapatalkForum, "topics");
    }

	public StickyTopicLoader(ForumStatus forumStatus, Context context) {
		Context appContext = context.getApplicationContext();
		// Prefers the application context so the long-lived engine does not hold an activity.
		this.context = appContext != null ? appContext : context;
		this.engine = new TapatalkEngine(this, forumStatus, this.context, new ForumStatusParser(forumStatus));
		this.forumStatus = forumStatus;
	}

	@Override
	public void onResponse(EngineResponse response) {
		if (callback != null) {
			// A null or unsuccessful response is reported as a null result, so callers must handle
			// null. With no callback set, the response is dropped.
			if (response != null && response.isSuccess()) {
				TopicFeedState topicFeedState = (TopicFeedState) response.getResponse(true);
				callback.onTopicLoaded(topicFeedState);
			} else {
				callback.onTopicLoaded(null);
			}
		}
	}

	/**
	 * Callback for loadStickyTopics above.
	 *
	 */
    public interface TopicCallback {
        void onTopicLoaded(TopicFeedState result);
    }

	@Override
	public boolean isDone() {
		return this.loading;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void setDone(boolean done) {
		this.loading = done;
	}
}
