package com.syledor.tapatalkpro.bean;

import java.util.List;

/**
 * A page of a forum search (search, search_topic, get_user_topic, get_user_reply_post): the
 * result flag and text, the found topics and posts, the totals and the search id that fetches the
 * next page.
 */
public class SearchResult {

    private boolean success;
    private String resultText = "";
    private String searchId;
    private int totalTopicNum;
    private int totalPostNum;
    private List<Topic> topics;
    private List<Topic> posts;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The server's "result" flag; same as setSuccess. */
    public void setResult(boolean result) {
        this.success = result;
    }

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    /** The search id, sent with the next page request. */
    public String getPagingCursor() {
        return searchId;
    }

    /** The number of topics found, or of posts for a search that lists posts. */
    public int getTotalCount() {
        return topics == null && posts != null ? totalPostNum : totalTopicNum;
    }

    public void setTotalTopicNum(int totalTopicNum) {
        this.totalTopicNum = totalTopicNum;
    }

    public void setTotalPostNum(int totalPostNum) {
        this.totalPostNum = totalPostNum;
    }

    /** The found topics; for a search that lists posts, the posts (each as a Topic). */
    public List<Topic> getTopics() {
        return topics != null ? topics : posts;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    /** The found posts, each as a Topic. */
    public List<Topic> getPostTopics() {
        return posts;
    }

    public void setPosts(List<Topic> posts) {
        this.posts = posts;
    }
}
