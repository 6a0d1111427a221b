package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * What a link points at, as the link parsers read it and DeepLinkHandler opens it. type says what
 * to open: 0 unknown (looked up by URL), 1-7 a tab of the app, 16 a Tapatalk profile, 17 a topic,
 * 18 a forum, 19 a blog, 256 a forum home, 257 a subforum, 258 a topic, 259 a post, 260 a private
 * message, 261 a conversation, 262 a blog, 263 a forum profile, 4096 a chat room and 65536 an
 * outside page. backTo says where back navigation returns to.
 */
public class LinkTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String originalUrl;
    private String forumId;
    private String forumUrl;
    private int type;
    private boolean flag;
    private boolean redirect;
    private boolean tapatalkLink;
    private boolean openMode;
    private int backTo;
    private String subforumId;
    private String topicId;
    private String postId;
    private int page;
    private int perPage;
    private String msgId;
    private String conversationId;
    private String blogId;
    private String userId;
    private String userName;
    private String targetAuid;
    private String chatThreadId;

    /** The link as received is both its URL and its original URL. */
    public LinkTarget(String url) {
        this.url = url;
        this.originalUrl = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public void setForumUrl(String forumUrl) {
        this.forumUrl = forumUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** False for an outside page (65536), an unknown link (0) and type 5, which open no screen of the app. */
    public boolean opensInApp() {
        return type != 0 && type != 5 && type != 65536;
    }

    /** The name a session opened by this link is tracked under, e.g. "link-external" or "link-258". */
    public String getLabel() {
        return type == 65536 ? "link-external" : "link-" + type;
    }

    /** The flag the link was resolved with (DeepLinkHandler.resolveLinkWithFlag). */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /** Whether the forum must be found through the redirect service from the URL. */
    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    /** Whether the link is one of the app's own links (it then records no forum visit). */
    public boolean isTapatalkLink() {
        return tapatalkLink;
    }

    public void setTapatalkLink(boolean tapatalkLink) {
        this.tapatalkLink = tapatalkLink;
    }

    /** Whether a topic opens in its own open mode ("openMode" extra). */
    public boolean isOpenMode() {
        return openMode;
    }

    public void setOpenMode(boolean openMode) {
        this.openMode = openMode;
    }

    public int getBackTo() {
        return backTo;
    }

    public void setBackTo(int backTo) {
        this.backTo = backTo;
    }

    public String getSubforumId() {
        return subforumId;
    }

    public void setSubforumId(String subforumId) {
        this.subforumId = subforumId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTargetAuid() {
        return targetAuid;
    }

    public void setTargetAuid(String targetAuid) {
        this.targetAuid = targetAuid;
    }

    public String getChatThreadId() {
        return chatThreadId;
    }

    public void setChatThreadId(String chatThreadId) {
        this.chatThreadId = chatThreadId;
    }
}
