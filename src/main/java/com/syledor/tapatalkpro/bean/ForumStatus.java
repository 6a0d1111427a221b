package com.syledor.tapatalkpro.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.api.RebrandingManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * The state of one open forum: the forum, its get_config answer, the transport settings that
 * worked for it, the signed-in user and the forum's cookies. Forum-type checks read the plugin
 * version ("vb4_...", "xf10", "pb31", "sm-2a", "ip33", "mb18", "kn30", "bb20", "pbs", "yuku").
 */
public class ForumStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public TapatalkForum tapatalkForum;
    public HashMap<String, String> cookies = new HashMap<>();
    public boolean loginExpire;

    private transient Context context;
    private ForumConfig config;
    private boolean exceptionConfig;
    private boolean isOpen;

    // transport settings, remembered per forum in the default preferences; read on first use
    private Boolean agent;
    private Boolean contentType;
    private Boolean requestZip;
    private Boolean useZip;

    // the signed-in user
    private boolean login;
    private String userType = "";
    private String registerEmail = "";
    private String avatarUrl = "";
    private ArrayList<String> userGroupId = new ArrayList<>();
    private ArrayList<String> ignoredUidList = new ArrayList<>();
    private boolean canSendPm;
    private boolean canSearch;
    private boolean canModerate;
    private boolean canWhoOnline;
    private boolean canUploadAvatar;
    private int maxJpgSize;

    // sso / ttg state reported by the forum
    private boolean ttgBindUser;
    private boolean ttgUserLeft;
    private boolean ttgUserInactive;
    private boolean ttgUserBanned;

    /** Subforum ids that have new posts. */
    private HashSet<String> newPostForums = new HashSet<>();
    /** Topic ids read in this session. */
    private HashSet<String> readTopics = new HashSet<>();

    /**
     * The forum is set through the tapatalkForum field afterwards.
     */
    public ForumStatus(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * A status for the forum; its transport settings are the ones stored for it (see
     * ForumConfigLoader). A non-empty userName replaces the user name of the forum's account.
     */
    public static ForumStatus initialForumStatus(Context context, TapatalkForum forum, String userName) {
        ForumStatus status = new ForumStatus(context);
        status.tapatalkForum = forum;
        if (!StringUtils.isEmpty(userName)) {
            forum.setUserName(userName);
        }
        return status;
    }

    /* config */

    public void setConfig(ForumConfig config) {
        this.config = config;
    }

    public void setExceptionConfig(boolean exceptionConfig) {
        this.exceptionConfig = exceptionConfig;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    private MapConfigReader config() {
        return config == null ? new MapConfigReader(null) : config.getReader();
    }

    private boolean flag(String key) {
        return config().getBoolean(key, false);
    }

    /* forum */

    public Integer getId() {
        return tapatalkForum.getId();
    }

    public String getForumId() {
        return String.valueOf(tapatalkForum.getId());
    }

    public String getUrl() {
        return tapatalkForum.getUrl();
    }

    /**
     * The forum url the plugin folder sits under.
     */
    public String getPluginUrl() {
        return tapatalkForum.getUrl() == null ? null : tapatalkForum.getUrl().trim();
    }

    /**
     * The forum url ending in "/".
     */
    public String getPrefectUrl() {
        String url = getUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The plugin's upload script: "<url>/<folder>/upload.<ext>", or ".../upload" when the plugin
     * uses no extension.
     */
    public String getFullUploadUrl() {
        String base = getPluginUrl();
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String ext = tapatalkForum.getExt();
        return base + tapatalkForum.getFolder() + ("none".equals(ext) ? "/upload" : "/upload." + ext);
    }

    /**
     * The config's version, else the one stored with the forum.
     */
    public String getVersion() {
        String version = config().getString("version", "");
        if (StringUtils.isEmpty(version)) {
            version = tapatalkForum.getVersion();
        }
        return version == null ? "" : version;
    }

    public int getApiLevel() {
        if (config().hasKey("api_level")) {
            return config().getInt("api_level", 0);
        }
        return tapatalkForum.getApiLevel();
    }

    public boolean isLiteMode() {
        return tapatalkForum.isLiteMode();
    }

    /**
     * The plugin's get_forum takes the "return description" argument.
     */
    public boolean getForum() {
        return flag("get_forum");
    }

    public RebrandingConfig getRebrandingConfig() {
        return new RebrandingManager().getPurchasedConfig(tapatalkForum);
    }

    /* forum type, from the plugin version */

    private String system() {
        return getVersion().toLowerCase(Locale.US).replace("-", "");
    }

    public boolean isVB() {
        return system().startsWith("vb");
    }

    public boolean isVB3() {
        return system().startsWith("vb3");
    }

    public boolean isVB4() {
        return system().startsWith("vb4");
    }

    public boolean isXF() {
        return system().startsWith("xf");
    }

    public boolean isIP() {
        return system().startsWith("ip");
    }

    /** phpBB. */
    public boolean isPB() {
        return system().startsWith("pb") && !isPBS();
    }

    /** ProBoards. */
    public boolean isPBS() {
        return system().startsWith("pbs") || "proboards".equals(tapatalkForum.getType());
    }

    /** bbPress. */
    public boolean isBB() {
        return system().startsWith("bb");
    }

    /** MyBB. */
    public boolean isMB() {
        return system().startsWith("mb");
    }

    public boolean isSMF() {
        return system().startsWith("sm");
    }

    public boolean isSMF1() {
        return system().startsWith("sm1");
    }

    public boolean isSMF2() {
        return system().startsWith("sm2");
    }

    /** Kunena. */
    public boolean isKN1() {
        return system().startsWith("kn1");
    }

    public boolean isKN2() {
        return system().startsWith("kn2");
    }

    public boolean isKN3() {
        return system().startsWith("kn3");
    }

    public boolean isKN4() {
        return system().startsWith("kn4");
    }

    public boolean isYUKU() {
        return system().startsWith("yuku");
    }

    /* function names */

    /**
     * "login" from API level 3, "authorize_user" before.
     */
    public String getAuthroizeUserFunction() {
        return getApiLevel() >= 3 ? "login" : "authorize_user";
    }

    /**
     * "new_topic"; plugins of API level below 3 call it "post_topic".
     */
    public String getNewTopicFunction() {
        return getApiLevel() >= 3 ? "new_topic" : "post_topic";
    }

    /**
     * "reply_post"; plugins of API level below 3 call it "reply_topic".
     */
    public String getReplyPostFunction() {
        return getApiLevel() >= 3 ? "reply_post" : "reply_topic";
    }

    /* what the forum supports, from get_config */

    public boolean isGuestOkay() {
        return config().getBoolean("guest_okay", true);
    }

    public boolean isSupportMd5() {
        return flag("support_md5");
    }

    public boolean isSupportConversation() {
        return flag("conversation");
    }

    public boolean isPmEnable() {
        return !flag("disable_pm");
    }

    public boolean isAnnouncement() {
        return flag("announcement");
    }

    public boolean isSupportEmoji() {
        return flag("emoji_support");
    }

    public boolean isAdvanceDelete() {
        return flag("advanced_delete");
    }

    public boolean isDeleteReason() {
        return flag("delete_reason");
    }

    public boolean isMarkSubForum() {
        return flag("mark_forum");
    }

    public boolean isMarkTopicRead() {
        return flag("mark_topic_read");
    }

    public boolean isSubscribeForum() {
        return flag("subscribe_forum");
    }

    public boolean isSubscribeLoad() {
        return flag("subscribe_load");
    }

    public boolean isGuestSearch() {
        return flag("guest_search");
    }

    public boolean isGuestWhosOnline() {
        return flag("guest_whosonline");
    }

    public boolean isSearchIDEnabled() {
        return flag("searchid");
    }

    public boolean isAdvancedSearch() {
        return flag("advanced_search");
    }

    public boolean isAdvancedOnlineUsers() {
        return flag("advanced_online_users");
    }

    public boolean isGetIdByUrl() {
        return flag("get_id_by_url");
    }

    public boolean isGetUrlById() {
        return flag("get_url_by_id");
    }

    /** Links go through the plugin's redirect page instead of forum-type urls. */
    public boolean isIdToRedirect() {
        return flag("id_redirect");
    }

    public boolean isSupportUserId() {
        return flag("user_id");
    }

    public boolean isBanExpires() {
        return flag("ban_expires");
    }

    public boolean isSupportGetMemberList() {
        return flag("get_member_list");
    }

    public boolean isSupportGetInactiveUsers() {
        return flag("inactive_users");
    }

    public boolean isSupportIgnoreUser() {
        return flag("ignore_user");
    }

    public boolean isSsoLogin() {
        return flag("sso_login");
    }

    public boolean isSsoSign() {
        return flag("sso_signin");
    }

    public boolean isSsoRegister() {
        return flag("sso_register");
    }

    public boolean isRegister() {
        return flag("inappreg");
    }

    public boolean isSupportBBCode() {
        return !flag("disable_bbcode");
    }

    public boolean isNoRefreshPost() {
        return flag("no_refresh_on_post");
    }

    public boolean isCanUnread() {
        return config().getBoolean("can_unread", true);
    }

    public boolean isEnableSearchUser() {
        return flag("search_user");
    }

    public boolean isEnableGuestNewTopic() {
        return flag("anonymous");
    }

    /** The forum lets a topic's prefix change with m_rename_topic. */
    public boolean getCanEditPrefix() {
        return flag("prefix_edit");
    }

    public boolean isEnableRemoveAvatar() {
        return flag("remove_avatar");
    }

    public boolean isSupportUploadAvatar() {
        return flag("avatar") || canUploadAvatar;
    }

    public boolean isTtInvite() {
        return flag("tt_invite");
    }

    public boolean isAdShow() {
        return !flag("ads_disabled");
    }

    public String getAdsDisabledGroup() {
        return config().getString("ads_disabled_group", "");
    }

    public String getGuestGroupId() {
        return config().getString("guest_group_id", "");
    }

    public String getLoginWebviewUrl() {
        return config().getString("login_webview_url", "");
    }

    /**
     * The poll option limit the forum reports, 10 when it reports none.
     */
    public int getMaxPollOptions() {
        return config().getInt("max_poll_options", 10);
    }

    /**
     * The image size limit in bytes: the signed-in user's, else the forum's "max_jpg_size".
     */
    public int getMaxJpgSize() {
        return maxJpgSize > 0 ? maxJpgSize : config().getInt("max_jpg_size", 0);
    }

    /* ttg / sso stages, from the forum */

    public boolean isTtgStage1() {
        return tapatalkForum.isTtg() && !tapatalkForum.isTtgStage2();
    }

    public boolean isTtgStage2() {
        return tapatalkForum.isTtgStage2();
    }

    public boolean isSsoStageEnable() {
        return isTtgStage1() || isTtgStage2();
    }

    public boolean isHasBindTid() {
        return ttgBindUser;
    }

    public void setTtgBindUser(boolean ttgBindUser) {
        this.ttgBindUser = ttgBindUser;
    }

    public void setTtgUserLeft(boolean ttgUserLeft) {
        this.ttgUserLeft = ttgUserLeft;
    }

    public void setTtgUserInactive(boolean ttgUserInactive) {
        this.ttgUserInactive = ttgUserInactive;
    }

    public void setTtgUserBanned(boolean ttgUserBanned) {
        this.ttgUserBanned = ttgUserBanned;
    }

    /* transport */

    /**
     * The stored setting "<forum id>|<key>", or the default when there is none (or no context).
     */
    private boolean storedFlag(String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(getForumId() + "|" + key, defaultValue);
    }

    public boolean isAgent() {
        if (agent == null) {
            agent = storedFlag("agent", false);
        }
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public boolean isContentType() {
        if (contentType == null) {
            contentType = storedFlag("content_type", true);
        }
        return contentType;
    }

    public void setContentType(boolean contentType) {
        this.contentType = contentType;
    }

    public boolean isRequestZip() {
        if (requestZip == null) {
            requestZip = storedFlag("request_zip", false);
        }
        return requestZip;
    }

    public boolean getUseZip() {
        if (useZip == null) {
            useZip = storedFlag("response_zip", true);
        }
        return useZip;
    }

    public HashMap<String, String> getCookies() {
        return cookies;
    }

    /**
     * The cookies as one Cookie header ("a=1; b=2"), null when there are none.
     */
    public String getCookie() {
        if (cookies == null || cookies.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /* the signed-in user */

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /**
     * The forum's account user is signed in: marks the status logged in.
     */
    public void setSignInForumUser(Context context) {
        login = true;
        loginExpire = false;
    }

    /**
     * Reads what a successful login / authorize_user answer of the forum says the user may do,
     * the user's groups and ignored users (the user's id and name go to the forum's account).
     */
    public void updateLoginResult(HashMap<?, ?> result) {
        MapConfigReader reader = new MapConfigReader(result);
        userType = reader.getString("user_type", userType);
        registerEmail = reader.getString("email", registerEmail);
        avatarUrl = reader.getString("icon_url", avatarUrl);
        canSendPm = reader.getBoolean("can_pm", false) || reader.getBoolean("can_send_pm", false);
        canSearch = reader.getBoolean("can_search", true);
        canModerate = reader.getBoolean("can_moderate", false);
        canWhoOnline = reader.getBoolean("can_whosonline", true);
        canUploadAvatar = reader.getBoolean("can_upload_avatar", false);
        maxJpgSize = reader.getInt("max_jpg_size", 0);
        userGroupId = new ArrayList<>();
        Object groups = reader.getObject("usergroup_id");
        if (groups instanceof Object[]) {
            for (Object group : (Object[]) groups) {
                userGroupId.add(com.syledor.tools.json.ValueConverter.toText(group, ""));
            }
        }
        ignoredUidList = new ArrayList<>();
        for (String uid : reader.getString("ignored_uids", "").split(",")) {
            if (!StringUtils.isEmpty(uid.trim())) {
                ignoredUidList.add(uid.trim());
            }
        }
    }

    /**
     * The signed-in user's id on the forum ("0" for a guest).
     */
    public String getUserId() {
        return tapatalkForum.getUserId();
    }

    /**
     * The signed-in user's login name.
     */
    public String getCurrentUserName() {
        return tapatalkForum.getUserName();
    }

    public String getUser() {
        return getCurrentUserName();
    }

    public String getUserType() {
        return userType == null ? "" : userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Signed in as a forum user with a name, not as a guest.
     */
    public boolean isNormalLoginUser() {
        return login && !StringUtils.isEmpty(getCurrentUserName()) && !"0".equals(getUserId());
    }

    /**
     * The signed-in user's avatar on the forum ("" after logout).
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRegisterEmail() {
        return registerEmail;
    }

    public void setRegisterEmail(String registerEmail) {
        this.registerEmail = registerEmail;
    }

    public ArrayList<String> getUserGroupId() {
        return userGroupId;
    }

    public ArrayList<String> getIgnoredUidList() {
        return ignoredUidList;
    }

    public boolean isCanSendPm() {
        return canSendPm;
    }

    public boolean isCanSearch() {
        return canSearch;
    }

    public boolean isCanApprove() {
        return canModerate;
    }

    public boolean isCanWhoOnline() {
        return canWhoOnline;
    }

    /* subforums with new posts */

    public boolean checkNewPost(String subforumId) {
        return newPostForums.contains(subforumId);
    }

    public void addNewPostForForum(String subforumId) {
        newPostForums.add(subforumId);
    }

    public void removeNewpost(String subforumId) {
        newPostForums.remove(subforumId);
    }

    public void cleanNewPost() {
        newPostForums.clear();
    }

    public void addReadTopicMark(String topicId) {
        readTopics.add(topicId);
    }

    boolean isTopicMarkedRead(String topicId) {
        return readTopics.contains(topicId);
    }

    /**
     * Whether the user follows the subforum through the directory account.
     */
    public boolean checkLocalSubscribeForum(String subforumId) {
        for (Subforum subforum : tapatalkForum.getSubscribeSubForums()) {
            if (subforum.getSubforumId() != null && subforum.getSubforumId().equals(subforumId)) {
                return true;
            }
        }
        return false;
    }
}
