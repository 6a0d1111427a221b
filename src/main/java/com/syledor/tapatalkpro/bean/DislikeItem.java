/*
 * Plain serializable record of one disliked post, with a getter and setter per field and no checks
 * on values.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A post the user disliked: its forum, post and topic ids and the topic title.
 */
public class DislikeItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier streams of this class readable after compatible
     * changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All three ids are kept as text as given.
     */
    private String fid;
    private String pid;
    private String tid;
    private String topicTitle;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }
}
