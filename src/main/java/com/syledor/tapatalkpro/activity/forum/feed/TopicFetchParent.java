package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.bean.Topic;

import java.util.List;

import rx.Emitter;
import rx.Observable;

/**
 * Checks the follow state of the authors of a list of topics before the list is shown.
 */
class TopicFetchParent {
    final FeedActivity activity;

    TopicFetchParent(FeedActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits the topics once the check of their authors (joined by commas) is done.
     */
    Observable<List> fetch(List<Topic> topics) {
        StringBuilder urlBuilder = new StringBuilder();
        for (Topic topic : topics) {
            if (urlBuilder.length() > 0) {
                urlBuilder.append(',');
            }
            urlBuilder.append(topic.getAuthorId());
        }
        return Observable.create(new TopicFetchAction(this, urlBuilder, topics),
                Emitter.BackpressureMode.BUFFER);
    }
}
