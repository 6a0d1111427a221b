/*
 * Gathers what a directory profile page shows about one user into one serializable bean. It holds
 * identity and avatar, follower, following and post counts, the VIP value, the follow and block
 * relation with the viewer, and the lists of forums, forum accounts, interest tags and chat rooms.
 * Every property is stored and read as given, with nothing derived.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import java.io.Serializable;
import java.util.List;

/**
 * A directory public profile: the user, counts, follow and block state, and the forums, forum
 * accounts, interests and chat rooms shown on it.
 */
public class PublicProfilesBean implements Serializable {

    /** Whether the user's chat is on, and whether the viewer may chat with the user. */
    public boolean chatStatus;
    /**
     * Public like chatStatus, so callers read and write it without accessors.
     */
    public boolean isChatable;
    /**
     * With no serialVersionUID declared, the JVM derives one from the class shape, so adding or
     * renaming fields makes earlier serialized copies unreadable.
     */
    private String avatar;
    private String displayName;
    private String userName;
    /**
     * Counts are 0 until set.
     */
    private int followingCount;
    private int followerCount;
    private int postCount;
    /**
     * Defaults to false until its setter runs.
     */
    private boolean publicProfilesEnable;
    private String vip;
    private boolean blocked;
    private boolean blocking;
    private boolean following;
    /**
     * Each list is null until its setter runs, so readers must allow null; the getters hand back
     * the stored list itself, so changes made through it show in the bean.
     */
    private List<PublicProfilesForum> publicProfilesForumses;
    private List<TapatalkForum> tapatalkForums;
    private List<InterestTag> interestTags;
    private List<PublicProfilesForumAccount> publicProfilesForumAccounts;
    /**
     * Serializing the bean also serializes these lists, so every element type must itself be
     * Serializable or writing the bean fails.
     */
    private List<ChatRoomListBean> chatRoomListBeen;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public boolean isPublicProfilesEnable() {
        return publicProfilesEnable;
    }

    public void setPublicProfilesEnable(boolean publicProfilesEnable) {
        this.publicProfilesEnable = publicProfilesEnable;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * The setters for blocked, blocking and following carry an "Is" prefix, while their getters
     * are isBlocked, isBlocking and isFollowing.
     */
    public void setIsBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setIsBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setIsFollowing(boolean following) {
        this.following = following;
    }

    public List<PublicProfilesForum> getPublicProfilesForumses() {
        return publicProfilesForumses;
    }

    public void setPublicProfilesForumses(List<PublicProfilesForum> publicProfilesForumses) {
        this.publicProfilesForumses = publicProfilesForumses;
    }

    public List<TapatalkForum> getTapatalkForums() {
        return tapatalkForums;
    }

    public void setTapatalkForums(List<TapatalkForum> tapatalkForums) {
        this.tapatalkForums = tapatalkForums;
    }

    public List<InterestTag> getInterestTags() {
        return interestTags;
    }

    public void setInterestTags(List<InterestTag> interestTags) {
        this.interestTags = interestTags;
    }

    public List<PublicProfilesForumAccount> getPublicProfilesForumAccounts() {
        return publicProfilesForumAccounts;
    }

    public void setPublicProfilesForumAccounts(List<PublicProfilesForumAccount> publicProfilesForumAccounts) {
        this.publicProfilesForumAccounts = publicProfilesForumAccounts;
    }

    public List<ChatRoomListBean> getChatRoomListBeen() {
        return chatRoomListBeen;
    }

    public void setChatRoomListBeen(List<ChatRoomListBean> chatRoomListBeen) {
        this.chatRoomListBeen = chatRoomListBeen;
    }
}
