/*
 * Holds the follow check between the signed-in user and one forum user as get/set properties, then
 * hands the relation part of it to a UserBean through copyProperties. The linked account id and
 * the VIP status are kept as strings and are turned into integers only when copied. The counts,
 * avatar, name and chat flags stay on this bean.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tools.json.ValueConverter;

/**
 * The follow state between the signed-in user and a forum user: whether the user is followed or
 * blocked, the linked Tapatalk account (target_au_id, with tid telling whether there is one), the
 * follow counts and the chat and VIP flags.
 */
public class ProfilesCheckFollowBean {

    private String uid;
    private String target_au_id;
    private boolean is_following;
    private boolean tid;
    private String avatar;
    private String display_name;
    /**
     * Follower and following counts stay 0 until set and are not copied to the user.
     */
    private int followers;
    private int followings;
    private String vipStatus;
    private boolean canChat;
    private boolean chatPriority;
    private boolean blocked;
    private boolean blocking;
    /**
     * Starts true, so the forum profile counts as enabled unless a setter turns it off.
     */
    private boolean forumProfileEnable = true;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTarget_au_id() {
        return target_au_id;
    }

    public void setTarget_au_id(String target_au_id) {
        this.target_au_id = target_au_id;
    }

    public boolean isIs_following() {
        return is_following;
    }

    public void setIs_following(boolean is_following) {
        this.is_following = is_following;
    }

    public boolean isTid() {
        return tid;
    }

    public void setTid(boolean tid) {
        this.tid = tid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowings() {
        return followings;
    }

    public void setFollowings(int followings) {
        this.followings = followings;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public boolean isCanChat() {
        return canChat;
    }

    public void setCanChat(boolean canChat) {
        this.canChat = canChat;
    }

    public boolean isChatPriority() {
        return chatPriority;
    }

    public void setChatPriority(boolean chatPriority) {
        this.chatPriority = chatPriority;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean isForumProfileEnable() {
        return forumProfileEnable;
    }

    public void setForumProfileEnable(boolean forumProfileEnable) {
        this.forumProfileEnable = forumProfileEnable;
    }

    /**
     * Copies the follow state onto the user: blocked, blocking, the linked account id, following
     * and the VIP status.
     */
    public void copyProperties(UserBean userBean) {
        // Overwrites the UserBean's values in place, so a second call with the same bean gives the
        // same result and replaces any of these values set on the bean earlier.
        userBean.setBlocked(blocked);
        userBean.setBlocking(blocking);
        // target_au_id is a string here but an integer on the user, so it passes through
        // ValueConverter.toInteger; vipStatus two lines down is converted the same way.
        userBean.setAuid(ValueConverter.toInteger(target_au_id));
        userBean.setIsFollowing(is_following);
        userBean.setVipStatus(ValueConverter.toInteger(vipStatus));
    }
}
