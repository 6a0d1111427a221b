/*
 * Holds one listed topic's id, title, url, author details and time, filled one field at a time
 * through setters. No constructor takes values, so each String starts null and the time starts at
 * 0 until set. It is Serializable with none of its seven fields transient, so Java serialization
 * copies all of them.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * One topic listed inside a grouped notification ("display_items" of the feed).
 */
public class SubforumDisplayItemBean implements Serializable {

    /**
     * Kept as the int it is given; nothing here converts units or rejects negative values.
     */
    private int timeStamp;
    private String topicId;
    private String topicTitle;
    private String topicUrl;
    private String authorId;
    private String authorName;
    private String authorAvatar;

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }
}
