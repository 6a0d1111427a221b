/*
 * Keeps one stored push row as serializable properties. The id, count and contents are written
 * through setters, while only the type, forum id and post id have getters here.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stored row of pushes of a kind for a forum (and post): how many came and their contents.
 */
public class PushDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String type;
    private String fid;
    private String pid;
    private int count;
    /**
     * A raw ArrayList, so element types are not checked; serializing the bean needs each element
     * to be serializable.
     */
    private ArrayList pushContents;

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public void setCount(int count) {
        this.count = count;
    }

    public void setPushContents(ArrayList pushContents) {
        this.pushContents = pushContents;
    }
}
