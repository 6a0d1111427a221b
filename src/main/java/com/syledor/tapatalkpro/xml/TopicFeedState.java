/*
 * Holds the loading and paging state of one topic feed through plain getters and setters: the
 * loaded topics, a page token and an error message. It also has a static helper that picks the
 * name to show for a feed topic. The raw items list is created on first request.
 */
package com.syledor.tapatalkpro.xml;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicFeedState {


    private boolean refreshing;
    private boolean hasMore;
    private int position;
    private boolean loaded;
    private long timestamp;
    private boolean loading;
    /**
     * Starts empty, not null, so getFeedType returns non-null unless it is set to null.
     */
    private String feedType = "";
    private List<Topic> topics;
    private String pageToken;

    private String errorMessage;

    private ArrayList<HashMap<String, Object>> items = null;

    /**
     * Picks the name by feed type. For like_post and thank_post it returns ttUserName, unless that
     * is empty or the topic is a forum-feed topic, in which case it returns the follow-user name.
     * For subscribe_forum and subscribe_topic it returns the last reply author's name when a
     * last-poster display name exists, and otherwise the author name. Any other type returns
     * ttUserName for a user-feed topic with a positive ttAuid. Failing that, it tries the author
     * display-or-user name, then the last-poster display name, then the last-poster name. topic
     * must not be null.
     */
    public static String getFeedDisplayName(Topic topic){
        if ("like_post".equals(topic.getFeedType()) || "thank_post".equals(topic.getFeedType())) {
            if (!StringUtils.isEmpty((CharSequence) topic.getTtUserName()) && !topic.isForumFeedTopic())
                return topic.getTtUserName();
            else
                return topic.getFollowUserName();

        } else if ("subscribe_forum".equals(topic.getFeedType()) || "subscribe_topic".equals(topic.getFeedType())) {
            return !StringUtils.isEmpty((CharSequence) topic.getLastPosterDisplayName()) ? topic.getLastReplyAuthorName() : topic.getAuthorName();
        } else {
            if (topic.isUserFeedTopic() && topic.getTtAuid() > 0 && !StringUtils.isEmpty((CharSequence) topic.getTtUserName()))
                return topic.getTtUserName();
            return StringUtils.isNotEmpty(topic.getAuthorDisplayNameOrUserName()) ? topic.getAuthorDisplayNameOrUserName() : (StringUtils.isEmpty((CharSequence) topic.getLastPosterDisplayName())) ? topic.getLastPosterName() : topic.getLastPosterDisplayName();

        }
    }



    /**
     * Creates the list lazily, so every caller gets the same non-null list to add to.
     */
    public ArrayList<HashMap<String, Object>> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getPageToken() {
        return pageToken;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public int getPosition() {
        return position;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
