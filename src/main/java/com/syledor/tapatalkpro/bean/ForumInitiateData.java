/*
 * Holds the directory's opening data for one forum in plain fields, each with a getter and a
 * setter. Nothing is computed or checked here, so each getter returns whatever the last setter
 * stored. Until a setter runs, booleans read false, counts read 0 and objects read null.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chat.plugin.ChatUserStatus;

/**
 * What the directory tells about a forum when it is opened: unread notifications, the user's
 * status in and the options of the forum's chat room, the welcome message and the forum's flags.
 */
public class ForumInitiateData {
    /**
     * Kept apart from ForumStatus.isTtInvite, which reads the forum's own get_config flag
     * "tt_invite"; setting one does not change the other.
     */
    private boolean ttInvite;
    /**
     * There is no range check, so a negative count is stored as given, and 0 is also what a
     * never-set object reports.
     */
    private int unreadNotificationCount;
    /**
     * Null until set, as is chatRoomListBean, so readers must handle a missing chat state.
     */
    private ChatUserStatus chatUserStatus;
    /**
     * Stored and returned as the raw number; nothing here maps or checks its value.
     */
    private int chatOption;
    private boolean rLinkEnabled;
    /**
     * Kept even when enableWelcomeMessage is false, so a reader must test that flag before showing
     * the text, which may also be null if never set.
     */
    private String welcomeMessage;
    private boolean enableWelcomeMessage;
    private boolean owner;
    private boolean adultForum;
    private ChatRoomListBean chatRoomListBean;

    public boolean isTtInvite() {
        return ttInvite;
    }

    public void setTtInvite(boolean ttInvite) {
        this.ttInvite = ttInvite;
    }

    public int getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    public void setUnreadNotificationCount(int unreadNotificationCount) {
        this.unreadNotificationCount = unreadNotificationCount;
    }

    public ChatUserStatus getChatUserStatus() {
        return chatUserStatus;
    }

    public void setChatUserStatus(ChatUserStatus chatUserStatus) {
        this.chatUserStatus = chatUserStatus;
    }

    public int getChatOption() {
        return chatOption;
    }

    public void setChatOption(int chatOption) {
        this.chatOption = chatOption;
    }

    public boolean isRLinkEnabled() {
        return rLinkEnabled;
    }

    public void setRLinkEnabled(boolean rLinkEnabled) {
        this.rLinkEnabled = rLinkEnabled;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public boolean isEnableWelcomeMessage() {
        return enableWelcomeMessage;
    }

    public void setEnableWelcomeMessage(boolean enableWelcomeMessage) {
        this.enableWelcomeMessage = enableWelcomeMessage;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isAdultForum() {
        return adultForum;
    }

    public void setAdultForum(boolean adultForum) {
        this.adultForum = adultForum;
    }

    public ChatRoomListBean getChatRoomListBean() {
        return chatRoomListBean;
    }

    public void setChatRoomListBean(ChatRoomListBean chatRoomListBean) {
        this.chatRoomListBean = chatRoomListBean;
    }
}
