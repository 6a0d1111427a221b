package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syledor.tapatalkpro.ads.ForumAd;
import com.syledor.tapatalkpro.ads.ForumAdCampaign;
import com.syledor.tapatalkpro.ads.ForumAdItem;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.ForumAccount;
import com.syledor.tapatalkpro.cache.LocalSubscribeTopic;
import com.syledor.tapatalkpro.cache.TkForum;
import com.syledor.tapatalkpro.cache.TkForumAd;
import com.syledor.tapatalkpro.forum.sso.SsoStatus;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A forum the app knows of: the stored forum row (TkForum), the user's account on it
 * (ForumAccount) and its ads, with the subscribed subforums and topics kept beside them.
 */
public class TapatalkForum extends ForumListItem {

    private static final long serialVersionUID = 7421583962817046353L;

    private TkForum tkForum;
    private ForumAccount forumAccount;
    private List<TkForumAd> forumAdList;
    private ArrayList<Subforum> subscribeSubForums = new ArrayList<>();
    private ArrayList<Subforum> recommendSubforums = new ArrayList<>();
    private HashMap<String, LocalSubscribeTopic> localSubscribeTopics = new HashMap<>();
    private HashMap<String, Boolean> mutedTopics = new HashMap<>();
    private int chatOption;
    private int maxAvatarWidth;
    private int maxAvatarHeight;
    private int maxAvatarSize;
    /** The chips view built once for the recommended subforums; never serialized. */
    private transient View recommenedSubforumTagViews;

    public TapatalkForum() {
        this(new TkForum(), null, null);
    }

    /**
     * A null account gets an empty one linked to the forum; null ads give an empty list.
     */
    public TapatalkForum(TkForum tkForum, ForumAccount forumAccount, List<TkForumAd> ads) {
        this.tkForum = tkForum;
        if (forumAccount == null) {
            forumAccount = new ForumAccount();
            if (tkForum.getId() != null) {
                forumAccount.setForumId(tkForum.getId());
            }
        }
        this.forumAccount = forumAccount;
        this.forumAdList = ads == null ? new ArrayList<TkForumAd>() : ads;
    }

    /**
     * Reads a forum object of the directory API. Null gives null.
     */
    public static TapatalkForum getForum(JSONObject object) {
        if (object == null) {
            return null;
        }
        TapatalkForum forum = new TapatalkForum();
        setTapatalkForumFromJson(forum, object);
        return forum;
    }

    /**
     * A BYO (own-brand app) forum: the directory forum object sits under "forum" when present.
     */
    public static TapatalkForum getByoForum(JSONObject object) {
        if (object == null) {
            return null;
        }
        JSONObject forumObj = object.optJSONObject("forum");
        return getForum(forumObj != null ? forumObj : object);
    }

    /**
     * Copies the directory fields of the JSON object onto the forum; keys that are missing leave
     * the current values. A null forum or object does nothing.
     */
    public static void setTapatalkForumFromJson(TapatalkForum forum, JSONObject object) {
        if (forum == null || object == null) {
            return;
        }
        JsonConfigReader reader = new JsonConfigReader(object);
        if (reader.hasKey("id")) forum.setId(reader.getInt("id", 0));
        if (reader.hasKey("name")) forum.setName(reader.getString("name", ""));
        if (reader.hasKey("url")) forum.setUrl(reader.getString("url", ""));
        if (reader.hasKey("description")) forum.setDescription(reader.getString("description", ""));
        if (reader.hasKey("logo")) forum.setIconUrl(reader.getString("logo", ""));
        if (reader.hasKey("icon")) forum.setIconUrl(reader.getString("icon", ""));
        if (reader.hasKey("header_img_url")) forum.setHeaderImgUrl(reader.getString("header_img_url", ""));
        if (reader.hasKey("header_image")) forum.setHeaderImgUrl(reader.getString("header_image", ""));
        if (reader.hasKey("color")) forum.setColor(reader.getString("color", ""));
        if (reader.hasKey("type")) forum.tkForum.setType(reader.getString("type", ""));
        if (reader.hasKey("site_type")) forum.tkForum.setSiteType(reader.getInt("site_type", 0));
        if (reader.hasKey("version")) forum.setVersion(reader.getString("version", ""));
        if (reader.hasKey("api_level")) forum.setApiLevel(reader.getInt("api_level", 0));
        if (reader.hasKey("mobiquo_dir")) forum.tkForum.setFolder(reader.getString("mobiquo_dir", ""));
        if (reader.hasKey("ext")) forum.tkForum.setExt(reader.getString("ext", ""));
        if (reader.hasKey("cms_url")) forum.tkForum.setCmsUrl(reader.getString("cms_url", ""));
        if (reader.hasKey("ga")) forum.tkForum.setGa(reader.getString("ga", ""));
        if (reader.hasKey("ignore_str")) forum.tkForum.setIgnoreStr(reader.getString("ignore_str", ""));
        if (reader.hasKey("lite_forum_id")) forum.setLiteForumId(reader.getInt("lite_forum_id", 0));
        if (reader.hasKey("is_deleted")) forum.tkForum.setIsDeleted(reader.getBoolean("is_deleted", false));
        if (reader.hasKey("unpublished")) forum.tkForum.setIsUnpublished(reader.getBoolean("unpublished", false));
        if (reader.hasKey("blog_only")) forum.tkForum.setIsBlogOnly(reader.getBoolean("blog_only", false));
        if (reader.hasKey("group_chat")) forum.tkForum.setHasGroupChat(reader.getBoolean("group_chat", false));
        if (reader.hasKey("ttg")) forum.tkForum.setTtgStage(reader.getInt("ttg", 0));
        if (reader.hasKey("pm_enable")) forum.setPMEnable(reader.getBoolean("pm_enable", false));
        if (reader.hasKey("push")) forum.setPush(reader.getBoolean("push", false));
        if (reader.hasKey("chat_option")) forum.chatOption = reader.getInt("chat_option", 0);
        if (reader.hasKey("welcome_message")) forum.tkForum.setWelcomeMessage(reader.getString("welcome_message", ""));
        if (reader.hasKey("enable_welcome_message")) forum.setEnableWelcomeMessage(reader.getBoolean("enable_welcome_message", false));
        JSONArray subforums = reader.getJSONArray("sub_forums", JsonConfigReader.defaultArray);
        if (subforums != null) {
            forum.recommendSubforums = new ArrayList<>();
            for (int i = 0; i < subforums.length(); i++) {
                Subforum subforum = Subforum.getSubForum(subforums.optJSONObject(i));
                if (subforum != null) {
                    subforum.setTapatalkForumId(String.valueOf(forum.getId()));
                    forum.recommendSubforums.add(subforum);
                }
            }
        }
    }

    /**
     * The stored copy of the forum when there is one (it holds the user's account), else the
     * given forum itself.
     */
    public static TapatalkForum getForumFromAccount(Context context, TapatalkForum forum) {
        if (forum == null) {
            return null;
        }
        TapatalkForum stored = ForumRepository.loadForum(forum.getId());
        return stored != null ? stored : forum;
    }

    /**
     * Opens the forum's home screen.
     */
    public void openTapatalkForum(Activity activity) {
        openTapatalkForum(activity, -1, 0);
    }

    /**
     * Opens the forum's home screen on the given page type (-1 for the default page), telling it
     * where it was opened from.
     */
    public void openTapatalkForum(Activity activity, int pageType, int from) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SlidingMenuActivity.class);
        intent.putExtra("tapatalkforum", this);
        intent.putExtra("tapatalk_forum_id", getId());
        if (pageType >= 0) {
            intent.putExtra("page_type", pageType);
        }
        intent.putExtra("intent_from", from);
        activity.startActivity(intent);
    }

    /**
     * Opens the forum's home screen on the default page with these extras added (for instance
     * "join_to_craeted_forum" once the user has created the forum).
     */
    public void openTapatalkForum(Activity activity, android.os.Bundle extras) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SlidingMenuActivity.class);
        intent.putExtra("tapatalkforum", this);
        intent.putExtra("tapatalk_forum_id", getId());
        intent.putExtra("intent_from", 0);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Takes over the server-side properties of the other forum (name, url, look, version and
     * type), keeping this forum's account.
     */
    public void copyProperties(TapatalkForum other) {
        if (other == null) {
            return;
        }
        setName(other.getName());
        setUrl(other.getUrl());
        setDescription(other.getDescription());
        setIconUrl(other.getIconUrl());
        setHeaderImgUrl(other.getHeaderImgUrl());
        setColor(other.getColor());
        setVersion(other.getVersion());
        setApiLevel(other.getApiLevel());
        tkForum.setType(other.getType());
        tkForum.setSiteType(other.getSiteType());
        tkForum.setFolder(other.tkForum.getFolder());
        tkForum.setExt(other.tkForum.getExt());
    }

    public TkForum getTkForum() {
        return tkForum;
    }

    public ForumAccount getForumAccount() {
        return forumAccount;
    }

    /**
     * The account is linked to this forum's id.
     */
    public void setForumAccount(ForumAccount forumAccount) {
        this.forumAccount = forumAccount;
        if (forumAccount != null && getId() != null) {
            forumAccount.setForumId(getId());
        }
    }

    public List<TkForumAd> getForumAdList() {
        return forumAdList;
    }

    /**
     * Null gives an empty list.
     */
    public void setForumAdList(List<TkForumAd> forumAdList) {
        this.forumAdList = forumAdList == null ? new ArrayList<TkForumAd>() : forumAdList;
    }

    /**
     * Takes the forum's ads from an ad configuration: each campaign id a place lists at a location
     * becomes one ad slot with that campaign's network, unit and size. No frequency is given, so
     * the lists use their default.
     */
    public void setForumAd(ForumAd forumAd) {
        List<TkForumAd> ads = new ArrayList<>();
        String[] places = {"topic_list", "blog_list", "topic_detail", "blog_detail"};
        List<List<ForumAdItem>> items = Arrays.<List<ForumAdItem>>asList(forumAd.mTopicListAds, forumAd.mBlogListAds,
                forumAd.mTopicDetailAds, forumAd.mBlogDetailAds);
        for (int i = 0; i < places.length; i++) {
            for (ForumAdItem item : items.get(i)) {
                for (ForumAdCampaign campaign : forumAd.mCampaignList) {
                    if (campaign.getId().equals(item.getCampaignId())) {
                        ads.add(new TkForumAd(null, (long) forumAd.getForumId(), campaign.getType(), campaign.getBody(),
                                item.getLocation(), places[i], StringUtils.toInt(campaign.getId()), 0, campaign.getSize()));
                    }
                }
            }
        }
        setForumAdList(ads);
    }

    public Integer getId() {
        return tkForum.getId() == null ? 0 : tkForum.getId();
    }

    public void setId(int id) {
        tkForum.setId(id);
        forumAccount.setForumId(id);
    }

    public String getName() {
        return tkForum.getName();
    }

    public void setName(String name) {
        tkForum.setName(name);
    }

    public String getUrl() {
        return tkForum.getUrl();
    }

    public void setUrl(String url) {
        tkForum.setUrl(url);
    }

    /**
     * The url without scheme, "www." and trailing slash: "https://www.x.com/forum/" gives
     * "x.com/forum".
     */
    public String getShortUrl() {
        String url = getUrl();
        if (url == null) {
            return "";
        }
        url = url.replaceFirst("^(?i)https?://", "").replaceFirst("^(?i)www\\.", "");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * The host of the forum url, e.g. "x.com" for "https://x.com/forum".
     */
    public String getHostUrl() {
        String url = getUrl();
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        return host == null ? url : host;
    }

    public String getDescription() {
        return tkForum.getDescription();
    }

    public void setDescription(String description) {
        tkForum.setDescription(description);
    }

    public String getIconUrl() {
        return tkForum.getIconUrl();
    }

    public void setIconUrl(String iconUrl) {
        tkForum.setIconUrl(iconUrl);
    }

    /**
     * A forum without an icon of its own shows the directory's default icon.
     */
    public boolean isDefaultIcon() {
        String icon = getIconUrl();
        return StringUtils.isEmpty(icon) || icon.contains("/default");
    }

    public String getHeaderImgUrl() {
        return tkForum.getHeaderImgUrl();
    }

    public void setHeaderImgUrl(String headerImgUrl) {
        tkForum.setHeaderImgUrl(headerImgUrl);
    }

    public String getColor() {
        return tkForum.getColor();
    }

    public void setColor(String color) {
        tkForum.setColor(color);
    }

    public String getCms_url() {
        return tkForum.getCmsUrl();
    }

    public void setCms_url(String cmsUrl) {
        tkForum.setCmsUrl(cmsUrl);
    }

    public String getGa() {
        return tkForum.getGa();
    }

    public String getIgnoreStr() {
        return tkForum.getIgnoreStr();
    }

    /**
     * The directory's site type, e.g. "proboards".
     */
    public String getType() {
        return tkForum.getType();
    }

    public void setType(String type) {
        tkForum.setType(type);
    }

    /**
     * 3 marks a blog.
     */
    public int getSiteType() {
        return tkForum.getSiteType() == null ? 0 : tkForum.getSiteType();
    }

    public boolean isBlogOnly() {
        return bool(tkForum.getIsBlogOnly());
    }

    public String getVersion() {
        return tkForum.getVersion();
    }

    public void setVersion(String version) {
        tkForum.setVersion(version);
    }

    public Integer getApiLevel() {
        return tkForum.getApiLevel() == null ? 0 : tkForum.getApiLevel();
    }

    public void setApiLevel(Integer apiLevel) {
        tkForum.setApiLevel(apiLevel);
    }

    /**
     * The mobiquo plugin folder under the forum url; "mobiquo" unless the forum says otherwise.
     */
    public String getFolder() {
        return StringUtils.isEmpty(tkForum.getFolder()) ? "mobiquo" : tkForum.getFolder();
    }

    /**
     * The plugin script extension; "php" unless the forum says otherwise, "none" for none.
     */
    public String getExt() {
        return StringUtils.isEmpty(tkForum.getExt()) ? "php" : tkForum.getExt();
    }

    public void setFolder(String folder) {
        tkForum.setFolder(folder);
    }

    public void setExt(String ext) {
        tkForum.setExt(ext);
    }

    public String getChannel() {
        return tkForum.getChannel();
    }

    public void setChannel(String channel) {
        tkForum.setChannel(channel);
    }

    public boolean isFavorite() {
        return bool(tkForum.getIsFavoriteForum());
    }

    public void setFavorite(boolean favorite) {
        tkForum.setIsFavoriteForum(favorite);
    }

    public Integer getVisitCounts() {
        return tkForum.getVisitCounts() == null ? 0 : tkForum.getVisitCounts();
    }

    public void setVisitCounts(int visitCounts) {
        tkForum.setVisitCounts(visitCounts);
    }

    public long getLastVisitTimestamp() {
        return tkForum.getLastVisitTimestamp() == null ? 0L : tkForum.getLastVisitTimestamp();
    }

    public void setLastVisitTimestamp(long lastVisitTimestamp) {
        tkForum.setLastVisitTimestamp(lastVisitTimestamp);
    }

    @Override
    public long getListOrder() {
        return forumAccount.getListOrder() == null ? 0L : forumAccount.getListOrder();
    }

    @Override
    public void setListOrder(long listOrder) {
        forumAccount.setListOrder(listOrder);
    }

    public boolean isPush() {
        return bool(tkForum.getIsPush());
    }

    public void setPush(boolean push) {
        tkForum.setIsPush(push);
    }

    public boolean isSupportConve() {
        return bool(tkForum.getIsSupportConve());
    }

    public void setSupportConve(boolean supportConve) {
        tkForum.setIsSupportConve(supportConve);
    }

    public boolean isPMEnable() {
        return bool(tkForum.getIsPMEnable());
    }

    public void setPMEnable(boolean pmEnable) {
        tkForum.setIsPMEnable(pmEnable);
    }

    /**
     * A lite forum has a lite forum id above 0; it shows no subforums and no forum search.
     */
    public boolean isLiteMode() {
        return tkForum.getLiteForumId() != null && tkForum.getLiteForumId() > 0;
    }

    public void setLiteForumId(int liteForumId) {
        tkForum.setLiteForumId(liteForumId);
    }

    public boolean isDeleted() {
        return bool(tkForum.getIsDeleted());
    }

    public boolean isUnpublished() {
        return bool(tkForum.getIsUnpublished());
    }

    public boolean isHasGroupChat() {
        return bool(tkForum.getHasGroupChat());
    }

    /**
     * The room option of the forum's group chat, as the directory gives it.
     */
    public int getChatOption() {
        return chatOption;
    }

    /**
     * Forums hosted by the directory (stage 1 or 2 of its own sign-in).
     */
    public boolean isTtg() {
        return tkForum.getTtgStage() != null && tkForum.getTtgStage() > 0;
    }

    public boolean isTtgStage2() {
        return tkForum.getTtgStage() != null && tkForum.getTtgStage() == 2;
    }

    public boolean isLocalCreatedForum() {
        return bool(tkForum.getIsLocalCreatedForum());
    }

    public void setLocalCreatedForum(boolean localCreatedForum) {
        tkForum.setIsLocalCreatedForum(localCreatedForum);
    }

    public String getWelcomeMessage() {
        return tkForum.getWelcomeMessage();
    }

    public void setWelcomeMessage(String welcomeMessage) {
        tkForum.setWelcomeMessage(welcomeMessage);
    }

    public boolean enableWelcomeMessage() {
        return bool(tkForum.getEnableWelcomeMessage());
    }

    public void setEnableWelcomeMessage(boolean enable) {
        tkForum.setEnableWelcomeMessage(enable);
    }

    /* Account */

    /**
     * "0" for a guest.
     */
    public String getUserId() {
        return forumAccount.getUserId() == null ? "0" : String.valueOf(forumAccount.getUserId());
    }

    public int getUserIdInt() {
        return forumAccount.getUserId() == null ? 0 : forumAccount.getUserId();
    }

    /**
     * A non-numeric id is stored as guest (0).
     */
    public void setUserId(String userId) {
        int uid;
        try {
            uid = Integer.valueOf(userId);
        } catch (Exception e) {
            uid = 0;
        }
        forumAccount.setUserId(uid);
    }

    public String getUserName() {
        return forumAccount.getUserName();
    }

    public void setUserName(String userName) {
        forumAccount.setUserName(userName);
    }

    /**
     * The user name in lower case, "" for none.
     */
    public String getLowerUserName() {
        return getUserName() == null ? "" : getUserName().toLowerCase();
    }

    public String getDisplayName() {
        return forumAccount.getDisplayName();
    }

    public void setDisplayName(String displayName) {
        forumAccount.setDisplayName(displayName);
    }

    public String getDisplayNameOrUsername() {
        return StringUtils.isEmpty(getDisplayName()) ? getUserName() : getDisplayName();
    }

    public String getUserNameOrDisplayName() {
        return StringUtils.isEmpty(getUserName()) ? getDisplayName() : getUserName();
    }

    /**
     * The password sent to the forum (md5 hex for forums that take md5).
     */
    public String getPassword() {
        return forumAccount.getPassword();
    }

    public void setPassword(String password) {
        forumAccount.setPassword(password);
    }

    public boolean hasPassword() {
        return !StringUtils.isEmpty(getPassword());
    }

    public void setRawPassword(String rawPassword) {
        forumAccount.setRawPassword(rawPassword);
    }

    /**
     * Keeps the plain password, and for forums that take md5 the md5 hex as the sent password.
     */
    public void setUnEncodePassword(String password, boolean supportMd5) {
        forumAccount.setRawPassword(password);
        forumAccount.setPassword(supportMd5 && password != null ? StringUtils.md5(password) : password);
    }

    public int getPostCount() {
        return forumAccount.getPostCount() == null ? 0 : forumAccount.getPostCount();
    }

    public void setPostCount(int postCount) {
        forumAccount.setPostCount(postCount);
    }

    public void setmUseEmail(int useEmail) {
        forumAccount.setUseEmail(useEmail);
    }

    public boolean isHide() {
        return bool(forumAccount.getHide());
    }

    public void setHide(boolean hide) {
        forumAccount.setHide(hide);
    }

    /**
     * The stored status code as its ErrorStatus; a missing code is sign-in required (as AccountAdder
     * sends it), an unknown one gives null.
     */
    public SsoStatus.ErrorStatus getSsoStatus() {
        Integer value = forumAccount.getSsoStatus();
        if (value == null) {
            return SsoStatus.ErrorStatus.SINGIN_REQUIRED;
        }
        for (SsoStatus.ErrorStatus status : SsoStatus.ErrorStatus.values()) {
            if (status.value() == value) {
                return status;
            }
        }
        return null;
    }

    public void setSsoStatus(SsoStatus.ErrorStatus status) {
        forumAccount.setSsoStatus(status == null ? null : status.value());
    }

    /**
     * The user owns the forum (an admin account, e.g. of a group the user created).
     */
    public boolean isOwner() {
        return getSsoStatus() == SsoStatus.ErrorStatus.SSO_SUCCESS_ADMIN;
    }

    /**
     * The channel the account came from when it came from a BYO app ("byo_..."), else "".
     */
    public String getFromByoAccountChannel() {
        String channel = getChannel();
        return channel != null && channel.startsWith("byo") ? channel : "";
    }

    /* Subforums and topics */

    public ArrayList<Subforum> getRecommendSubforums() {
        return recommendSubforums;
    }

    public View getRecommenedSubforumTagViews() {
        return recommenedSubforumTagViews;
    }

    public void setRecommenedSubforumTagViews(View view) {
        this.recommenedSubforumTagViews = view;
    }

    public ArrayList<Subforum> getSubscribeSubForums() {
        return subscribeSubForums;
    }

    /**
     * Null clears the list.
     */
    public void setSubscribeSubForums(ArrayList<Subforum> subforums) {
        subscribeSubForums = subforums == null ? new ArrayList<Subforum>() : subforums;
    }

    /**
     * The subscribed subforums sorted by name, ignoring case.
     */
    public ArrayList<Subforum> getSubscribeSubForumsFilterByName() {
        ArrayList<Subforum> sorted = new ArrayList<>(subscribeSubForums);
        Collections.sort(sorted, new Comparator<Subforum>() {
            @Override
            public int compare(Subforum a, Subforum b) {
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        return sorted;
    }

    public boolean isSubscribed(Subforum subforum) {
        return findSubscribed(subforum.getSubforumId()) != null;
    }

    /**
     * A subforum already in the list is replaced. The subforum is stored as subscribed, which the
     * subforum screen's menu reads.
     */
    public void addSubscribeSubForum(Subforum subforum) {
        Subforum existing = findSubscribed(subforum.getSubforumId());
        if (existing != null) {
            subscribeSubForums.set(subscribeSubForums.indexOf(existing), subforum);
        } else {
            subscribeSubForums.add(subforum);
        }
        subforum.setSubscribe(true);
        DaoManager.getSubforumDao().insertOrReplace(subforum);
    }

    public void removeSubscribeSubForum(Subforum subforum) {
        Subforum existing = findSubscribed(subforum.getSubforumId());
        if (existing != null) {
            subscribeSubForums.remove(existing);
        }
        subforum.setSubscribe(false);
        DaoManager.getSubforumDao().insertOrReplace(subforum);
    }

    /**
     * Replaces the stored copy of a subscribed subforum (e.g. after its mute status changed).
     */
    public void updateLocalSubForum(Subforum subforum) {
        Subforum existing = findSubscribed(subforum.getSubforumId());
        if (existing != null) {
            subscribeSubForums.set(subscribeSubForums.indexOf(existing), subforum);
        }
        DaoManager.getSubforumDao().insertOrReplace(subforum);
    }

    /**
     * The subscribed subforum with that id, or null.
     */
    public Subforum getSubscrebeSubForumBySFid(String subforumId) {
        return findSubscribed(subforumId);
    }

    /**
     * The name of the subscribed subforum with that id, or "".
     */
    public String getSubscrebeSubForumNameBySFid(String subforumId) {
        Subforum subforum = findSubscribed(subforumId);
        return subforum == null ? "" : subforum.getName();
    }

    private Subforum findSubscribed(String subforumId) {
        if (subforumId == null) {
            return null;
        }
        for (Subforum subforum : subscribeSubForums) {
            if (subforumId.equals(subforum.getSubforumId())) {
                return subforum;
            }
        }
        return null;
    }

    public LocalSubscribeTopic getLocalSubscribeTopic(String topicId) {
        return localSubscribeTopics.get(topicId);
    }

    /**
     * Drops the topic's local subscription record.
     */
    public void unSubscribeTopic(String topicId) {
        localSubscribeTopics.remove(topicId);
    }

    public void updateLocalSubTopicMuteStatus(String topicId, boolean muted) {
        mutedTopics.put(topicId, muted);
    }

    /* avatar limits from the forum's config */

    public int getMax_avatar_width() {
        return maxAvatarWidth;
    }

    public int getMax_avatar_height() {
        return maxAvatarHeight;
    }

    public int getMax_avatar_size() {
        return maxAvatarSize;
    }

    void setAvatarLimits(int width, int height, int size) {
        maxAvatarWidth = width;
        maxAvatarHeight = height;
        maxAvatarSize = size;
    }

    private static boolean bool(Boolean value) {
        return value != null && value;
    }
}
