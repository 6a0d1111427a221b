/*
 * Carries one conversation member's user id, user name, avatar url, an icon of any type and an
 * online flag as serializable get/set properties; each getter returns what its setter last stored,
 * with null or false until then.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * One member of a forum conversation as get_conversation(s) lists it under "participants".
 */
public class Participant implements Serializable {

    /**
     * A fixed id keeps serialized Participants readable across compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String icon_url;
    private Object icon;
    private boolean online;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public Object getIcon() {
        return icon;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
