/*
 * Holds one reply's author and text excerpt and chooses which of two identities to show for it.
 * Name and icon each exist twice, as a plain field and a "tt" field: getDisplayName and
 * getDispalyIcon choose by whether auId is positive, while getForumDisplayName and
 * getForumDisplayIcon prefer the plain field and fall back only when it is empty. Java
 * serialization goes through the private writeObject and readObject pair, which must agree on
 * field order and types.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.util.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TopicReplyInfoBean implements Serializable {

    private static final long serialVersionUID = 8822607517838133275L;

    /**
     * A positive auId switches getDisplayName and getDispalyIcon to the tt fields; 0 or a negative
     * value keeps the plain ones.
     */
    private int               auId             = 0;
    /**
     * These "" defaults apply only to beans made with the constructor; deserialization of a
     * Serializable class skips field initializers, so a read bean holds whatever the stream held,
     * null included.
     */
    private String            userId           = "";
    private String            userName         = "";
    private String            userIconUrl      = "";
    private String            postId           = "";
    private String            shortContent     = "";
    private boolean           userCanFollow    = true;
    private boolean           userFollowed     = false;
    private String            ttUsername       = "";
    private String            ttUserIconUrl    = "";
    private int               replyTime        = 0;

    public TopicReplyInfoBean() {

    }

    /**
     * Mirrors writeObject field for field. Unlike TopicPreviewInfoBean, nothing is wrapped here,
     * so a bad cast escapes as ClassCastException rather than as an IOException.
     */
    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {

        auId = ois.readInt();
        userId = (String) ois.readObject();
        userName = (String) ois.readObject();
        userIconUrl = (String) ois.readObject();
        postId = (String) ois.readObject();
        shortContent = (String)ois.readObject();
        userCanFollow = ois.readBoolean();
        userFollowed = ois.readBoolean();
        ttUsername = (String) ois.readObject();
        ttUserIconUrl = (String) ois.readObject();
        replyTime = ois.readInt();
    }

    /**
     * Order: auId, userId, userName, userIconUrl, postId, shortContent, userCanFollow,
     * userFollowed, ttUsername, ttUserIconUrl, replyTime; a change here must be made identically
     * in readObject.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {

        oos.writeInt(auId);
        oos.writeObject(userId);
        oos.writeObject(userName);
        oos.writeObject(userIconUrl);
        oos.writeObject(postId);
        oos.writeObject(shortContent);
        oos.writeBoolean(userCanFollow);
        oos.writeBoolean(userFollowed);
        oos.writeObject(ttUsername);
        oos.writeObject(ttUserIconUrl);
        oos.writeInt(replyTime);
    }

    public int getAuId() {
        return auId;
    }

    /**
     * Example: auId 12 with ttUserIconUrl "a" and userIconUrl "b" returns "a"; auId 0 returns "b",
     * even when "b" is empty, since no emptiness check is made.
     */
    public String getDispalyIcon() {
        if (getAuId() > 0) {
            return getTtUserIconUrl();
        }
        return getUserIconUrl();
    }

    public String getDisplayName() {
        if(getAuId() > 0){
            return getTtUsername();
        }
        return getUserName();
    }

    /**
     * Ignores auId: userIconUrl "b" returns "b", and userIconUrl "" with ttUserIconUrl "a" returns
     * "a".
     */
    public String getForumDisplayIcon() {
        if (!StringUtils.isEmpty(userIconUrl)) {
            return userIconUrl;
        }
        return ttUserIconUrl;
    }

    /**
     * Same fallback as getForumDisplayIcon, applied to the names.
     */
    public String getForumDisplayName() {
        if (!StringUtils.isEmpty(userName)) {
            return userName;
        }
        return ttUsername;
    }

    public String getPostId() {
        return postId;
    }

    public int getReplyTime() {
        return replyTime;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getTtUserIconUrl() {
        return ttUserIconUrl;
    }

    public String getTtUsername() {
        return ttUsername;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isUserCanFollow() {
        return userCanFollow;
    }

    public boolean isUserFollowed() {
        return userFollowed;
    }

    public void setAuId(int auId) {
        this.auId = auId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setReplyTime(int replyTime) {
        this.replyTime = replyTime;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public void setTtUserIconUrl(String ttUserIconUrl) {
        this.ttUserIconUrl = ttUserIconUrl;
    }

    public void setTtUsername(String ttUsername) {
        this.ttUsername = ttUsername;
    }

    public void setUserCanFollow(boolean userCanFollow) {
        this.userCanFollow = userCanFollow;
    }

    public void setUserFollowed(boolean userFollowed) {
        this.userFollowed = userFollowed;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
