/*
 * Represents one user who may be identified by auid, by a forum (fid) plus forum user id (fuid),
 * or by email, and merges information from several JSON sources. Three static factories turn
 * differently shaped JSON objects into beans, and copyProperty folds one bean into another,
 * copying ids and key strings only when they carry a value. equals tries auid, then fid plus fuid,
 * then email. Name and avatar getters fall back between the forum and tapa fields in fixed orders,
 * and the id getters turn null or negative values into 0.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.json.JsonConfigReader;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class UserBean implements Serializable, Comparable<UserBean>, Cloneable {
    private static final long serialVersionUID = -8986654746702150268L;
    /**
     * Boxed so they can hold null; the getters map null and any non-positive value to 0, so other
     * code should read them through getAuid, getFid and getFuid.
     */
    private Integer           auid = 0;
    private Integer           fid = 0;
    private Integer           fuid = 0;
    private String            forumName;
    private String            forumUsername;
    private String            tapaUsername;
    private String            forumAvatarUrl;
    private String            tapaAvatarUrl;
    /**
     * Three separate activity values: copyProperty copies the string only when non-empty, the
     * timestamp only when positive and the Date every time.
     */
    private String            lastActivity;
    private long              lastActivityTimestamp;
    private int               vipStatus;
    private boolean           isFollowing;
    private String            userName;
    /**
     * Starts true, but getFollowUser always overwrites it with "forum_profile_enabled" or
     * JsonConfigReader.defaultBoolean.
     */
    private boolean            forumProfileEnable = true;
    private String            forumUserDisplayName;
    /**
     * getUserIdentity also returns "normal" when this is null.
     */
    private String            userIdentity = "normal";
    private String            email;
    private int               isSendInviteEmail;
    private boolean		      isChecked;
    private boolean			  isBlocked;
    private boolean           blocking;
    private boolean           isOnline;
    private boolean			  isApproved;
    private boolean			  isInvited;
    private Date			  lastActivityTime;
    private boolean			  isShowInTapatalk = false;

    public UserBean() {

    }

    public UserBean(Integer auid, Integer fid, Integer fuid) {
        this.auid = auid;
        this.fid = fid;
        this.fuid = fuid;
    }

    public static UserBean getFollowUser(JSONObject jsonObject) {
        return getFollowUser(jsonObject, false);
    }

    /**
     * Returns null for a null object. Example: isForumUser true and
     * {"display_name":"d","tt_username":"t","avatar":"x","tt_avatar":"y"} yields tapaUsername "t"
     * and tapaAvatarUrl "x", while forumUsername stays null because neither forum_user_name nor
     * username is present.
     */
    public static UserBean getFollowUser(JSONObject jsonObject,
            boolean isForumUser) {
        if (null == jsonObject)
            return null;
        UserBean mUserBean = new UserBean();
        JsonConfigReader jcr = new JsonConfigReader(jsonObject);
        mUserBean.setAuid(jcr.getInt("au_id", JsonConfigReader.defaultInt));
        mUserBean.setFid(jcr.getInt("fid", JsonConfigReader.defaultInt));
        mUserBean.setFuid(jcr.getInt("uid", JsonConfigReader.defaultInt));
        mUserBean.setForumName(jcr.getString("forum_name", ""));
        // The first key present among forum_user_name, username and display_name wins;
        // display_name is read only when the other two are absent, and goes to tapaUsername for
        // forum users and to forumUserDisplayName otherwise.
        if (jcr.hasKey("forum_user_name")) {
            mUserBean.setForumUsername(jcr.getString("forum_user_name", ""));
        } else if (jcr.hasKey("username")){
            mUserBean.setForumUsername(jcr.getString("username", ""));
        }else if(jcr.hasKey("display_name")){
        	if(isForumUser){
        		mUserBean.setTapaUsername(jcr.getString("display_name", ""));
        	}else{
        		mUserBean.setForumUserDisplayName(jcr.getString("display_name", ""));
        	}
        }
        // Runs after the display_name branch, so either tt key replaces a tapa username taken from
        // display_name.
        if (jcr.hasKey("tt_display_name")) {
            mUserBean.setTapaUsername(jcr.getString("tt_display_name", ""));
        } else if (jcr.hasKey("tt_username")){
            mUserBean.setTapaUsername(jcr.getString("tt_username", ""));
        }
        mUserBean.setTapaAvatarUrl(jcr.getString("tt_avatar", ""));
        // For forum users the "avatar" read replaces the tt_avatar value just set, with "" when
        // "avatar" is missing, and forumAvatarUrl is left unset.
        if(isForumUser)
        	mUserBean.setTapaAvatarUrl(jcr.getString("avatar", ""));
        else
        	mUserBean.setForumAvatarUrl(jcr.getString("avatar", ""));
        mUserBean.setIsFollowing(jcr.getBoolean("is_following",
                JsonConfigReader.defaultBoolean));
        mUserBean.setVipStatus(jcr.getInt("tt_vip_status",
                JsonConfigReader.defaultInt));
        mUserBean.setForumProfileEnable(jcr.getBoolean("forum_profile_enabled",
                JsonConfigReader.defaultBoolean));
        mUserBean.setBlocked(jcr.getBoolean("is_blocked", false));
        mUserBean.setBlocking(jcr.getBoolean("blocking", false));
        return mUserBean;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return this;
        }
    }

    /**
     * Orders by tapa username with both sides lowercased; getTapaUsername turns null into "", so
     * users without one sort before all others. Example: "bob" against "Alice" compares "bob" with
     * "alice" and returns a positive number.
     */
    public int compareTo(UserBean bean) {
        return this.getTapaUsername().toLowerCase().compareTo(
                bean.getTapaUsername().toLowerCase());
    }

    /**
     * Ids are copied only when positive and the name, avatar and activity strings only when
     * non-empty, so a sparse source keeps known values. Example: this has fid 3 and the source fid
     * 0, so fid stays 3.
     */
    public void copyProperty(UserBean bean) {
        if (null == bean)
            return;
        if (bean.getAuid() > 0)
            this.setAuid(bean.getAuid());
        if (bean.getFid() > 0)
            this.setFid(bean.getFid());
        if (bean.getFuid() > 0)
            this.setFuid(bean.getFuid());
        if (StringUtils.isNotEmpty(bean.getForumName()))
            this.setForumName(bean.getForumName());
        if (StringUtils.isNotEmpty(bean.getForumUsername()))
            this.setForumUsername(bean.getForumUsername());
        if (StringUtils.isNotEmpty(bean.getTapaUsername()))
            this.setTapaUsername(bean.getTapaUsername());
        if (StringUtils.isNotEmpty(bean.getForumAvatarUrl()))
            this.setForumAvatarUrl(bean.getForumAvatarUrl());
        if (StringUtils.isNotEmpty(bean.getTapaAvatarUrl()))
            this.setTapaAvatarUrl(bean.getTapaAvatarUrl());
        if (StringUtils.isNotEmpty(bean.getLastActivity()))
            this.setLastActivity(bean.getLastActivity());
        if (bean.getLastActivityTimestamp() > 0)
            this.setLastActivityTimestamp(bean.getLastActivityTimestamp());
        // From here on fields are overwritten unconditionally, including with null or false; a
        // source with a null email leaves this bean's getEmail returning "". isChecked, isInvited,
        // isSendInviteEmail and isShowInTapatalk are not copied.
        this.setVipStatus(bean.getViewStatus());
        this.setIsFollowing(bean.isFollowing());
        this.setForumProfileEnable(bean.isForumProfileEnable());
        this.setForumUserDisplayName(bean.getForumUserDisplayName());
        this.setUserIdentity(bean.getUserIdentity());
        this.setUserName(bean.getUserName());
        this.setEmail(bean.getEmail());
        this.setBlocked(bean.isBlocked());
        this.setBlocking(bean.isBlocking());
        this.setOnline(bean.isOnline);
        this.setApproved(bean.isApproved());
        this.setLastActivityTime(bean.getLastActivityTime());
    }

    @Override
    public boolean equals(Object o) {
        if (null != o && o instanceof UserBean) {
            if (this.getAuid() != 0 && ((UserBean) o).getAuid() != 0)
                return this.getAuid() == ((UserBean) o).getAuid();
            if (this.getFid() != 0 && this.getFuid() != 0)
                return this.getFid() == ((UserBean) o).getFid()
                        && this.getFuid() == ((UserBean) o).getFuid();
            return this.getEmail().equals(((UserBean) o).getEmail());
        }
        return false;
    }

    /**
     * Example: null gives 0, -4 gives 0, 9 gives 9; getFid and getFuid apply the same rule.
     */
    public int getAuid() {
        if (null == auid)
            return 0;
        return auid > 0 ? auid : 0;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public int getFid() {
        if (null == fid)
            return 0;
        return fid > 0 ? fid : 0;
    }

    public String getForumAvatarUrl() {
        return forumAvatarUrl == null ? "" : forumAvatarUrl;
    }

    /**
     * When the stored forum avatar is empty and forumId is not 0, builds one with
     * ImageLoader.getAvatarUrl from that forum's ForumStatus and this bean's fuid as a string; if
     * ForumStatusManager has no status for the id, "" is returned.
     */
    public String getForumAvatarUrl(int forumId) {
        String forumAvatarUrl = getForumAvatarUrl();
        if (StringUtils.isEmpty(forumAvatarUrl) && forumId != 0) {
            ForumStatus fs = ForumStatusManager.getInstance().getForumStatus(
                    forumId);
            if (null != fs) {
                forumAvatarUrl = ImageLoader.getAvatarUrl(fs,
                        String.valueOf(getFuid()));
            }
        }
        return forumAvatarUrl;
    }

    public String getForumName() {
        return forumName == null ? "" : forumName;
    }

    public String getForumUserDisplayName() {
        return forumUserDisplayName;
    }

    /**
     * Falls back to the raw forumUsername field, not getForumUsername, so the null-to-""
     * substitution does not apply here.
     */
    public String getForumUserDisplayNameOrUserName() {
        if (!StringUtils.isEmpty(forumUserDisplayName))
            return forumUserDisplayName;
        return forumUsername;
    }

    public String getForumUsername() {
        return forumUsername == null ? "" : forumUsername;
    }

    /**
     * Display name, then forum username, then getTapaUsername, which never returns null.
     */
    public String getForumUsernameOrTapaUserName() {
        if (!StringUtils.isEmpty(getForumUserDisplayNameOrUserName()))
            return getForumUserDisplayNameOrUserName();
        return getTapaUsername();
    }

    public int getFuid() {
        if (null == fuid)
            return 0;
        return fuid > 0 ? fuid : 0;
    }

    public int getIsSendInviteEmail() {
        return isSendInviteEmail;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public Date getLastActivityTime() { return lastActivityTime; }

    public long getLastActivityTimestamp() {
        return lastActivityTimestamp;
    }

    /**
     * Tapa name first, then forum name, else ""; getUsernameOrTTUserName uses the reverse order.
     */
    public String getTTUserNameOrUserName() {
        if (!StringUtils.isEmpty(tapaUsername)) {
            return tapaUsername;
        } else if (!StringUtils.isEmpty(forumUsername)) {
            return forumUsername;
        }
        return "";
    }

    public String getTapaAvatarUrl() {
        return tapaAvatarUrl;
    }

    public String getTapaUsername() {
        return tapaUsername == null ? "" : tapaUsername;
    }

    public String getUserIdentity() {
        return userIdentity == null ? "normal" : userIdentity;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public String getUsernameOrTTUserName() {
        if (!StringUtils.isEmpty(forumUsername)) {
            return forumUsername;
        } else if (!StringUtils.isEmpty(tapaUsername)) {
            return tapaUsername;
        }
        return "";
    }

    /**
     * Returns vipStatus; copyProperty reads the VIP status through this getter.
     */
    public int getViewStatus() {
        return vipStatus;
    }

    /**
     * Constant, because equals can match on auid, on fid plus fuid, or on email, and no single
     * field is shared by every pair of equal beans.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isApproved() {
		return isApproved;
	}

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isForumProfileEnable() {
        return forumProfileEnable;
    }

    public boolean isInvited() {
		return isInvited;
	}

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isShowInTapatalk() {
        return isShowInTapatalk;
    }

    /**
     * A positive auid is what marks a tapa user, just as a positive vipStatus marks a VIP in
     * isVip.
     */
    public boolean isTapaUser() {
        return getAuid() > 0;
    }

    public boolean isVip() {
        return this.vipStatus > 0;
    }

    public void setApproved(boolean isApproved) {
		this.isApproved = isApproved;
	}

    public void setAuid(Integer auid) {
        this.auid = auid;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFid(Integer fid) {
        this.fid = fid;
    }

    public void setForumAvatarUrl(String forumAvatarUrl) {
        this.forumAvatarUrl = forumAvatarUrl;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public void setForumProfileEnable(boolean forumProfileEnable) {
        this.forumProfileEnable = forumProfileEnable;
    }

    public void setForumUserDisplayName(String forumUserDisplayName) {
        this.forumUserDisplayName = forumUserDisplayName;
    }

    public void setForumUsername(String forumUsername) {
        this.forumUsername = forumUsername;
    }

    public void setFuid(Integer fuid) {
        this.fuid = fuid;
    }

    public void setInvited(boolean isInvited) {
		this.isInvited = isInvited;
	}

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public void setIsSendInviteEmail(int isSendInviteEmail) {
        this.isSendInviteEmail = isSendInviteEmail;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setLastActivityTime(Date lastActivityTime) { this.lastActivityTime = lastActivityTime; }

    public void setLastActivityTimestamp(long lastActivityTimestamp) {
        this.lastActivityTimestamp = lastActivityTimestamp;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setShowInTapatalk(boolean isShowInTapatalk) {
        this.isShowInTapatalk = isShowInTapatalk;
    }

    public void setTapaAvatarUrl(String tapaAvatarUrl) {
        this.tapaAvatarUrl = tapaAvatarUrl;
    }

    public void setTapaUsername(String tapaUsername) {
        this.tapaUsername = tapaUsername;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

	/**
	 * Returns null for a null object. fid and forum name come from the arguments, not the JSON.
	 * The org.json opt* reads give "" for missing strings and 0 or false for missing numbers and
	 * booleans, while the two block flags go through JsonConfigReader. The keys differ from
	 * getFollowUser's: forum_username, forum_avatar and tt_email.
	 */
	public static UserBean optUserBeanFromGroupForum(int fid, String forum_name, JSONObject sfValue) {
		if (null == sfValue) {
			return null;
		}
		JsonConfigReader jcr = new JsonConfigReader(sfValue);
		UserBean sfBean = new UserBean();
		sfBean.setFid(fid);
		sfBean.setForumName(forum_name);
		sfBean.setForumUsername(sfValue.optString("forum_username"));
		sfBean.setFuid(sfValue.optInt("uid"));
		sfBean.setForumAvatarUrl(sfValue.optString("forum_avatar"));
		sfBean.setAuid(sfValue.optInt("au_id", 0));
		sfBean.setEmail(sfValue.optString("tt_email"));
		sfBean.setTapaAvatarUrl(sfValue.optString("tt_avatar"));
		sfBean.setTapaUsername(sfValue.optString("tt_username"));
		sfBean.setVipStatus(sfValue.optInt("tt_vip_status", 0));
		sfBean.setIsFollowing(sfValue.optBoolean("is_following", false));
        sfBean.setBlocked(jcr.getBoolean("is_blocked", false));
        sfBean.setBlocking(jcr.getBoolean("blocking", false));
		return sfBean;
	}

	/**
	 * Reads the same keys as optUserBeanFromGroupForum, but fid and forum_name come from the JSON;
	 * tt_username is read through JsonConfigReader with a "" fallback.
	 */
	public static UserBean optUserBeanFromGroupTapatalk(JSONObject sfValue) {
		if (null == sfValue) {
			return null;
		}
		JsonConfigReader jcr = new JsonConfigReader(sfValue);
		UserBean sfBean = new UserBean();

		sfBean.setTapaUsername(jcr.getString("tt_username", ""));
		sfBean.setAuid(sfValue.optInt("au_id", 0));
		sfBean.setFid(sfValue.optInt("fid", 0));
		sfBean.setForumName(sfValue.optString("forum_name"));
		sfBean.setForumUsername(sfValue.optString("forum_username"));
		sfBean.setEmail(sfValue.optString("tt_email"));
		sfBean.setTapaAvatarUrl(sfValue.optString("tt_avatar"));
		sfBean.setVipStatus(sfValue.optInt("tt_vip_status", 0));
		sfBean.setForumAvatarUrl(sfValue.optString("forum_avatar"));
		sfBean.setFuid(sfValue.optInt("uid", 0));
		sfBean.setIsFollowing(sfValue.optBoolean("is_following", false));
        sfBean.setBlocked(jcr.getBoolean("is_blocked", false));
        sfBean.setBlocking(jcr.getBoolean("blocking", false));
		return sfBean;
	}
}
