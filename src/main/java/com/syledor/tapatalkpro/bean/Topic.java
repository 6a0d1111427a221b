/*
 * Builds a Topic from one of three sources: a forum's XML-RPC map (the two-argument
 * createTopicBean), a thread map plus a ForumStatus, or a directory JSON object with its replies.
 * The three-argument map variant first runs the two-argument one and then corrects the reply count
 * and adds the poll and the forum details. Every String field starts as "" and every flag as
 * false, so a key the source lacks leaves an empty value rather than null. After parsing, lists
 * set card flags and display strings through setters; the Integer and Boolean setters turn null
 * into 0 or false. The two Spanned fields are transient and come back null after deserialization.
 */
package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.PostActionHelper;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DataChangeListener;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.MapConfigReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A topic (thread) as shown in topic lists and feed cards: read from a forum's XML-RPC answer
 * (createTopicBean) or from the directory's JSON, plus the card state the lists set on it.
 */
public class Topic implements Serializable {

    /**
     * A fixed value, so topics serialized earlier still read back while the fields stay
     * compatible; changing it makes those copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every String field starts as "" so getters return "" for keys a parser never set; only a
     * setter given null can store null.
     */
    private String id = "";
    private String postId = "";
    /**
     * The id of the board inside the forum that the topic sits in, as the server sends it;
     * tapatalkForumId below names the whole forum.
     */
    private String forumId = "";
    private String forumName = "";
    private String forumUrl = "";
    private String forumLogoUrl = "";
    private String forumVersion = "";
    private String title = "";
    private String prefix = "";
    private String authorId = "";
    private String authorName = "";
    private String authorDisplayName = "";
    private String realName = "";
    private String iconUrl = "";
    /**
     * Kept as text: epoch seconds when the map held a Date, otherwise the server's own text.
     */
    private String lastReplyTime = "";
    private String lastPosterName = "";
    private String lastPosterDisplayName = "";
    private String lastReplyShortContent = "";
    private String shortContent = "";
    private String displayUsername = "";
    private String displayReplyNumber = "";
    private String displayViewNumber = "";
    private String feedType = "";
    private String followUserAvatar = "";
    private String followUserId = "";
    private String followUserName = "";
    private String keyword = "";
    private String tag = "";
    private String tagDisplay = "";
    /**
     * The forum's id as text. It is set from "fid" in JSON, from the ForumStatus, or by
     * setTapatalkForum.
     */
    private String tapatalkForumId = "";
    private String tapatalkForumName = "";
    private String topicImgUrl = "";
    private String ttUserName = "";
    private String trackEventName = "";
    /**
     * Read from "timestamp" as an int, 0 when absent; unlike lastReplyTime, it is held as a
     * number.
     */
    private int timeStamp;
    private int replyCount;
    private int viewCount;
    /**
     * The parsers set 101 (has a topic image) or 103 (text only); setCardType can store any other
     * value, and null becomes 0.
     */
    private int cardType;
    private int cardPosition;
    private int thumbType;
    private int thumbCount;
    private int ttAuid;
    private int dateLine;
    /**
     * A long filled from getInt, so it holds whole seconds up to the int range; it is exposed only
     * as text.
     */
    private long createTimestamp;
    private boolean newPost;
    private boolean ann;
    private boolean approved;
    private boolean ban;
    private boolean canApprove;
    private boolean canBan;
    private boolean canClose;
    private boolean canDelete;
    private boolean canMerge;
    private boolean canMove;
    private boolean canRename;
    private boolean canStick;
    private boolean canSubscribe;
    private boolean closed;
    private boolean deleted;
    private boolean feedTopic;
    private boolean forumFeedTopic;
    private boolean userFeedTopic;
    /**
     * hasPoll is the server's flag; poll holds the parsed poll only on the ForumStatus path, so
     * hasPoll can be true while poll is null.
     */
    private boolean hasPoll;
    private boolean homeCard;
    private boolean homeSubscribeTab;
    private boolean homeUnreadTab;
    /**
     * Copied from the ForumStatus on the three-argument map path; the other parsers leave it false
     * unless setLiteMode is called.
     */
    private boolean liteMode;
    private boolean postSearchCard;
    private boolean searchTagCard;
    private boolean subForumCard;
    private boolean subforumEvent;
    /**
     * Filled from "is_moved" by the map parser; the JSON parser leaves it false.
     */
    private boolean redirect;
    private boolean requiredPrefix;
    private boolean sticked;
    private boolean subscribe;
    /**
     * Null unless the three-argument map variant found a "poll" value for Poll.createPoll.
     */
    private Poll poll;
    /**
     * No parser fills it; it stays null until setPrefixes is called.
     */
    private ArrayList<HashMap<String, Object>> prefixes;
    private TopicPreviewInfoBean preview;
    /**
     * Starts empty; only the JSON parser appends to it. The getter returns this same list, so a
     * caller that changes it changes the topic.
     */
    private ArrayList<TopicReplyInfoBean> replyList = new ArrayList<>();
    /**
     * Not transient, so serializing a Topic also writes the referenced forum object.
     */
    private TapatalkForum tapatalkForum;
    private Subforum subforum;
    /**
     * Transient: null after deserialization, so whoever draws the card must rebuild it.
     */
    private transient Spanned headerTitle;
    private transient Spanned textSpanned;
    /** Set by the topic menu when another topic of the list can be merged with this one. */
    public boolean isShowMergeTopic;

    /**
     * The parsers fill fields directly; a bare instance has empty strings, zero counts, false
     * flags and null poll, preview and forum.
     */
    public Topic() {
    }

    /**
     * Reads one topic of a forum's topic list (get_topic, search, subscribed topics...). Strings
     * arrive as byte[] and are read through MapConfigReader. Null or a map without "topic_id"
     * gives null.
     */
    public static Topic createTopicBean(HashMap map, Context context) {
        // "topic_id" is the one required key. If it is missing, the result is null even when other
        // keys are present, so callers can skip the entry.
        if (map == null || !map.containsKey("topic_id")) {
            return null;
        }
        MapConfigReader reader = new MapConfigReader(map);
        Topic topic = new Topic();
        topic.id = reader.getString("topic_id", "");
        topic.postId = reader.getString("post_id", "");
        topic.forumId = reader.getString("forum_id", "");
        topic.forumName = reader.getString("forum_name", "");
        topic.title = reader.getString("topic_title", "");
        topic.prefix = reader.getString("prefix", "");
        // The topic_ key is tried first and the post_ key is its fallback. For example, a map with
        // only post_author_id "42" gives authorId "42". The fallback lookup runs even when the
        // topic_ key exists.
        topic.authorId = reader.getString("topic_author_id", reader.getString("post_author_id", ""));
        topic.authorName = reader.getString("topic_author_name", reader.getString("post_author_name", ""));
        topic.authorDisplayName = reader.getString("topic_author_display_name", "");
        // A copy of the author name as parsed; a later setAuthorName does not change it.
        topic.realName = topic.authorName;
        topic.iconUrl = reader.getString("icon_url", "");
        topic.lastPosterName = reader.getString("last_reply_author_name", "");
        topic.lastPosterDisplayName = reader.getString("last_reply_author_display_name", "");
        topic.shortContent = reader.getString("short_content", "");
        topic.topicImgUrl = reader.getString("topic_image", "");
        // The card a topic list shows it as: with its image (101) or text only (103).
        topic.cardType = StringUtils.isEmpty(topic.topicImgUrl) ? 103 : 101;
        topic.timeStamp = reader.getInt("timestamp", 0);
        // The key test decides, not the value: a present last_reply_time whose value is null still
        // wins over post_time.
        Object time = map.containsKey("last_reply_time") ? map.get("last_reply_time") : map.get("post_time");
        // A Date becomes epoch seconds as text, so a Date at 1,700,000,000,000 ms gives
        // "1700000000". Any other value is read as a string with the same key order,
        // last_reply_time first and post_time second, and "" when neither key exists.
        topic.lastReplyTime = time instanceof Date ? String.valueOf(((Date) time).getTime() / 1000L) : reader.getString("last_reply_time", reader.getString("post_time", ""));
        topic.replyCount = reader.getInt("reply_number", 0);
        topic.viewCount = reader.getInt("view_number", 0);
        topic.newPost = reader.getBoolean("new_post", false);
        topic.subscribe = reader.getBoolean("is_subscribed", false);
        // Defaults to true when the key is absent, unlike most flags, so a topic without the key
        // shows as subscribable.
        topic.canSubscribe = reader.getBoolean("can_subscribe", true);
        topic.closed = reader.getBoolean("is_closed", false);
        topic.sticked = reader.getBoolean("is_sticky", false);
        // Also defaults to true, so a missing "is_approved" counts as approved.
        topic.approved = reader.getBoolean("is_approved", true);
        topic.deleted = reader.getBoolean("is_deleted", false);
        topic.ban = reader.getBoolean("is_ban", false);
        // "is_moved" fills redirect.
        topic.redirect = reader.getBoolean("is_moved", false);
        topic.hasPoll = reader.getBoolean("has_poll", false);
        topic.canApprove = reader.getBoolean("can_approve", false);
        topic.canBan = reader.getBoolean("can_ban", false);
        topic.canClose = reader.getBoolean("can_close", false);
        topic.canDelete = reader.getBoolean("can_delete", false);
        topic.canMerge = reader.getBoolean("can_merge", false);
        topic.canMove = reader.getBoolean("can_move", false);
        topic.canRename = reader.getBoolean("can_rename", false);
        topic.canStick = reader.getBoolean("can_stick", false);
        return topic;
    }

    /**
     * A get_thread / get_announcement answer: the topic fields of the thread map, stamped with the
     * forum of the status.
     */
    public static Topic createTopicBean(HashMap map, Context context, ForumStatus forumStatus) {
        // Runs the common parse first; a map without topic_id returns null here before any forum
        // data is read.
        Topic topic = createTopicBean(map, context);
        if (topic == null) {
            return null;
        }
        MapConfigReader reader = new MapConfigReader(map);
        // total_post_num counts the first post too, so 1 is subtracted: 13 gives 12 replies. When
        // the key is absent, the default is replyCount + 1, so the result equals reply_number. For
        // example, reply_number 5 with no total gives 6 − 1 = 5.
        topic.replyCount = reader.getInt("total_post_num", topic.replyCount + 1) - 1;
        // the topic's start (its first post's time, in seconds): a poll's run length counts from it
        topic.createTimestamp = reader.getInt("start_timestamp", 0);
        // HashMap.get gives null when the map has no "poll" key; that null is what createPoll
        // receives then.
        topic.poll = Poll.createPoll(map.get("poll"));
        // Without a status, the forum id, name and version stay "" and liteMode stays false.
        if (forumStatus != null) {
            topic.tapatalkForum = forumStatus.tapatalkForum;
            // The id and version come from the status itself, but the name comes from
            // forumStatus.tapatalkForum, which must therefore be non-null here.
            topic.tapatalkForumId = forumStatus.getForumId();
            topic.tapatalkForumName = forumStatus.tapatalkForum.getName();
            topic.forumVersion = forumStatus.getVersion();
            topic.liteMode = forumStatus.isLiteMode();
        }
        return topic;
    }

    /**
     * A topic of the directory's feeds (trending, history...). Null gives null.
     */
    public static Topic createTopicBean(Context context, JSONObject object) {
        // Only null is refused; no key is required, so an object without topic_id still gives a
        // Topic whose id is "".
        if (object == null) {
            return null;
        }
        JsonConfigReader config = new JsonConfigReader(object);
        Topic topic = new Topic();
        topic.forumId = config.getString("forum_id", "");
        topic.id = config.getString("topic_id", "");
        topic.postId = config.getString("post_id", "");
        topic.title = config.getString("topic_title", "");
        topic.prefix = config.getString("prefix", "");
        topic.authorId = config.getString("topic_author_id", "");
        topic.authorName = config.getString("topic_author_name", "");
        topic.iconUrl = config.getString("icon_url", "");
        topic.replyCount = config.getInt("reply_number", 0);
        topic.viewCount = config.getInt("view_number", 0);
        topic.timeStamp = config.getInt("timestamp", 0);
        topic.shortContent = config.getString("short_content", "");
        topic.topicImgUrl = config.getString("topic_image", "");
        // The card a topic list shows it as: with its image (101) or text only (103).
        topic.cardType = StringUtils.isEmpty(topic.topicImgUrl) ? 103 : 101;
        topic.forumName = config.getString("forum_name", "");
        // The short f-keys describe the forum site; forum_id and forum_name above name the board
        // within it.
        topic.tapatalkForumId = config.getString("fid", "");
        topic.tapatalkForumName = config.getString("fname", "");
        topic.forumUrl = config.getString("furl", "");
        topic.forumLogoUrl = config.getString("flogo", "");
        topic.forumVersion = config.getString("fversion", "");
        topic.keyword = config.getString("keyword", "");
        topic.feedType = config.getString("feed_type", "");
        topic.tag = config.getString("tag", "");
        // Falls back to the raw tag, so tag "news" without tag_display gives tagDisplay "news".
        topic.tagDisplay = config.getString("tag_display", topic.tag);
        topic.newPost = config.getBoolean("new_post", false);
        topic.subscribe = config.getBoolean("is_subscribed", false);
        topic.hasPoll = config.getBoolean("has_poll", false);
        topic.ttUserName = config.getString("tt_username", "");
        topic.followUserId = config.getString("follow_user_id", "");
        topic.followUserName = config.getString("follow_user_name", "");
        topic.followUserAvatar = config.getString("follow_user_avatar", "");
        // The preview is parsed only when present; otherwise the field stays null.
        JSONObject previewObj = config.getJSONObject("preview");
        if (previewObj != null) {
            topic.preview = TopicPreviewInfoBean.parse(previewObj);
        }
        // Missing "replies" yields the reader's default array; the null check covers a null
        // result.
        JSONArray replies = config.getJSONArray("replies", JsonConfigReader.defaultArray);
        if (replies != null) {
            for (int i = 0; i < replies.length(); i++) {
                JSONObject replyObj = replies.optJSONObject(i);
                // Entries that are not objects are skipped, so replyList can be shorter than the
                // array.
                if (replyObj == null) {
                    continue;
                }
                JsonConfigReader replyReader = new JsonConfigReader(replyObj);
                TopicReplyInfoBean reply = new TopicReplyInfoBean();
                reply.setPostId(replyReader.getString("post_id", ""));
                reply.setUserId(replyReader.getString("author_id", ""));
                reply.setUserName(replyReader.getString("author_name", ""));
                reply.setUserIconUrl(replyReader.getString("icon_url", ""));
                reply.setShortContent(replyReader.getString("short_content", ""));
                // Read as an int, 0 when absent; au_id below works the same way.
                reply.setReplyTime(replyReader.getInt("timestamp", 0));
                reply.setAuId(replyReader.getInt("au_id", 0));
                reply.setTtUsername(replyReader.getString("tt_username", ""));
                reply.setTtUserIconUrl(replyReader.getString("tt_avatar", ""));
                topic.replyList.add(reply);
            }
        }
        // The last reply in array order supplies the last poster. Replies [A, B] set
        // lastPosterName to B's name and lastReplyShortContent to B's text. With no replies, both
        // stay "".
        if (!topic.replyList.isEmpty()) {
            TopicReplyInfoBean last = topic.replyList.get(topic.replyList.size() - 1);
            topic.lastPosterName = last.getUserName();
            topic.lastReplyShortContent = last.getShortContent();
        }
        return topic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public void setForumUrl(String forumUrl) {
        this.forumUrl = forumUrl;
    }

    public String getForumLogoUrl() {
        return forumLogoUrl;
    }

    public void setForumLogoUrl(String forumLogoUrl) {
        this.forumLogoUrl = forumLogoUrl;
    }

    public String getForumVersion() {
        return forumVersion;
    }

    public void setForumVersion(String forumVersion) {
        this.forumVersion = forumVersion;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public String getRealName() {
        return realName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLastReplyTime() {
        return lastReplyTime;
    }

    public String getLastPosterName() {
        return lastPosterName;
    }

    public String getLastPosterDisplayName() {
        return lastPosterDisplayName;
    }

    public String getLastReplyShortContent() {
        return lastReplyShortContent;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public String getDisplayUsername() {
        return displayUsername;
    }

    public void setDisplayUsername(String displayUsername) {
        this.displayUsername = displayUsername;
    }

    public String getDisplayReplyNumber() {
        return displayReplyNumber;
    }

    public void setDisplayReplyNumber(String displayReplyNumber) {
        this.displayReplyNumber = displayReplyNumber;
    }

    public String getDisplayViewNumber() {
        return displayViewNumber;
    }

    public void setDisplayViewNumber(String displayViewNumber) {
        this.displayViewNumber = displayViewNumber;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getFollowUserAvatar() {
        return followUserAvatar;
    }

    public String getFollowUserId() {
        return followUserId;
    }

    public String getFollowUserName() {
        return followUserName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagDisplay() {
        return tagDisplay;
    }

    public String getTapatalkForumId() {
        return tapatalkForumId;
    }

    public void setTapatalkForumId(String tapatalkForumId) {
        this.tapatalkForumId = tapatalkForumId;
    }

    public String getTapatalkForumName() {
        return tapatalkForumName;
    }

    public void setTapatalkForumName(String tapatalkForumName) {
        this.tapatalkForumName = tapatalkForumName;
    }

    public String getTopicImgUrl() {
        return topicImgUrl;
    }

    public void setTopicImgUrl(String topicImgUrl) {
        this.topicImgUrl = topicImgUrl;
    }

    public String getTtUserName() {
        return ttUserName;
    }

    public void setTtUserName(String ttUserName) {
        this.ttUserName = ttUserName;
    }

    public void setTrackEventName(String trackEventName) {
        this.trackEventName = trackEventName;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    /**
     * Null becomes 0, so a boxed value from a nullable source can be passed directly; the other
     * Integer setters follow the same rule.
     */
    public void setTimeStamp(Integer timeStamp) {
        this.timeStamp = timeStamp == null ? 0 : timeStamp;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount == null ? 0 : replyCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount == null ? 0 : viewCount;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType == null ? 0 : cardType;
    }

    public void setCardPosition(Integer cardPosition) {
        this.cardPosition = cardPosition == null ? 0 : cardPosition;
    }

    public int getThumbType() {
        return thumbType;
    }

    public void setThumbType(Integer thumbType) {
        this.thumbType = thumbType == null ? 0 : thumbType;
    }

    public void setThumbCount(Integer thumbCount) {
        this.thumbCount = thumbCount == null ? 0 : thumbCount;
    }

    public int getTtAuid() {
        return ttAuid;
    }

    public void setTtAuid(Integer ttAuid) {
        this.ttAuid = ttAuid == null ? 0 : ttAuid;
    }

    public void setDateLine(Integer dateLine) {
        this.dateLine = dateLine == null ? 0 : dateLine;
    }

    /** As text: ThreadPollActivity sends and reads it back as a string extra. */
    public String getCreateTimestamp() {
        // Decimal text of createTimestamp, so a thread map without start_timestamp gives "0".
        return String.valueOf(createTimestamp);
    }

    /**
     * The raw server flag; the ForumStatus overload below also honours read marks from the
     * session.
     */
    public boolean getNewPost() {
        return newPost;
    }

    /**
     * Null becomes false; the other Boolean setters follow the same rule.
     */
    public void setNewPost(Boolean newPost) {
        this.newPost = newPost != null && newPost;
    }

    public boolean isAnn() {
        return ann;
    }

    public void setAnn(Boolean ann) {
        this.ann = ann != null && ann;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved != null && approved;
    }

    public boolean isBan() {
        return ban;
    }

    public void setBan(Boolean ban) {
        this.ban = ban != null && ban;
    }

    public boolean isCanApprove() {
        return canApprove;
    }

    public boolean isCanBan() {
        return canBan;
    }

    public void setCanBan(Boolean canBan) {
        this.canBan = canBan != null && canBan;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isCanMerge() {
        return canMerge;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public boolean isCanRename() {
        return canRename;
    }

    public boolean isCanStick() {
        return canStick;
    }

    public void setCanSubscribe(Boolean canSubscribe) {
        this.canSubscribe = canSubscribe != null && canSubscribe;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed != null && closed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted != null && deleted;
    }

    public void setFeedTopic(Boolean feedTopic) {
        this.feedTopic = feedTopic != null && feedTopic;
    }

    public boolean isForumFeedTopic() {
        return forumFeedTopic;
    }

    public void setForumFeedTopic(Boolean forumFeedTopic) {
        this.forumFeedTopic = forumFeedTopic != null && forumFeedTopic;
    }

    public boolean isUserFeedTopic() {
        return userFeedTopic;
    }

    public void setUserFeedTopic(Boolean userFeedTopic) {
        this.userFeedTopic = userFeedTopic != null && userFeedTopic;
    }

    public boolean isHasPoll() {
        return hasPoll;
    }

    public boolean isHomeCard() {
        return homeCard;
    }

    public void setHomeCard(Boolean homeCard) {
        this.homeCard = homeCard != null && homeCard;
    }

    public boolean isHomeSubscribeTab() {
        return homeSubscribeTab;
    }

    public boolean isHomeUnreadTab() {
        return homeUnreadTab;
    }

    public void setHomeUnreadTab(Boolean homeUnreadTab) {
        this.homeUnreadTab = homeUnreadTab != null && homeUnreadTab;
    }

    public boolean isLiteMode() {
        return liteMode;
    }

    public void setLiteMode(Boolean liteMode) {
        this.liteMode = liteMode != null && liteMode;
    }

    public boolean isPostSearchCard() {
        return postSearchCard;
    }

    public boolean isSearchTagCard() {
        return searchTagCard;
    }

    public boolean isSubForumCard() {
        return subForumCard;
    }

    public void setSubForumCard(Boolean subForumCard) {
        this.subForumCard = subForumCard != null && subForumCard;
    }

    public void setSubforumEvent(Boolean subforumEvent) {
        this.subforumEvent = subforumEvent != null && subforumEvent;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public void setRequiredPrefix(Boolean requiredPrefix) {
        this.requiredPrefix = requiredPrefix != null && requiredPrefix;
    }

    public boolean isSticked() {
        return sticked;
    }

    public void setSticked(Boolean sticked) {
        this.sticked = sticked != null && sticked;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(Boolean subscribe) {
        this.subscribe = subscribe != null && subscribe;
    }

    /**
     * The author's display name when set, else the user name.
     */
    public String getAuthorDisplayNameOrUserName() {
        // An empty display name falls back to authorName, which may itself be "".
        return StringUtils.isEmpty(authorDisplayName) ? authorName : authorDisplayName;
    }

    /** The author's user name. */
    public String getUsername() {
        return authorName;
    }

    /** The last poster's user name. */
    public String getLastReplyAuthorName() {
        return lastPosterName;
    }

    /**
     * The topic's subforum name when known, else the forum's name.
     */
    public String getSubforumNameOrTapatalkForumName() {
        // forumName "Off topic" with forum name "My Forum" gives "Off topic"; forumName "" gives
        // "My Forum".
        return StringUtils.isEmpty(forumName) ? tapatalkForumName : forumName;
    }

    /**
     * The subforum line is hidden when it would only repeat the forum's name.
     */
    public boolean shouldHideSubforum() {
        // Case-sensitive. Both "My Forum" hides the line; forumName "" hides it; "Off topic"
        // against "My Forum" shows it.
        return StringUtils.isEmpty(forumName) || forumName.equals(tapatalkForumName);
    }

    /**
     * Unread unless the topic was read in this session of the forum.
     */
    public boolean getNewPost(ForumStatus forumStatus) {
        // newPost true with this id marked read gives false. A null status skips the session check
        // and returns the raw flag.
        return newPost && (forumStatus == null || !forumStatus.isTopicMarkedRead(id));
    }

    /**
     * Runs a long-press menu action on the topic: 1 (reply) opens the thread at its most recent
     * post, 2 likes the topic's post, 7 (dislike / ignore) takes the topic out of the list it is
     * shown in. The listener, when given, is told of the change.
     */
    public void itemLongClickAction(Activity activity, ForumStatus forumStatus, Topic topic,
                                    DataChangeListener listener, int action) {
        // Acts on the topic argument, not on this instance. Actions 1 and 2 break out so
        // onDataChanged fires; 7 returns after removeItem; any other action returns without doing
        // anything.
        switch (action) {
            case 1:
                // The forum status may be null here; the remaining arguments go to ForumOpener as
                // given.
                ForumOpener.openThread(activity, topic, forumStatus, "feed", "feed", 7);
                break;
            case 2:
                // A like needs both a status and a post id; a topic parsed without post_id holds
                // "" and is skipped, yet onDataChanged still fires below.
                if (forumStatus != null && !StringUtils.isEmpty(topic.getPostId())) {
                    new PostActionHelper(activity, forumStatus).likePost(topic.getPostId());
                }
                break;
            case 7:
                if (listener != null) {
                    listener.removeItem(topic);
                }
                // Returning here skips onDataChanged; removeItem alone tells the listener.
                return;
            default:
                return;
        }
        // Reached only after actions 1 and 2.
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public Poll getPoll() {
        return poll;
    }

    public ArrayList<HashMap<String, Object>> getPrefixes() {
        return prefixes;
    }

    public void setPrefixes(ArrayList<HashMap<String, Object>> prefixes) {
        this.prefixes = prefixes;
    }

    public TopicPreviewInfoBean getPreview() {
        return preview;
    }

    public void setPreview(TopicPreviewInfoBean preview) {
        this.preview = preview;
    }

    /**
     * The live list: adding or removing here changes the topic's replies.
     */
    public ArrayList<TopicReplyInfoBean> getReplyList() {
        return replyList;
    }

    public TapatalkForum getTapatalkForum() {
        return tapatalkForum;
    }

    /**
     * Also takes the forum's id and name.
     */
    public void setTapatalkForum(TapatalkForum tapatalkForum) {
        // A null forum clears the reference but keeps the old id and name.
        this.tapatalkForum = tapatalkForum;
        if (tapatalkForum != null) {
            // Stored as text; getId turns a missing id into 0, so such a forum gives "0".
            this.tapatalkForumId = String.valueOf(tapatalkForum.getId());
            this.tapatalkForumName = tapatalkForum.getName();
        }
    }

    public Subforum getSubforum() {
        return subforum;
    }

    public void setSubforum(Subforum subforum) {
        this.subforum = subforum;
    }

    /**
     * Null after deserialization, because the field is transient.
     */
    public Spanned getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(Spanned headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * Transient like headerTitle, so it is null after deserialization until set again.
     */
    public Spanned getTextSpanned() {
        return textSpanned;
    }

    public void setTextSpanned(Spanned textSpanned) {
        this.textSpanned = textSpanned;
    }

}
