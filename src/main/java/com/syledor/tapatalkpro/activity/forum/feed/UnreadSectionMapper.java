/*
 * Maps a subscribed-topics result to the unread-discussions feed section, type 7, for the current
 * forum.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.account.SubscribedTopicsApi.SubscribedTopicsResult;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

class UnreadSectionMapper implements Func1<SubscribedTopicsResult, FeedItem> {
    final FeedActivity activity;

    @Override
    public FeedItem call(SubscribedTopicsResult object) {
        FeedItem result = new FeedItem<>(7);
        result.setTitle(activity.getString(R.string.unread_discussions));
        result.setForumId(activity.forum.getId().intValue());
        // A failed result carries the error code and message instead of topics.
        if (!object.success) {
            result.setSuccess(false);
            result.setErrorCode(object.code);
            result.setErrorMessage(object.errorMessage);
        } else {
            List topics = new ArrayList();
            if (StringUtils.isNotEmpty(object.topics)) {
                // Example: 12 topics keep the first 5; the five are copied into a new list, and an
                // empty result gives an empty topic list.
                List list = object.topics.size() > 5 ? object.topics.subList(0, 5) : object.topics;
                topics.addAll(list);
            }
            result.setTopics(topics);
        }
        return result;
    }

    UnreadSectionMapper(FeedActivity activity) {
        this.activity = activity;
    }
}
