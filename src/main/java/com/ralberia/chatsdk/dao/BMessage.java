/*
 * Holds one stored chat message row and adds logic on top of the column getters and setters. Extra
 * string values live as a JSON object in originalData. metadataJson parses that text on every
 * read, and setMetadataString parses, changes and reserializes it, so nothing is cached between
 * calls. getThread and getSender load the linked BThread and BUser through the DaoSession that
 * BMessageDao hands over in attachEntity. Each result is cached until its foreign key changes, and
 * setThread and setSender update the object and the key together.
 */
package com.ralberia.chatsdk.dao;

import com.ralberia.chatsdk.dao.entities.BMessageEntity;

import de.greenrobot.dao.DaoException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A chat message. Type 0 is text, 2 an image (text holds the image url, the thumbnail is kept in
 * the metadata). Delivered is 0 sent, 1 sending, 2 failed; status 1 marks a deleted message.
 * Extra string values (sender name, thumbnail, original message ids) are kept as JSON in the
 * original data column.
 */
public class BMessage extends BMessageEntity {

    private Long id;
    private String entityID;
    private Date date;
    private Boolean isRead;
    private String resourcesPath;
    private String text;
    private String imageDimensions;
    private Integer type;
    private Integer delivered;
    /**
     * Row id of the BThread this message belongs to; setThread keeps it equal to the thread's
     * getId.
     */
    private Long threadId;
    /**
     * Row id of the BUser who sent the message; setSender keeps it equal to the sender's getId.
     */
    private Long senderId;
    private Integer status;
    private String likeList;
    /**
     * JSON text behind the metadata accessors; null, empty or unparseable text all read as an
     * empty object.
     */
    private String originalData;
    private String threadEntryId;
    private String forumUid;
    private String forumUserName;
    private Integer imageAdultScore;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached result of getThread, valid only while thread__resolvedKey equals threadId.
     */
    private BThread thread;
    /**
     * The threadId value the cached thread was loaded for; null means nothing has been resolved
     * yet, so the next getThread goes to the database.
     */
    private Long thread__resolvedKey;

    /**
     * Cached result of getSender, valid only while sender__resolvedKey equals senderId.
     */
    private BUser sender;
    private Long sender__resolvedKey;

    public BMessage() {
    }

    public BMessage(Long id) {
        this.id = id;
    }

    /**
     * BMessageDao.readEntity passes the columns in ordinal order, so this parameter order must
     * match BMessageDao.Properties.
     */
    public BMessage(Long id, String entityID, Date date, Boolean isRead, String resourcesPath, String text,
                    String imageDimensions, Integer type, Integer delivered, Long threadId, Long senderId,
                    Integer status, String likeList, String originalData, String threadEntryId, String forumUid,
                    String forumUserName, Integer imageAdultScore) {
        this.id = id;
        this.entityID = entityID;
        this.date = date;
        this.isRead = isRead;
        this.resourcesPath = resourcesPath;
        this.text = text;
        this.imageDimensions = imageDimensions;
        this.type = type;
        this.delivered = delivered;
        this.threadId = threadId;
        this.senderId = senderId;
        this.status = status;
        this.likeList = likeList;
        this.originalData = originalData;
        this.threadEntryId = threadEntryId;
        this.forumUid = forumUid;
        this.forumUserName = forumUserName;
        this.imageAdultScore = imageAdultScore;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getEntityID() {
        return entityID;
    }

    @Override
    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public String getResourcesPath() {
        return resourcesPath;
    }

    public void setResourcesPath(String resourcesPath) {
        this.resourcesPath = resourcesPath;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageDimensions() {
        return imageDimensions;
    }

    public void setImageDimensions(String imageDimensions) {
        this.imageDimensions = imageDimensions;
    }

    public Integer getType() {
        return type;
    }

    /** The type, 0 (text) when unset. */
    public int getTypeSafely() {
        return type == null ? 0 : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getDelivered() {
        return delivered;
    }

    public void setDelivered(Integer delivered) {
        this.delivered = delivered;
    }

    /** The delivery state: 0 delivered (also when unset), 1 sending, 2 failed. */
    public int wasDelivered() {
        return delivered == null ? 0 : delivered;
    }

    public Long getThreadId() {
        return threadId;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getLikeList() {
        return likeList;
    }

    public void setLikeList(String likeList) {
        this.likeList = likeList;
    }

    public String getOriginalData() {
        return originalData;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
    }

    public String getThreadEntryId() {
        return threadEntryId;
    }

    public void setThreadEntryId(String threadEntryId) {
        this.threadEntryId = threadEntryId;
    }

    public String getForumUid() {
        return forumUid;
    }

    public void setForumUid(String forumUid) {
        this.forumUid = forumUid;
    }

    public String getForumUserName() {
        return forumUserName;
    }

    public void setForumUserName(String forumUserName) {
        this.forumUserName = forumUserName;
    }

    public Integer getImageAdultScore() {
        return imageAdultScore;
    }

    public void setImageAdultScore(Integer imageAdultScore) {
        this.imageAdultScore = imageAdultScore;
    }

    /**
     * Parses originalData fresh on each call and returns an empty object for null, empty or
     * malformed text, so callers never see a JSONException. Because each call returns a new
     * object, changes to it stay local until setMetadataString writes them back.
     */
    private JSONObject metadataJson() {
        if (originalData == null || originalData.length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(originalData);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The metadata value under key, or null. */
    public String metaStringForKey(String key) {
        JSONObject json = metadataJson();
        // isNull is true both for a missing key and for an explicit JSON null, so either gives
        // null. Other values come back as their string form: {"thumbnail":"t.jpg"} gives "t.jpg",
        // and a number 5 gives "5".
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /** Sets (or with null removes) a metadata value. */
    public void setMetadataString(String key, String value) {
        JSONObject json = metadataJson();
        // If the put fails, originalData is left as it was. If the stored text was malformed,
        // metadataJson started from an empty object, so this write replaces that text with an
        // object holding only this key.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            return;
        }
        // Nothing is written to the database here; the new text reaches the row when the entity is
        // next inserted or updated through the DAO.
        originalData = json.toString();
    }

    public String getImageThumbnail() {
        return metaStringForKey("thumbnail");
    }

    public void setImageThumbnail(String thumbnail) {
        setMetadataString("thumbnail", thumbnail);
    }

    /** The full-size image url of an image message (its text), else null. */
    public String getOriginImageUrl() {
        return getTypeSafely() == 2 ? text : null;
    }

    public String getSenderName() {
        return metaStringForKey("userName");
    }

    public void setSenderName(String senderName) {
        setMetadataString("userName", senderName);
    }

    /** To-one relationship, resolved on first access. */
    public BThread getThread() {
        Long __key = this.threadId;
        // Reloads when nothing has been resolved yet or threadId changed since the last load. For
        // example, after resolving thread 5 and then calling setThreadId(7), the next call loads
        // row 7.
        if (thread__resolvedKey == null || !thread__resolvedKey.equals(__key)) {
            // Without a session the relation cannot be loaded: a null key returns whatever thread
            // is cached, and any other key throws.
            if (daoSession == null) {
                if (__key == null) {
                    return thread;
                }
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only the two cache fields are assigned under it, so
            // they change together.
            BThread threadNew = daoSession.getThreadDao().load(__key);
            synchronized (this) {
                thread = threadNew;
                thread__resolvedKey = __key;
            }
        }
        return thread;
    }

    public void setThread(BThread thread) {
        synchronized (this) {
            this.thread = thread;
            // An unsaved thread has no id, so threadId becomes null. Setting the resolved key to
            // the same value marks the cache as current, so getThread returns this object without
            // a load.
            threadId = thread == null ? null : thread.getId();
            thread__resolvedKey = threadId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public BUser getSender() {
        Long __key = this.senderId;
        // Same caching rule as getThread, keyed on senderId instead of threadId.
        if (sender__resolvedKey == null || !sender__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                if (__key == null) {
                    return sender;
                }
                throw new DaoException("Entity is detached from DAO context");
            }
            BUser senderNew = daoSession.getUserDao().load(__key);
            synchronized (this) {
                sender = senderNew;
                sender__resolvedKey = __key;
            }
        }
        return sender;
    }

    public void setSender(BUser sender) {
        synchronized (this) {
            this.sender = sender;
            // Keeps senderId and the cache key equal, so the next getSender returns this object
            // without a database load.
            senderId = sender == null ? null : sender.getId();
            sender__resolvedKey = senderId;
        }
    }
}
