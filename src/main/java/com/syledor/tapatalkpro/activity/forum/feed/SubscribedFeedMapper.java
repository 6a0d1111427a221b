/*
 * Rx mapping function that wraps a subscribed-topics result in a feed item of type 8, tagged with
 * the forum's id and titled with the subscribed-discussions string. A failed result copies its
 * failure flag, code and message and gets no payload. A successful result gets a list of at most
 * its first five topics, or an empty list when it has none.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.account.SubscribedTopicsApi.SubscribedTopicsResult;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

class SubscribedFeedMapper implements Func1<SubscribedTopicsResult, FeedItem<List<Topic>>> {

    private final ForumFeedFragment owner;
    SubscribedFeedMapper(ForumFeedFragment owner){
        this.owner = owner;
    }
    @Override
    public FeedItem<List<Topic>> call(SubscribedTopicsResult result) {
        FeedItem<List<Topic>> feedItem = new FeedItem<>(8);
        feedItem.setForumId(owner.forumStatus.getId());
        feedItem.setTitle(owner.getString(R.string.subscribed_discussions));
        if (!result.success) {
            feedItem.setSuccess(false);
            feedItem.setErrorCode(result.code);
            feedItem.setErrorMessage(result.errorMessage);
        } else {
            // The topics are copied into a new list, so the payload never shares the result's own
            // list. For example, three topics are all kept, while seven are cut to the first five.
            List<Topic> topics = new ArrayList<>();
            if (StringUtils.isNotEmpty(result.topics)) {
                // the feed shows at most the first five topics
                topics.addAll(result.topics.size() > 5
                        ? result.topics.subList(0, 5)
                        : result.topics);
            }
            feedItem.setPayload(topics);
        }
        return feedItem;
    }
}
