/*
 * Pairs a topic with a list of reply entries that starts with the one reply given at construction;
 * getReplies returns that list itself, so callers can change it.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;

import java.util.ArrayList;

class TopicWithReplies {
    private ArrayList<TopicReplyInfoBean> replies;
    private Topic topic;

    public TopicWithReplies(Topic t, TopicReplyInfoBean r) {
        this.topic = t;
        this.replies = new ArrayList<>();
        replies.add(r);
    }

    ArrayList<TopicReplyInfoBean> getReplies() {
        return replies;
    }

    Topic getTopic() {
        return topic;
    }
}
