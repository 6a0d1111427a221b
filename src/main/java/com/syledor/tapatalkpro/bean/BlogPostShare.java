package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A feed item (blog post or feed card) the user acts on, such as ignoring it: what it is, where
 * it comes from and which action is taken.
 */
public class BlogPostShare implements Serializable {

    private String feedId;
    private String title;
    private String content;
    private String forumId;
    private String userId;
    private String blogId;
    private String type;
    private int action;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** A numeric feed type, kept as its text. */
    public void setType(int type) {
        this.type = String.valueOf(type);
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
