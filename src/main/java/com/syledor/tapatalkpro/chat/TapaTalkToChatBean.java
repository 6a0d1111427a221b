package com.syledor.tapatalkpro.chat;

import java.io.Serializable;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The user a one-to-one chat is opened with, handed from a profile or user list to the chat room
 * screen (extra "tapachatbean"). tag and trackeventValue say where the chat was opened from.
 */
public class TapaTalkToChatBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean publicEnable;
    private String targetAvatar;
    private String forumUserName;
    private String tapaUserName;
    private String targetAuid;
    private boolean canSendPm;
    private ForumStatus forumStatus;
    private String tag;
    private int trackeventValue;

    public TapaTalkToChatBean(boolean publicEnable, String targetAvatar, String forumUserName, String tapaUserName,
            String targetAuid, boolean canSendPm) {
        this.publicEnable = publicEnable;
        this.targetAvatar = targetAvatar;
        this.forumUserName = forumUserName;
        this.tapaUserName = tapaUserName;
        this.targetAuid = targetAuid;
        this.canSendPm = canSendPm;
    }

    /** Whether the user's public profile is enabled. */
    public boolean ispublicEnable() {
        return publicEnable;
    }

    public String getTargetAvatar() {
        return targetAvatar;
    }

    public String getForumUserName() {
        return forumUserName;
    }

    public String getTapaUserName() {
        return tapaUserName;
    }

    public String getTargetAuid() {
        return targetAuid;
    }

    public ForumStatus getForumStatus() {
        return forumStatus;
    }

    public void setForumStatus(ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTrackeventValue() {
        return trackeventValue;
    }

    public void setTrackeventValue(int trackeventValue) {
        this.trackeventValue = trackeventValue;
    }
}
