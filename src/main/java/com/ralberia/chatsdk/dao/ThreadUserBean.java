/*
 * Serializable record of a user's uid, status, username and a long time value, with getters,
 * setters and a toString for display.
 */
package com.ralberia.chatsdk.dao;

import java.io.Serializable;

public class ThreadUserBean implements Serializable {

    private String uid;
    private String status;
    /**
     * A primitive long, so an instance always has a time value and never a null one.
     */
    private long time;
    private String username;

    /**
     * The parameter order is time, uid, status, username, unlike the field order, so callers must
     * pass time first.
     */
    public ThreadUserBean(long time, String uid, String status, String username) {
        this.time = time;
        this.uid = uid;
        this.status = status;
        this.username = username;
    }

    public String getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Prints time unquoted and the three strings in quotes, showing null strings as 'null'.
        return "ThreadUserBean{" +
                "time=" + time +
                ", uid='" + uid + '\'' +
                ", status='" + status + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
