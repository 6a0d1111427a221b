/*
 * Plain bean for one MESSAGE_STATUS row, holding an id, three string identifiers and an unread
 * count; the fields are private, so values move only through the two constructors and the
 * accessors.
 */
package com.syledor.tapatalkpro.cache;

/**
 * Entity mapped to table "MESSAGE_STATUS": the unread count of one user's messages on a forum.
 */
public class MessageStatusEntity {

    /**
     * Boxed, like every field here, so each can be null; the empty constructor leaves all five
     * null.
     */
    private Long id;
    private String tid;
    private String fid;
    private String fuid;
    /**
     * Null means no count is set, which is different from a count of 0.
     */
    private Integer unreadCount;

    public MessageStatusEntity() {
    }

    public MessageStatusEntity(Long id, String tid, String fid, String fuid, Integer unreadCount) {
        this.id = id;
        this.tid = tid;
        this.fid = fid;
        this.fuid = fuid;
        this.unreadCount = unreadCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }
}
