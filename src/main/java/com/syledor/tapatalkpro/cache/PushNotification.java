/*
 * Holds one stored push notification as eighteen nullable fields that PushNotificationDao reads
 * and writes column by column in PUSH_NOTIFICATION. The DAO fills id with the row id after an
 * insert and stores timestamp as epoch milliseconds. It filters on type, forum_chat_id and title
 * when finding or deleting notifications, and the remaining fields are only carried along.
 */
package com.syledor.tapatalkpro.cache;

import java.io.Serializable;

/**
 * Entity mapped to table "PUSH_NOTIFICATION": a push shown to the user, kept so later pushes can be
 * grouped with it and its notification cancelled. It travels in intents, so it is Serializable.
 */
public class PushNotification implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable after fields change; Java would otherwise
     * derive the value from the class shape and reject older copies with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row id in PUSH_NOTIFICATION: null until the entity is first inserted, after which the DAO's
     * updateKeyAfterInsert sets it; saving with a non-null id replaces that row.
     */
    private Long id;
    /**
     * Kind of push; the DAO queries select by it, and deleteChatNotifications removes the values
     * ttchat, pm and conv.
     */
    private String type;
    /**
     * Matched exactly, together with type and title, when queryByTypeForumChatAndTitle looks for
     * notifications of the same forum or chat.
     */
    private String forum_chat_id;
    /**
     * Stored as milliseconds since the epoch in an INTEGER column; queryByTypes sorts newest first
     * on it.
     */
    private java.util.Date timestamp;
    private String did;
    private String pid;
    private String author;
    private String uid;
    private String author_avatar;
    private String room_name;
    private String room_type;
    private String sub_type;
    private String event;
    private String alert;
    private String title;
    private String content;
    private String topic_image;
    private String subfid;

    /**
     * Leaves every field null; callers fill it through the setters before saving.
     */
    public PushNotification() {
    }

    /**
     * Argument order follows column order 0 to 17 of PushNotificationDao, which calls this
     * constructor positionally from readEntity; reordering parameters here without changing the
     * DAO would put values into the wrong fields, and since most are Strings the compiler would
     * not catch it.
     */
    public PushNotification(Long id, String type, String forum_chat_id, java.util.Date timestamp, String did, String pid, String author, String uid, String author_avatar, String room_name, String room_type, String sub_type, String event, String alert, String title, String content, String topic_image, String subfid) {
        this.id = id;
        this.type = type;
        this.forum_chat_id = forum_chat_id;
        this.timestamp = timestamp;
        this.did = did;
        this.pid = pid;
        this.author = author;
        this.uid = uid;
        this.author_avatar = author_avatar;
        this.room_name = room_name;
        this.room_type = room_type;
        this.sub_type = sub_type;
        this.event = event;
        this.alert = alert;
        this.title = title;
        this.content = content;
        this.topic_image = topic_image;
        this.subfid = subfid;
    }

    public Long getId() {
        return id;
    }

    /**
     * Also called by the DAO after an insert to record the new row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getForum_chat_id() {
        return forum_chat_id;
    }

    public void setForum_chat_id(String forum_chat_id) {
        this.forum_chat_id = forum_chat_id;
    }

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthor_avatar() {
        return author_avatar;
    }

    public void setAuthor_avatar(String author_avatar) {
        this.author_avatar = author_avatar;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getRoom_type() {
        return room_type;
    }

    public void setRoom_type(String room_type) {
        this.room_type = room_type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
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

    public String getTopic_image() {
        return topic_image;
    }

    public void setTopic_image(String topic_image) {
        this.topic_image = topic_image;
    }

    public String getSubfid() {
        return subfid;
    }

    public void setSubfid(String subfid) {
        this.subfid = subfid;
    }

}
