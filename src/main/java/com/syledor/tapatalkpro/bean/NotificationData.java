/*
 * Holds one feed entry as plain fields with getters and setters, none of which checks or converts
 * its value. Two values are derived rather than set: isSupportByo tests the current type against
 * the four lists, and getbThread turns the id into a chat room on first use and keeps it. The user
 * and display-item lists are created with each entry and have no setters, so they are never null
 * and callers fill them in place.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import android.text.Spanned;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;

/**
 * One entry of the notification feed, filled by NotificationParser. The type string picks the row
 * layout through the MESSAGE, YOU, SUBSCRIPTION and FOLLOW lists; contentSpanned caches the text
 * built for the row.
 */
public class NotificationData implements Serializable {

    /** Types shown as a message row. */
    public static final String[] MESSAGE = {"pm", "conv", "ttchat"};
    /** Types about the user's own posts, topics and account. */
    public static final String[] YOU = {"quote", "like", "thank", "tag", "mypost", "mytopic", "my_tt_topic", "mypm",
            "activation", "pending_post", "pending_topic", "pending_user", "new_user", "follow"};
    /** Grouped subscription types. */
    public static final String[] SUBSCRIPTION = {"sub", "newtopic", "blog", "chat_summary"};
    /** New topics from followed users and topics. */
    public static final String[] FOLLOW = {"follows_topic", "follows_tt_topic"};

    /**
     * Serves as the chat room key in getbThread; once a room is cached, a later setId does not
     * change which room is returned.
     */
    private String id;
    private String title;
    /**
     * Held as an int, unlike the long chatMsgTime.
     */
    private int time;
    private String notificationType;
    private String forumName;
    private String forumIconUrl;
    private String forumId;
    private String subForumName;
    private String subForumId;
    private String feedId;
    private String postId;
    private int group;
    private String content;
    private String msg;
    private String notificationImageUrl;
    private String lastAuthorAvtar;
    private String lastAuthorName;
    private String lastAuthorId;
    private String displayAuthorName;
    private int authorCount;
    private String userName;
    private String fuid;
    /**
     * unread and isNewItem are separate flags; neither setter touches the other.
     */
    private boolean unread;
    private boolean showBadgeNumber;
    private boolean isNewItem;
    private boolean muteStatus;
    private TapatalkForum tapatalkForum;
    /**
     * Both lists are created here and never replaced, so the getters return the same live list for
     * the life of the entry.
     */
    private ArrayList<UserInfo> userList = new ArrayList<>();
    private ArrayList<SubforumDisplayItemBean> displayItemList = new ArrayList<>();
    /** Built from the content for the row; not kept in the cache, where it is built again. */
    private transient Spanned contentSpanned;
    /**
     * Starts null and is filled only by getbThread.
     */
    private BThread bThread;
    private String chatMsgId;
    private long chatMsgTime;

    /**
     * True when the type is one of the lists above, that is, one this app can show.
     */
    public boolean isSupportByo() {
        // Arrays.asList wraps each array and contains uses equals, so a null type gives false and
        // "PM" does not match "pm". "follow" passes through the YOU list, while the FOLLOW list
        // holds only the follows_ types.
        return Arrays.asList(MESSAGE).contains(notificationType)
                || Arrays.asList(YOU).contains(notificationType)
                || Arrays.asList(SUBSCRIPTION).contains(notificationType)
                || Arrays.asList(FOLLOW).contains(notificationType);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getNotificationType() {
        return notificationType;
    }

    /**
     * Any string is accepted; a type that is in none of the four lists only makes isSupportByo
     * return false.
     */
    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public void setForumIconUrl(String forumIconUrl) {
        this.forumIconUrl = forumIconUrl;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getSubForumName() {
        return subForumName;
    }

    public void setSubForumName(String subForumName) {
        this.subForumName = subForumName;
    }

    public String getSubForumId() {
        return subForumId;
    }

    public void setSubForumId(String subForumId) {
        this.subForumId = subForumId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getContent() {
        return content;
    }

    /**
     * Does not clear contentSpanned, so row text built from the old content stays until
     * setContentSpanned replaces it.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNotificationImageUrl(String notificationImageUrl) {
        this.notificationImageUrl = notificationImageUrl;
    }

    public void setLastAuthorAvtar(String lastAuthorAvtar) {
        this.lastAuthorAvtar = lastAuthorAvtar;
    }

    public void setLastAuthorName(String lastAuthorName) {
        this.lastAuthorName = lastAuthorName;
    }

    public void setLastAuthorId(String lastAuthorId) {
        this.lastAuthorId = lastAuthorId;
    }

    public void setDisplayAuthorName(String displayAuthorName) {
        this.displayAuthorName = displayAuthorName;
    }

    public int getAuthorCount() {
        return authorCount;
    }

    public void setAuthorCount(int authorCount) {
        this.authorCount = authorCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setShowBadgeNumber(boolean showBadgeNumber) {
        this.showBadgeNumber = showBadgeNumber;
    }

    public boolean isNewItem() {
        return isNewItem;
    }

    public void setIsNewItem(boolean isNewItem) {
        this.isNewItem = isNewItem;
    }

    public boolean isMuteStatus() {
        return muteStatus;
    }

    public void setMuteStatus(boolean muteStatus) {
        this.muteStatus = muteStatus;
    }

    public TapatalkForum getTapatalkForum() {
        return tapatalkForum;
    }

    public void setTapatalkForum(TapatalkForum tapatalkForum) {
        this.tapatalkForum = tapatalkForum;
    }

    /**
     * Returns the list itself, not a copy, so entries the caller adds stay in this object.
     */
    public ArrayList<UserInfo> getUserList() {
        return userList;
    }

    public ArrayList<SubforumDisplayItemBean> getDisplayItemList() {
        return displayItemList;
    }

    /**
     * Null until setContentSpanned is called on this instance, and null again after the entry is
     * read back from serialized form.
     */
    public Spanned getContentSpanned() {
        return contentSpanned;
    }

    public void setContentSpanned(Spanned contentSpanned) {
        this.contentSpanned = contentSpanned;
    }

    /**
     * The chat room of a chat notification, which carries the room's id as its id; made locally
     * when the room isn't stored yet.
     */
    public BThread getbThread() {
        // A null or empty id skips the lookup and gives null. For id "42", the first call passes
        // "42" to DaoCore.fetchOrCreateEntity and keeps the result. Later calls return that object
        // without a lookup; if the result was null, the next call looks it up again.
        if (bThread == null && id != null && id.length() > 0) {
            bThread = DaoCore.fetchOrCreateEntity(BThread.class, id);
        }
        return bThread;
    }

    public String getChatMsgId() {
        return chatMsgId;
    }

    public long getChatMsgTime() {
        return chatMsgTime;
    }
}
