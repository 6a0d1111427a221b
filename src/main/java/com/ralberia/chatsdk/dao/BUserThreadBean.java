/*
 * Serializable holder for three strings, read and changed through getters and setters and printed
 * by toString.
 */
package com.ralberia.chatsdk.dao;

import java.io.Serializable;

public class BUserThreadBean implements Serializable {

    private String inviteBy;
    private String rid;
    private String type;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public BUserThreadBean(String inviteBy, String rid, String type) {
        this.inviteBy = inviteBy;
        this.rid = rid;
        this.type = type;
    }

    public String getInviteBy() {
        return inviteBy;
    }

    public String getRid() {
        return rid;
    }

    public String getType() {
        return type;
    }

    public void setInviteBy(String inviteBy) {
        this.inviteBy = inviteBy;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints each field in quotes, so a null field appears as 'null'.
        return "BUserThreadBean{" +
                "inviteBy='" + inviteBy + '\'' +
                ", rid='" + rid + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
