/*
 * Builds a feed item of type 6 for the current forum that holds at most the first five topics of
 * the loaded list.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

class TopicListMapper implements Func1<List, FeedItem<List>> {
    final FeedActivity activity;

    @Override
    public FeedItem<List> call(List object) {
        List topics = new ArrayList();
        if (StringUtils.isNotEmpty(object)) {
            // Example: 8 topics keep the first 5; the copy into a new list detaches the item from
            // the source, and empty input yields an empty list.
            List list = object.size() > 5 ? object.subList(0, 5) : object;
            topics.addAll(list);
        }
        return new FeedItem<List>(6, activity.forum.getId().intValue(), topics);
    }

    TopicListMapper(FeedActivity activity) {
        this.activity = activity;
    }
}
