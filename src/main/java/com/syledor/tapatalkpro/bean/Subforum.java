/*
 * Models one subforum of a forum and the flags needed to list it, open it and subscribe to it.
 * Instances come from three paths. getSubForum parses a JSON object. createSubscribeSubForum
 * reuses a cached row from DaoManager or builds one from a HashMap, then registers the
 * subscription. The long constructor sets the stored fields at once. Identity is the pair of
 * subforumId and tapatalkForumId, used by equals and hashCode. The image list and the link flag
 * are derived lazily, the link flag through a DaoManager lookup of child subforums. parentForum
 * and childForumList link nodes into a tree but are transient, so serialization drops them.
 */
package com.syledor.tapatalkpro.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.callback.SubforumSubscriptionManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.MapConfigReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subforum implements Serializable {

    public static final int BOTTOM_FORUM_ITEM = 2;
    public static final int MID_FORUM_ITEM = 1;
    public static final int TOP_FORUM_ITEM = 0;

    private static final long serialVersionUID = 349992264881044238L;
    /**
     * Row key, left null by getSubForum and by the new-instance branch of createSubscribeSubForum.
     */
    private Long id;
    /**
     * subforumId and tapatalkForumId start as empty strings because equals and hashCode call
     * methods on them. Setting either one to null makes those calls throw.
     */
    private String subforumId = "";
    private String tapatalkForumId = "";
    private String tapatalkForumLogo = "";
    private String tapatalkForumName = "";
    private String categoryForumId = "";
    private String name = "";
    private String description = "";
    private String logoUrl = "";
    private String url = "";
    private String parentForumId = "";
    private String parentForumName = "";
    private String imageUrl = "";
    private Boolean isSubscribe = false;
    private Boolean canSubscribe = true;
    private Boolean isSubOnly = false;
    private Boolean isLink = false;
    private Boolean isProtected = false;
    private Boolean hasNotificationMode = false;
    private Boolean isCategory = false;
    private Boolean hasChild = false;
    private Integer level = 0;
    private Integer notificationMode = 0;

    /**
     * After deserialization, these transient links are null: parentForum is not restored, and
     * childForumList is rebuilt empty by getChildForumList.
     */
    public transient Subforum parentForum;
    public transient ArrayList<Subforum> childForumList = new ArrayList<>();
    private Boolean muteStatus = false;
    private Boolean canCreatePoll = false;

    /**
     * Images kept as raw JSON array text, the form getSubForum writes to the cached copy.
     * getImageList turns it into imageList on demand.
     */
    private String imagesJSONArrayString;
    /**
     * Cache for isLinkSubforum, where null means not yet computed.
     */
    private Boolean isLinkSubforum;
    private ArrayList<String> imageList;
    private Boolean isForumData;

    /**
     * Treats an unset flag as false, so callers never receive null.
     */
    public Boolean getForumData() {
        return isForumData == null ? false : isForumData;
    }

    public void setForumData(Boolean forumData) {
        isForumData = forumData;
    }

    /**
     * Parses imagesJSONArrayString with Gson only when the cached list counts as empty and the
     * JSON text exists. It keeps only non-empty entries, so ["a.png",""] gives [a.png]. Any parse
     * failure is swallowed, leaving imageList as it was or partly filled. The final null check
     * means the result is never null. While the parsed list stays empty, each call parses again.
     */
    public ArrayList<String> getImageList() {
        if (StringUtils.isEmpty((Collection) imageList) && getImagesJSONArrayString() != null) {
            try {
                ArrayList<String> array = (new Gson().fromJson(getImagesJSONArrayString(), new TypeToken<List<String>>() {
                }.getType()));
                imageList = new ArrayList<>();
                for (String img : array) {
                    if (StringUtils.notEmpty(img)) {
                        imageList.add(img);
                    }
                }
            } catch (Exception e) {
            }
        }
        if (imageList == null) imageList = new ArrayList<>();
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * Sets every stored field except tapatalkForumName, which keeps its empty-string default.
     * imageList and isLinkSubforum stay null and are derived on first use. Null Boolean arguments
     * are stored as given.
     */
    public Subforum(Long id, String subforumId, String tapatalkForumId, String name,
            String description, String logoUrl, String url, String parentForumId,
            String parentForumName, String imageUrl, Boolean isSubscribe, Boolean canSubscribe,
            Boolean isSubOnly, Boolean isLink, Boolean isProtected,
            Boolean hasNotificationMode, Boolean isCategory, Boolean hasChild, Integer level,
            Integer notificationMode, String categoryForumId, String tapatalkForumLogo,
            Boolean muteStatus, String imagesJSONArrayString, Boolean isForumData,
            Boolean canCreatePoll) {
        this.id = id;
        this.subforumId = subforumId;
        this.tapatalkForumId = tapatalkForumId;
        this.name = name;
        this.description = description;
        this.logoUrl = logoUrl;
        this.url = url;
        this.parentForumId = parentForumId;
        this.parentForumName = parentForumName;
        this.imageUrl = imageUrl;
        this.isSubscribe = isSubscribe;
        this.canSubscribe = canSubscribe;
        this.isSubOnly = isSubOnly;
        this.isLink = isLink;
        this.isProtected = isProtected;
        this.hasNotificationMode = hasNotificationMode;
        this.isCategory = isCategory;
        this.hasChild = hasChild;
        this.level = level;
        this.notificationMode = notificationMode;
        this.categoryForumId = categoryForumId;
        this.tapatalkForumLogo = tapatalkForumLogo;
        this.muteStatus = muteStatus;
        this.imagesJSONArrayString = imagesJSONArrayString;
        this.isForumData = isForumData;
        this.canCreatePoll = canCreatePoll;
    }

    public Subforum(Long id) {
        this.id = id;
    }

    public Subforum() {
    }

    @Deprecated
    public Boolean isLink() {
        return isLink;
    }

    @Deprecated
    public void setIsLink(Boolean isLink) {
        this.isLink = isLink;
    }

    /**
     * Recreates the list when it is null, as it is after deserialization, so callers can add to
     * the result directly.
     */
    public ArrayList<Subforum> getChildForumList() {
        if (childForumList == null) {
            childForumList = new ArrayList<>();
        }
        return childForumList;
    }

    public String getSubforumId() {
        return this.subforumId;
    }

    public void setSubforumId(String subforumId) {
        this.subforumId = subforumId;
    }

    public String getTapatalkForumId() {
        return this.tapatalkForumId;
    }

    public void setTapatalkForumId(String tapatalkForumId) {
        this.tapatalkForumId = tapatalkForumId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParentForumId() {
        return this.parentForumId;
    }

    public void setParentForumId(String parentForumId) {
        this.parentForumId = parentForumId;
    }

    public String getParentForumName() {
        return this.parentForumName;
    }

    public void setParentForumName(String parentForumName) {
        this.parentForumName = parentForumName;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Boolean isSubscribe() {
        return this.isSubscribe;
    }

    public void setSubscribe(Boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public Boolean canSubscribe() {
        return this.canSubscribe;
    }

    public void setCanSubscribe(Boolean canSubscribe) {
        this.canSubscribe = canSubscribe;
    }

    public Boolean isSubOnly() {
        return this.isSubOnly;
    }

    public void setIsSubOnly(Boolean isSubOnly) {
        this.isSubOnly = isSubOnly;
    }

    public Boolean isProtected() {
        return this.isProtected;
    }

    public void setIsProtected(Boolean isProtected) {
        this.isProtected = isProtected;
    }

    public Boolean getHasNotificationMode() {
        return this.hasNotificationMode;
    }

    public void setHasNotificationMode(Boolean hasNotificationMode) {
        this.hasNotificationMode = hasNotificationMode;
    }

    public Boolean isCategory() {
        return this.isCategory;
    }

    public void setIsCategory(Boolean isCategory) {
        this.isCategory = isCategory;
    }

    /**
     * 是否是一个带有链接的子版块
     */
    public Boolean isLinkSubforum() {
        // Computed once and then cached. The value is true only when url is non-empty and
        // DaoManager reports no child subforums for this forum and subforum id pair, so a subforum
        // with a url that has children is not treated as a link. Later changes to url or to stored
        // children do not refresh the cached value.
        if(isLinkSubforum == null){
            isLinkSubforum = !StringUtils.isEmpty((CharSequence) getUrl()) && StringUtils.isEmpty((Collection) DaoManager.getInstance().getChildSubforums(getTapatalkForumId(), getSubforumId())) ? true : false;
        }

        return isLinkSubforum;
    }

    public Boolean hasChild() {
        return this.hasChild;
    }

    public void setHasChild(Boolean hasChild) {
        this.hasChild = hasChild;
    }

    public Integer getLevel() {
        return this.level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getNotificationMode() {
        return this.notificationMode;
    }

    public void setNotificationMode(Integer notificationMode) {
        this.notificationMode = notificationMode;
    }

    public String getCategoryForumId() {
        return this.categoryForumId;
    }

    public void setCategoryForumId(String categoryForumId) {
        this.categoryForumId = categoryForumId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Subforum{" +
                "subforumId='" + subforumId + '\'' +
                ", tapatalkForumId='" + tapatalkForumId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public String getTapatalkForumLogo() {
        return this.tapatalkForumLogo;
    }

    public void setTapatalkForumLogo(String tapatalkForumLogo) {
        this.tapatalkForumLogo = tapatalkForumLogo;
    }

    public String getTapatalkForumName() {
        return this.tapatalkForumName;
    }

    public void setTapatalkForumName(String tapatalkForumName) {
        this.tapatalkForumName = tapatalkForumName;
    }

    /**
     * Unboxes muteStatus, so the field must not be null when this is called. It starts as false.
     */
    public boolean isMuteStatus() {
        return this.muteStatus;
    }

    public void setMuteStatus(Boolean muteStatus) {
        this.muteStatus = muteStatus;
    }

    public Boolean getCanCreatePoll() {
        return this.canCreatePoll;
    }

    public void setCanCreatePoll(Boolean canCreatePoll) {
        this.canCreatePoll = canCreatePoll;
    }

    public String getImagesJSONArrayString() {
        return this.imagesJSONArrayString;
    }

    public void setImagesJSONArrayString(String imagesJSONArrayString) {
        this.imagesJSONArrayString = imagesJSONArrayString;
    }

    @Override
    public boolean equals(Object object) {
        // Equal when both subforumId and tapatalkForumId match. Every other field, including the
        // row id, is ignored, so a parsed copy equals its cached row.
        if (object instanceof Subforum) {
            Subforum s = (Subforum) object;
            if ((s.subforumId.equals(this.subforumId))
                    && (s.tapatalkForumId.equals(this.tapatalkForumId))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the same two ids that equals compares, which keeps the two methods
        // consistent. Swapping the two ids gives the same hash, which only affects how entries
        // spread across buckets.
        int hash = tapatalkForumId.hashCode();
        return subforumId.hashCode() + hash;
    }

    /**
     * Returns null for null input. Two fields have alternate keys: sfid is preferred over forum_id
     * and name over forum_name, so either response shape parses. Each Boolean setter is always
     * called with JsonConfigReader.defaultBoolean as the fallback, which overwrites field
     * initialisers such as canSubscribe's true.
     */
    public static Subforum getSubForum(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Subforum subforumBean = new Subforum();
        JsonConfigReader jsonReader = new JsonConfigReader(jsonObject);
        subforumBean.setSubforumId(jsonReader.getString(
                !jsonReader.hasKey("sfid") ? "forum_id" : "sfid", ""));
        subforumBean.setName(jsonReader.getString(!jsonReader.hasKey("name") ? "forum_name" : "name", ""));
        subforumBean.setIsSubOnly(jsonReader.getBoolean(
                "sub_only", JsonConfigReader.defaultBoolean));
        subforumBean.setSubscribe(jsonReader.getBoolean(
                "is_subscribed", JsonConfigReader.defaultBoolean));
        subforumBean.setDescription(jsonReader.getString(
                "description", ""));
        subforumBean.setParentForumName(jsonReader.getString(
                "parent_name", ""));
        subforumBean.setParentForumId(jsonReader.getString(
                "parent_id", ""));
        subforumBean.setCanSubscribe(jsonReader.getBoolean(
                "can_subscribe", JsonConfigReader.defaultBoolean));
        subforumBean.setUrl(jsonReader.getString("url", ""));
        subforumBean.setIsProtected(jsonReader
                .getBoolean("is_protected", JsonConfigReader.defaultBoolean));
        subforumBean.setTapatalkForumId(jsonReader.getString("fid", ""));
        subforumBean.setTapatalkForumLogo(jsonReader.getString("flogo_url", ""));
        subforumBean.setTapatalkForumName(jsonReader.getString("fname", ""));

        // Only a non-empty images array is kept. A missing or empty array leaves
        // imagesJSONArrayString null and does not touch the cached row.
        JSONArray jsonImages = jsonReader.getJSONArray("images", (JSONArray) null);

        if (jsonImages != null) {
            if (jsonImages.length() > 0) {
                subforumBean.setImagesJSONArrayString(jsonImages.toString());

                // A non-numeric tapatalkForumId leaves forumId at 0, so the cache lookup then runs
                // with forum id 0.
                int forumId = 0;
                try {
                    forumId = Integer.parseInt(subforumBean.getTapatalkForumId());
                } catch (NumberFormatException e) {

                }
                // keep the cached copy's images in sync
                Subforum dbForum = DaoManager.getInstance().querySubforum(forumId, subforumBean.getSubforumId());
                // Only a row that already exists in the cache is updated; nothing is inserted for
                // a subforum that is not stored.
                if (dbForum != null) {
                    dbForum.setImagesJSONArrayString(subforumBean.getImagesJSONArrayString());
                    DaoManager.getInstance().insertOrReplaceInTx(dbForum);
                }
            }
        }

        subforumBean.setCanCreatePoll(jsonReader.getBoolean(
                "can_create_poll", JsonConfigReader.defaultBoolean));
        return subforumBean;
    }

    /**
     * Returns null unless the map exists and has forum_name. A subforum already cached under the
     * forum id from forumStatus and the map's forum_id is reused as is. Only otherwise are the
     * map's fields copied into a new instance. On both paths the forum ends up marked subscribed
     * and canCreatePoll is overwritten, defaulting to false.
     */
    public static Subforum createSubscribeSubForum(HashMap hashMap, ForumStatus forumStatus, Context context) {
        if (hashMap != null && hashMap.get("forum_name") != null) {
            MapConfigReader jsonReader = new MapConfigReader(hashMap);
            Subforum forum = DaoManager.getInstance().getSubforum(forumStatus.getForumId(),
                    jsonReader.getString(
                            "forum_id", ""));
            if (forum == null) {
                forum = new Subforum();
                forum.setTapatalkForumId(forumStatus.getForumId());
                forum.setSubforumId((String) hashMap.get("forum_id"));

                // A true new_post flag is recorded on forumStatus, and the checkNewPost test keeps
                // the same subforum id from being added twice.
                if (hashMap.containsKey("new_post")) {
                    Boolean newPost = (Boolean) hashMap.get("new_post");
                    if (newPost == true) {
                        if (forumStatus.checkNewPost(forum.getSubforumId()) == false) {
                            forumStatus.addNewPostForForum(forum.getSubforumId());
                        }
                    }
                }

                try {
                    // forum_name arrives as raw bytes and is decoded as UTF-8. If the value is not
                    // a byte array, the exception is printed and name keeps its empty default.
                    forum.setName(new String((byte[]) hashMap.get("forum_name"), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without can_subscribe, API level 4 or higher means subscription is not allowed.
                // For example, level 3 keeps the true initialiser, while level 4 sets false.
                if (hashMap.containsKey("can_subscribe")) {
                    forum.setCanSubscribe((Boolean) hashMap.get("can_subscribe"));
                } else {
                    if (forumStatus.getApiLevel() >= 4) {
                        forum.setCanSubscribe(false);
                    }
                }
                forum.setUrl((String) hashMap.get("url"));
                if (hashMap.containsKey("sub_only")) {
                    forum.setIsSubOnly((Boolean) hashMap.get("sub_only"));
                }
                if (hashMap.containsKey("is_protected")) {
                    forum.setIsProtected((Boolean) hashMap.get("is_protected"));
                } else {
                    forum.setIsProtected(false);
                }

                // A subscribe_mode key is what marks the forum as having notification modes, and
                // its value must be an Integer for the cast.
                if (hashMap.containsKey("subscribe_mode")) {
                    forum.setHasNotificationMode(true);
                    forum.setNotificationMode((Integer) hashMap.get("subscribe_mode"));
                }

            }
            // The subscription is registered only when the forum is not yet marked subscribed, so
            // a cached forum already subscribed is not added again.
            if (!forum.isSubscribe()) {
                forum.setSubscribe(true);
                new SubforumSubscriptionManager(context).addSubscribedForum(forumStatus.tapatalkForum, forum);
            }
            if (hashMap.containsKey("can_create_poll")) {
                forum.setCanCreatePoll((Boolean) hashMap.get("can_create_poll"));
            } else {
                forum.setCanCreatePoll(false);
            }
            return forum;
        }
        return null;
    }
}
