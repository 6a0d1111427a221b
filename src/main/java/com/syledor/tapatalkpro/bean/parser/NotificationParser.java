/*
 * Turns notification JSON into Notification and NotificationData beans. parseNotification copies
 * the unread and badge counts, then runs parseNotificationData on each element of the
 * notifications array and keeps only non-null results. parseNotificationData drops chat types,
 * maps the fields, attaches a stored forum when fid is numeric, and builds the author and
 * display-item lists. It returns null when the type is filtered, when isSupportByo is false, or on
 * a JSONException. A JSONException in the outer loop ends it, but the notification is still
 * returned with whatever was collected.
 */
package com.syledor.tapatalkpro.bean.parser;

import android.content.Context;

import com.syledor.tapatalkpro.bean.Notification;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.SubforumDisplayItemBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.syledor.tools.json.JsonConfigReader;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {

    // Notification types that are skipped while parsing
    private static String[] chatTypes = new String[] {"chat_like", "chat_invite", "chat_promote", "chat_mention"};

    /**
     * Returns null only for a null object. Otherwise a Notification is returned even when a
     * JSONException interrupts parsing, and any missing count falls back to
     * JsonConfigReader.defaultInt.
     */
    public static Notification parseNotification(Context context, JSONObject jsonObject) {
        if (jsonObject == null) return null;
        JsonConfigReader jsonConfig = new JsonConfigReader(jsonObject);
        Notification notification = new Notification();
        try {
            notification.setUnreadSubCount(jsonConfig.getInt("unread_sub_count", JsonConfigReader.defaultInt));
            notification.setUnreadMeCount(jsonConfig.getInt("unread_me_count", JsonConfigReader.defaultInt));
            notification.setUnreadMsgCount(jsonConfig.getInt("unread_msg_count", JsonConfigReader.defaultInt));
            notification.setUnreadTotalCount(jsonConfig.getInt("unread_total_count", JsonConfigReader.defaultInt));
            notification.setCountSinceLastvisit(jsonConfig.getInt("count_since_last_visit", JsonConfigReader.defaultInt));

            notification.setTotalBadgeNumber(jsonConfig.getInt("group_badge_total", JsonConfigReader.defaultInt));
            notification.setSubBadgeNumber(jsonConfig.getInt("group_badge_sub", JsonConfigReader.defaultInt));
            notification.setYouBadgeNumber(jsonConfig.getInt("group_badge_me", JsonConfigReader.defaultInt));

            PreferenceUtil.getPreferences(context).getBoolean("SelfNotification", true);
            // Items are appended in array order. An element that is not a JSON object throws
            // JSONException, which ends the loop and keeps the items added before it.
            if (jsonObject.has("notifications")) {
                JSONArray array = jsonObject.getJSONArray("notifications");
                for (int k = 0; k < array.length(); k++) {
                    NotificationData notificationData = parseNotificationData(context, array.getJSONObject(k));
                    // Null results cover both filtered chat types and notifications that
                    // isSupportByo rejects.
                    if (notificationData == null) continue;
                    notification.getNotificationDatas().add(notificationData);
                }
            }
        } catch (JSONException e) {
        }
        return notification;
    }

    /**
     * Missing keys become empty strings or the reader's defaults, except group and author_count,
     * which default to 1. Only a JSONException is caught, and it turns into a null result.
     */
    public static NotificationData parseNotificationData(Context context, JSONObject jsonObject) {
        try {
            JsonConfigReader jsonConfig = new JsonConfigReader(jsonObject);
            // Matching against chatTypes is exact and case-sensitive. A missing type reads as ""
            // and passes the check.
            if (Arrays.asList(chatTypes).contains(jsonConfig.getString("type", ""))) {
                return null;
            }

            NotificationData notificationData = new NotificationData();
            // The title passes through emoji-code replacement before it is stored, as the
            // display-item titles do below.
            notificationData.setTitle(BbcodeSmileyConverter.replaceEmojiCodes(jsonConfig.getString("title", "")));
            notificationData.setTime(jsonConfig.getInt("dateline", JsonConfigReader.defaultInt));
            notificationData.setNotificationType(jsonConfig.getString("type", ""));
            notificationData.setForumName(jsonConfig.getString("name", ""));
            notificationData.setForumIconUrl(jsonConfig.getString("flogo", ""));
            notificationData.setSubForumName(jsonConfig.getString("sub_forum_name", ""));
            notificationData.setUnread(jsonConfig.getBoolean("unread", JsonConfigReader.defaultBoolean));
            notificationData.setForumId(jsonConfig.getString("fid", ""));
            notificationData.setFeedId(jsonConfig.getString("feed_id", ""));
            notificationData.setSubForumId(jsonConfig.getString("subfid", ""));
            notificationData.setGroup(jsonConfig.getInt("group", 1));
            notificationData.setContent(jsonConfig.getString("content", ""));
            notificationData.setId(jsonConfig.getString("id", ""));
            notificationData.setPostId(jsonConfig.getString("subid", ""));
            notificationData.setNotificationImageUrl(jsonConfig.getString("topic_image", ""));
            notificationData.setLastAuthorAvtar(jsonConfig.getString("last_author_avatar", ""));
            notificationData.setLastAuthorName(jsonConfig.getString("last_author", ""));
            notificationData.setLastAuthorId(jsonConfig.getString("last_author_id", ""));
            notificationData.setAuthorCount(jsonConfig.getInt("author_count", 1));
            notificationData.setMsg(jsonConfig.getString("msg", ""));
            notificationData.setDisplayAuthorName(jsonConfig.getString("lastest_author_name", ""));
            notificationData.setUserName(jsonConfig.getString("username", ""));
            notificationData.setFuid(jsonConfig.getString("uid", ""));
            // The badge flag always mirrors the unread flag.
            if (notificationData.isUnread()) {
                notificationData.setShowBadgeNumber(true);
            } else {
                notificationData.setShowBadgeNumber(false);
            }

            TapatalkForum tf = null;
            Integer fid = null;
            // fid arrives as a string. For example, "123" looks up forum 123 in ForumRepository,
            // while "" or "abc" throws NumberFormatException and no forum is attached.
            try {
                fid = Integer.valueOf(notificationData.getForumId());
            } catch (NumberFormatException e) {
                // Forum id is not numeric; no forum is attached
            }
            if (fid != null) {
                tf = ForumRepository.loadForum(fid);
            }
            // When the repository finds no forum for the id, setTapatalkForum is not called.
            if (tf != null) {
                notificationData.setTapatalkForum(tf);
            }
            if (jsonObject.has("authors")) {
                JSONArray userArray = jsonObject.getJSONArray("authors");
                for (int i = 0, size = userArray.length(); i < size; i++) {
                    JSONObject userJSONObject = userArray.getJSONObject(i);
                    JsonConfigReader userJsonConfig = new JsonConfigReader(userJSONObject);
                    UserInfo userInfo = new UserInfo();
                    // Each author falls back from forum field names to alternate ones: author_name
                    // then tt_username, author_avatar then tt_avatar, and author_auid then au_id.
                    // When neither key is present, the UserInfo keeps its empty-string or zero
                    // default. author_id has no fallback and reads as "" when absent.
                    if (userJsonConfig.hasKey("author_name")) {
                        String author_name = userJsonConfig.getString("author_name", "");
                        userInfo.setUsername(author_name);
                    } else if (userJsonConfig.hasKey("tt_username")) {
                        String author_name = userJsonConfig.getString("tt_username", "");
                        userInfo.setUsername(author_name);
                    }
                    if (userJsonConfig.hasKey("author_avatar")) {
                        String avatar_url = userJsonConfig.getString("author_avatar", "");
                        userInfo.setUserAvatarUrl(avatar_url);
                    } else if (userJsonConfig.hasKey("tt_avatar")) {
                        String avatar_url = userJsonConfig.getString("tt_avatar", "");
                        userInfo.setUserAvatarUrl(avatar_url);
                    }
                    String id = userJsonConfig.getString("author_id", "");
                    userInfo.setUserid(id);
                    if (userJsonConfig.hasKey("author_auid")) {
                        int auid = userJsonConfig.getInt("author_auid", 0);
                        userInfo.setUserAuid(auid);
                    } else if (userJsonConfig.hasKey("au_id")) {
                        int auid = userJsonConfig.getInt("au_id", 0);
                        userInfo.setUserAuid(auid);
                    }
                    notificationData.getUserList().add(userInfo);
                }
                // The list is reversed after it is filled, so the last author in the JSON comes
                // first. For example, authors [A, B, C] become [C, B, A].
                Collections.reverse(notificationData.getUserList());
            }
            notificationData.setIsNewItem(false);
            // Each display item becomes a SubforumDisplayItemBean in array order. A missing
            // dateline reads as defaultInt and missing strings read as "".
            if (jsonObject.has("display_items")) {
                JSONArray subforumDisplayItemsArray = jsonConfig.getJSONArray("display_items", JsonConfigReader.defaultArray);
                for (int i = 0; i < subforumDisplayItemsArray.length(); i++) {
                    JsonConfigReader subforumDisplayItemJsonConfig = new JsonConfigReader(subforumDisplayItemsArray.getJSONObject(i));
                    SubforumDisplayItemBean subforumDisplayItemBean = new SubforumDisplayItemBean();
                    subforumDisplayItemBean.setTimeStamp(subforumDisplayItemJsonConfig.getInt("dateline", JsonConfigReader.defaultInt));
                    subforumDisplayItemBean.setTopicId(subforumDisplayItemJsonConfig.getString("topic_id", ""));
                    subforumDisplayItemBean.setTopicTitle(BbcodeSmileyConverter.replaceEmojiCodes(subforumDisplayItemJsonConfig.getString("topic_title", "")));
                    subforumDisplayItemBean.setTopicUrl(subforumDisplayItemJsonConfig.getString("topic_url", ""));
                    subforumDisplayItemBean.setAuthorId(subforumDisplayItemJsonConfig.getString("author_id", ""));
                    subforumDisplayItemBean.setAuthorName(subforumDisplayItemJsonConfig.getString("author_name", ""));
                    subforumDisplayItemBean.setAuthorAvatar(subforumDisplayItemJsonConfig.getString("author_avatar", ""));
                    notificationData.getDisplayItemList().add(subforumDisplayItemBean);
                }
            }
            notificationData.setMuteStatus(jsonConfig.getBoolean("mute", JsonConfigReader.defaultBoolean));
            // For newtopic and blog notifications with exactly one display item, the id is
            // replaced by that item's topic id. With zero or several items, the id from the JSON
            // stays.
            if ("newtopic".equals(notificationData.getNotificationType()) || "blog".equals(notificationData.getNotificationType())) {
                if (notificationData.getDisplayItemList().size() == 1) {
                    notificationData.setId(notificationData.getDisplayItemList().get(0).getTopicId());
                }
            }
            StringUtils.ensureInitialized();
            // This check runs only after all fields and lists are built. A rejected notification
            // is returned as null and is skipped by parseNotification like a chat type.
            if (!notificationData.isSupportByo()) {
                return null;
            }
            return notificationData;
        } catch (JSONException e) {
        }
        return null;
    }
}
