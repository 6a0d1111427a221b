package com.syledor.tapatalkpro.bean;

import java.util.List;

import com.syledor.tapatalkpro.directory.feed.CardActionName;

/**
 * One section of a forum feed. The type says which section it is (for example 13 notifications,
 * 15 gallery, 3 articles, 2 trending, 7 unread, 10 a feed page); the section's content is one
 * payload, set through the constructor, setPayload, setSubItems, setTopics or setFeedPage and read
 * through getData, getItems or getDataList. A failed load keeps success false with its error code
 * and message.
 */
public class FeedItem<T> {

    private int type;
    private int forumId;
    private String title;
    private T data;
    private boolean success = true;
    private boolean loaded = true;
    private int errorCode;
    private String errorMessage;

    public FeedItem(int type) {
        this.type = type;
    }

    public FeedItem(int type, int forumId, T data) {
        this.type = type;
        this.forumId = forumId;
        this.data = data;
    }

    public FeedItem(int type, int forumId, String title) {
        this.type = type;
        this.forumId = forumId;
        this.title = title;
    }

    public FeedItem(int type, int forumId, String title, List subItems) {
        this(type, forumId, title);
        setSubItems(subItems);
    }

    public int getType() {
        return type;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public T getData() {
        return data;
    }

    public void setPayload(T payload) {
        this.data = payload;
    }

    /** Sets the payload to the given list. */
    @SuppressWarnings("unchecked")
    public void setSubItems(List subItems) {
        this.data = (T) subItems;
    }

    /** Sets the payload to a loaded feed page. */
    @SuppressWarnings("unchecked")
    public void setFeedPage(FeedPage feedPage) {
        this.data = (T) feedPage;
    }

    /** Sets the payload to the given topics. */
    public void setTopics(List topics) {
        setSubItems(topics);
    }

    /** The payload as a list. */
    public List getItems() {
        return (List) data;
    }

    /** Same as getItems. */
    public List getDataList() {
        return (List) data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The action a section card reports from its more icon, and from its view-all button, by the
     * section's type: most recent, subscribed and unread discussions, new articles, trending.
     */
    public CardActionName getMoreAction() {
        switch (type) {
            case 9:
                return CardActionName.ForumFeedMostRecentCard_MoreAction;
            case 8:
                return CardActionName.ForumFeedSubscribedDiscussionsCard_MoreAction;
            case 7:
                return CardActionName.ForumFeedUnreadDiscussionsCard_MoreAction;
            case 3:
                return CardActionName.TrendingCard_ForumFeed_NewArticles;
            case 2:
                return CardActionName.TrendingCard_ForumFeed_ForumTrending;
            default:
                return null;
        }
    }

    public CardActionName getViewAllAction() {
        return getMoreAction();
    }
}
