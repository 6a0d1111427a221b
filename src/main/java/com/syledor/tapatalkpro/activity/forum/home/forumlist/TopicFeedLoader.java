package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.parser.ForumStatusParser;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

/**
 * Loads one page (20 topics) of a subforum's plain topics with get_topic, from a start index.
 */
class TopicFeedLoader {
    private static final int PAGE = 20;

    interface LoadCallback {
        void onLoaded(TopicFeedState topicFeedState);
    }

    interface ErrorCallback {
        void onError(String message, int code, String detail);
    }

    private final ForumStatus forumStatus;
    private final Context context;

    TopicFeedLoader(ForumStatus forumStatus, Context context) {
        this.forumStatus = forumStatus;
        this.context = context;
    }

    void load(String subforumId, final LoadCallback loadCallback, final ErrorCallback errorCallback, int start) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                if (response != null && response.isSuccess()) {
                    loadCallback.onLoaded((TopicFeedState) response.getResponse(true));
                } else if (response != null) {
                    errorCallback.onError(response.getErrorMessage(), response.getResultReason(), response.getResultUrl());
                }
            }
        }, forumStatus, context, new ForumStatusParser(forumStatus));
        ArrayList<Object> params = new ArrayList<>();
        params.add(subforumId);
        params.add(start);
        params.add(start + PAGE - 1);
        engine.call("get_topic", params);
    }
}
