/*
 * Holds one blog post as a plain serializable bean, with a getter and setter for each field except
 * the tag list, which only addTag fills and creates on first use. Nothing here parses or checks
 * values; whatever the reader sets is stored as given, null included.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One blog post of a forum's CMS as BlogRepository reads it: its text, author, links and the
 * tags made from its categories and tags. contentItems is the content split into display items.
 */
public class BlogDetail implements Serializable {
    /**
     * A fixed serialVersionUID keeps streams written before a compatible field change readable;
     * changing the value makes every earlier stream fail to read back.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private String title;
    private String blogId;
    /**
     * Comment count and timestamp are kept as text as received; nothing here turns them into
     * numbers.
     */
    private String commentCount;
    private String permalink;
    private String timestamp;
    private String link;
    private String authorName;
    /**
     * Any element type is accepted; the setter stores the given list reference and the getter
     * returns that same reference.
     */
    private List<?> contentItems;
    private ArrayList<InterestTag> tags;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public List<?> getContentItems() {
        return contentItems;
    }

    public void setContentItems(List<?> contentItems) {
        this.contentItems = contentItems;
    }

    /** The tags in the order added; null until the first addTag. */
    public ArrayList<InterestTag> getTags() {
        return tags;
    }

    /**
     * Duplicate tags are kept, and there is no setter for the list, so this is the only way to
     * fill it.
     */
    public void addTag(InterestTag tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(tag);
    }
}
