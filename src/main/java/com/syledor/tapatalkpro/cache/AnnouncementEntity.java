/*
 * Holds one row of the announcement table, which links a forum id to a topic id under a row id.
 * Values are read and set through plain accessors with no checks, and any of them may be null.
 */
package com.syledor.tapatalkpro.cache;

/**
 * Entity mapped to table "ANNOUNCEMENT": an announcement topic of a forum.
 */
public class AnnouncementEntity {

    private Long id;
    private String fid;
    private String topicId;

    public AnnouncementEntity() {
    }

    /**
     * Stores the three values exactly as given.
     */
    public AnnouncementEntity(Long id, String fid, String topicId) {
        this.id = id;
        this.fid = fid;
        this.topicId = topicId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
