package com.syledor.tapatalkpro.cache;

/**
 * Entity mapped to table "PM_BOX_ID": the inbox and sent box ids of a forum's PM boxes, with the
 * time they were fetched.
 */
public class PmBoxIdEntity {

    private String fid;
    private java.util.Date fetchTime;
    private String inboxId;
    private String sendBoxId;

    public PmBoxIdEntity() {
    }

    public PmBoxIdEntity(String fid, java.util.Date fetchTime, String inboxId, String sendBoxId) {
        this.fid = fid;
        this.fetchTime = fetchTime;
        this.inboxId = inboxId;
        this.sendBoxId = sendBoxId;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public java.util.Date getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(java.util.Date fetchTime) {
        this.fetchTime = fetchTime;
    }

    public String getInboxId() {
        return inboxId;
    }

    public void setInboxId(String inboxId) {
        this.inboxId = inboxId;
    }

    public String getSendBoxId() {
        return sendBoxId;
    }

    public void setSendBoxId(String sendBoxId) {
        this.sendBoxId = sendBoxId;
    }
    /** The box a conversation is deleted from: the inbox. */
    public String getBoxId() {
        return inboxId;
    }
}
