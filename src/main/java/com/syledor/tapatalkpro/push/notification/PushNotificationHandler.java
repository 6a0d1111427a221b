/*
 * Turns one incoming push message for a forum or chat into an Android notification. start() reads
 * the forum id from the intent extras and resolves the forum: it uses the stored forum, falls back
 * to the first forum when the id is 0, or hands loading to ForumLoader when the id is set but not
 * stored. handlePush() then checks the per-forum push setting for the message type and cancels
 * stale notifications. It saves a PushNotification record and shows either a grouped summary or a
 * single notification. The intent, the saved record and notificationKey are shared fields: saving
 * sets the record and key, and the intent builders and posting calls read them, so those builders
 * depend on handlePush having run first.
 */
package com.syledor.tapatalkpro.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.PushNotificationDao;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.push.NotificationTool;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.BundleConfigReader;
import com.tapatalk.kontrolkalemicomforum.R;
import shared.util.text.builder.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the state of one push message for its whole handling: the intent it arrived with, its type
 * string, the resolved forum and its id, and the record saved for it. The unchecked suppression
 * covers the casts of DAO query results to ArrayList<PushNotification>.
 */
@SuppressWarnings("unchecked")
public class PushNotificationHandler {
    Context context;
    NotificationTool notificationTool;
    TapatalkForum forum;
    Intent intent;
    PushNotification pushNotification;
    String type;
    /**
     * Types that react to the user's own post or chat picture. When a new one arrives, the newest
     * stored one of these is cancelled before the new notification is shown.
     */
    ArrayList<String> postActionTypes = new ArrayList<>(Arrays.asList("like", "thank", "quote", "tag", "ttchat_like_PIC"));
    /**
     * Subscription types. These are cancelled individually and then shown as one summary once two
     * or more records of them are stored.
     */
    ArrayList<String> subscriptionTypes = new ArrayList<>(Arrays.asList("newtopic", "sub"));
    /**
     * Chat and message types. They all share the notification id derived from "message_keyid", so
     * a new one replaces the previous one.
     */
    ArrayList<String> chatTypes = new ArrayList<>(Arrays.asList("ttchat", "pm", "conv"));
    /**
     * Set while the record is saved. Its hashCode is used as the posted notification id and is
     * copied into the opened intents. It stays "" for types the saving switch does not handle.
     */
    String notificationKey = "";
    /**
     * Read from the "fid" extra. 0 means no forum was given. It is also the prefix of every
     * per-forum push setting key.
     */
    private int forumId;

    /**
     * Never reassigned in this class, so single notifications are always shown with a group count
     * of 1.
     */
    private int groupCount = 1;

    /**
     * The NotificationTool is created with the same type string, so its behaviour can depend on
     * the message type.
     */
    public PushNotificationHandler(Context context, String type, Intent intent) {
        this.context = context;
        this.intent = intent;
        notificationTool = new NotificationTool(this.context, type);
        this.type = type;
    }

    /**
     * Entry point. It is synchronized so that one handler instance does not resolve or post twice
     * at the same time. When the "fid" extra is absent, the reader's default value becomes the
     * forum id.
     */
    public synchronized void start() {
        StringUtils.checkThread();
        forumId = new BundleConfigReader(intent).getInt("fid", BundleConfigReader.defaultInt);
        resolveForum();
    }

    /**
     * Chooses between three paths. A stored forum goes straight to handlePush. A non-zero id that
     * is not stored is loaded through ForumLoader, and handlePush is not called from this method
     * on that path. An id of 0 falls back to the first forum.
     */
    private void resolveForum() {
        ForumManager forumManager = new ForumManager();
        forum = ForumRepository.loadForum(forumId);
        if (forum == null) {
            if (forumId != 0) {
                // The loader receives a ForumUserAdapter wrapping this handler. Whatever continues
                // the handling after loading happens there, not here.
                new ForumLoader(context).loadForum(forumIdString(), new ForumUserAdapter(this));
            } else {
                StringUtils.checkThread();
                // The id is replaced by the first forum's real id, so the settings keys and intent
                // extras below carry that forum instead of 0.
                forum = forumManager.getFirstForum(context);
                forumId = forum.getId();
                handlePush();
            }
        } else  {
            handlePush();
        }
    }

    /**
     * The key is the forum id followed by the suffix. For example, forum 42 with
     * "pushsetting_like" checks "42pushsetting_like".
     */
    private boolean push_settings_is_on(String key) {
        return ThemeSettings.isPushEnabled(context, forumId + key);
    }

    private String forumIdString() {
        return String.valueOf(forumId);
    }

    /**
     * Runs the whole pipeline in order: permission check, intent extras, cancelling older
     * notifications, saving the record, then grouping or single display. Later steps read the
     * pushNotification and notificationKey that the saving step sets.
     */
    final void handlePush() {
        boolean is_on = false;
        // With forumId 0, and for any type not listed in this switch, is_on stays false and the
        // method returns without showing anything.
        if (forumId != 0) {
            switch (type) {
                case "like":
                case "thank":
                case "ttchat_like_PIC":
                    // Likes, thanks and chat picture likes share one setting. Mentions use the key
                    // spelled "pushsetting_metion".
                    is_on = push_settings_is_on("pushsetting_like");
                    break;
                case "quote":
                    is_on = push_settings_is_on("pushsetting_quote");
                    break;
                case "tag":
                    is_on = push_settings_is_on("pushsetting_metion");
                    break;
                case "sub":
                    is_on = push_settings_is_on("pushsetting_subscribed");
                    break;
                case "newtopic":
                    is_on = push_settings_is_on("pushsetting_newtopic");
                    break;
                case "ttchat":
                    is_on = push_settings_is_on("pushsetting_pm");
                    if (is_on) {
                        // Chat pushes pass two extra checks after the general message setting is
                        // found to be on.
                        final BundleConfigReader bundleConfigReader = new BundleConfigReader(intent);
                        final String room_id = bundleConfigReader.getString("room_id", "");
                        // A true value under "<room_id>_noti_key" marks the room as muted. For
                        // example, room "7" reads "7_noti_key", and a missing key counts as not
                        // muted.
                        boolean room_is_not_mute = !PreferenceUtil.getPrefs(context).getBoolean("" + room_id + "_noti_key", false);
                        // The push is also dropped when the room id equals ChatManager's current
                        // room, so nothing is shown for the room already open.
                        is_on = room_is_not_mute && (!ChatManager.getCurrentRoomId().equals(room_id));
                    }
                    break;
                case "pm":
                case "conv":
                    is_on = push_settings_is_on("pushsetting_pm");
                    break;
            }
        }
        if (!is_on) return;
        // Only positive ids are copied, once as a string and once as an int, under two different
        // keys.
        if (forumId > 0 ) {
            intent.putExtra("forumId", forumIdString());
            intent.putExtra("tapatalk_forum_id", forumId);
        }
        // The forum object is put under two keys, "tapatalkforum" and "forum", so screens reading
        // either one find it.
        if (forum != null) {
            intent.putExtra("tapatalkforum", forum);
            intent.putExtra("forum", forum);
        }

        // Marks every intent that passes the setting check, whichever screen it later opens.
        intent.putExtra("isFromPush", true);
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PushNotificationDao pushNotificationDao = DaoManager.getPushNotificationDao();
        // Cancels older notifications before the new one is saved. The branch chosen depends on
        // which type list contains the type.
        if (postActionTypes.contains(type)) {
            // Cancel the latest post action notification and clear the stored ones
            ArrayList<PushNotification> pushNotifications = (ArrayList<PushNotification>) pushNotificationDao.queryByTypes(postActionTypes);
            if (!StringUtils.isEmpty(pushNotifications)) {
                // Element 0 of the query result is treated as the latest one. Only that one is
                // cancelled on screen.
                PushNotification latestNotification = pushNotifications.get(0);
                // The id is the hash of forum_chat_id + did + pid + type. This is the same
                // concatenation used for notificationKey when such a record is saved. For example,
                // 42, "100", "5", "like" gives "421005like".
                manager.cancel((latestNotification.getForum_chat_id() + latestNotification.getDid() + latestNotification.getPid() + latestNotification.getType()).hashCode());

                // remove other older post action notifications
                ArrayList<String> deleteNotificationTypes = new ArrayList<>();
                // Unlike the query above, this list leaves out ttchat_like_PIC, so stored chat
                // picture likes survive the delete.
                deleteNotificationTypes.add("like");
                deleteNotificationTypes.add("thank");
                deleteNotificationTypes.add("tag");
                deleteNotificationTypes.add("quote");
                // Bulk delete straight in the database. Entities already loaded into the DAO
                // session are not detached.
                pushNotificationDao.queryBuilder().where(PushNotificationDao.Properties.Type.in(deleteNotificationTypes))
                                .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        } else if (subscriptionTypes.contains(type)) {
            // Cancel all shown subscription and new topic notifications
            ArrayList<PushNotification> pushNotifications = (ArrayList<PushNotification>) pushNotificationDao.queryByTypes(subscriptionTypes);
            // Every stored subscription notification is cancelled on screen, but the records stay.
            // The summary step below therefore counts them together with the new one.
            for (int i=0; i<pushNotifications.size(); i++) {
                PushNotification pushNotification = pushNotifications.get(i);
                manager.cancel((pushNotification.getForum_chat_id() + pushNotification.getDid() + pushNotification.getPid() + pushNotification.getType()).hashCode());
            }
        } else if (chatTypes.contains(type)) {
            // All chat, pm and conv notifications share this one id, so a single cancel clears the
            // previous one.
            manager.cancel("message_keyid".hashCode());
        }

        // Save the notification in the database
        String pushContent = "";
        // Builds and stores the record for the new push and sets notificationKey. The fields used
        // depend on the type.
        switch (type) {
            case "like":
            case "thank":
            case "quote":
            case "tag":
                pushNotification = new PushNotification();
                pushNotification.setType(type);
                // Post actions key the record by the resolved forum's id rather than the raw "fid"
                // extra, so forum must be non-null here.
                pushNotification.setForum_chat_id("" + forum.getId());
                // The Date is built from the current time in milliseconds divided by 1000.
                pushNotification.setTimestamp(new Date(System.currentTimeMillis() / 1000));
                pushNotification.setDid(intent.getStringExtra("did"));
                pushNotification.setPid(intent.getStringExtra("pid"));
                pushNotification.setAuthor(intent.getStringExtra("author"));
                pushNotification.setUid(intent.getStringExtra("uid"));
                pushNotification.setAuthor_avatar(intent.getExtras().getString("author_avatar"));
                String tAction = "";
                if (forum != null) {
                    pushNotification.setRoom_name(forum.getName());
                }
                if ("like".equals(type)) {
                    tAction = context.getResources().getString(R.string.notificationme_likeyourpost);
                } else if ("thank".equals(type)) {
                    tAction = context.getResources().getString(R.string.notificationme_thankedyourpost);
                } else if ("quote".equals(type)) {
                    tAction = context.getString(R.string.notificationme_quotedyoupost);
                } else if ("tag".equals(type)) {
                    tAction = context.getString(R.string.notificationme_mentionedyou);
                }

                // The title is the author followed by the localized action text, for example "Ann"
                // plus the like text. The topic title from the "title" extra becomes the content.
                pushContent = intent.getStringExtra("author") + tAction;
                pushNotification.setTitle(pushContent);
                pushNotification.setContent(intent.getStringExtra("title"));
                DaoManager.getPushNotificationDao().saveNotification(pushNotification);

                // This key matches the formula used when cancelling at the start, so the next post
                // action can cancel this notification.
                notificationKey = pushNotification.getForum_chat_id()+pushNotification.getDid()+pushNotification.getPid()+pushNotification.getType();
                break;
            case "pm":
            case "conv":
                PushNotificationDao pnDao = DaoManager.getPushNotificationDao();
                pushNotification = new PushNotification();
                pushNotification.setType(type);
                // pm and conv records take forum_chat_id from the "fid" extra as a string, not
                // from the forum object.
                pushNotification.setForum_chat_id(intent.getExtras().getString("fid"));
                pushNotification.setTimestamp(new Date(System.currentTimeMillis() / 1000));
                pushNotification.setDid(intent.getStringExtra("did"));
                pushNotification.setPid(intent.getStringExtra("pid"));
                pushNotification.setAuthor(intent.getStringExtra("author"));
                pushNotification.setUid(intent.getStringExtra("uid"));
                // When no author avatar is sent, the forum icon is stored instead, so the
                // notification still has an image.
                if(!StringUtils.isEmpty(intent.getExtras().getString("author_avatar"))){
                    pushNotification.setAuthor_avatar(intent.getExtras().getString("author_avatar"));
                }else{
                    pushNotification.setAuthor_avatar(forum.getIconUrl());
                }
                pushNotification.setRoom_name(forum.getName());
                if ("pm".equals(type) || "conv".equals(type)) {
                    // An "invite" extra equal to "1" selects the invitation text. Any other value,
                    // or a missing one, selects the plain new-message text.
                    if ("1".equals(intent.getStringExtra("invite"))) {
                        pushContent = intent.getStringExtra("author") + context.getResources().getString(R.string.pm_notification_invite);
                    } else {
                        pushContent = intent.getStringExtra("author") + context.getResources().getString(R.string.pm_notification_no_name);
                    }
                    pushNotification.setTitle(pushContent);
                }
                pushNotification.setContent(intent.getStringExtra("content"));
                pnDao.saveNotification(pushNotification);
                // Stores the forum id followed by a comma, for example "42,", replacing any
                // earlier value. apply() writes asynchronously.
                PreferenceUtil.getPrefs(context).edit().putString(
                        PreferenceUtil.PUSH_FORUM_IDS, forumId + ",")
                        .apply();
                // A fixed key gives pm and conv one shared notification slot. It is the same id
                // cancelled for chat types above.
                notificationKey = "message_keyid";
                break;
            case "sub":
            case "newtopic":
                saveSubscriptionNotification();
                break;
            case "ttchat":
            case "ttchat_like_PIC":
                PushNotificationDao notificationDao = DaoManager.getPushNotificationDao();
                pushNotification = new PushNotification();
                pushNotification.setType(type);
                // Chat records are keyed by room id, and did holds the message id instead of a
                // topic id.
                pushNotification.setForum_chat_id(intent.getExtras()
                        .getString("room_id"));
                pushNotification.setTimestamp(new Date(System
                        .currentTimeMillis() / 1000));
                pushNotification.setDid(intent.getStringExtra("msg_id"));
                pushNotification.setUid(intent.getStringExtra("au_id"));
                pushNotification.setAuthor_avatar(intent.getExtras().getString("author_avatar"));
                pushNotification.setRoom_type(intent.getStringExtra("room_type"));
                pushNotification.setSub_type(intent.getStringExtra("sub_type"));
                pushNotification.setRoom_name(intent.getStringExtra("room_name"));
                pushNotification.setEvent(intent.getStringExtra("event"));
                pushNotification.setAlert(intent.getStringExtra("alert"));
                String message = "";
                String author = "";
                String content = "";
                String msg = intent.getExtras().getString("msg");
                if(!StringUtils.isEmpty(msg)){
                    // The text is split on the first ":" only. "Ann:hello" gives author "Ann" and
                    // content "hello". "Ann:see: here" gives content "see: here".
                    // Without a colon, author and content stay empty.
                    String[] texts = msg.split(":", 2);
                    if(texts.length>1){
                        author = texts[0];
                        content = texts[1];
                    }
                }
                pushNotification.setAuthor(author);
                // getInt returns 0 when "msg_type" is absent, which selects the non-photo text
                // below.
                int msgType = intent.getExtras().getInt("msg_type");
                intent.getExtras().getString("msg_time");
                if ("ttchat".equals(type)){
                    // One-to-one rooms and rooms without a name get author + no-name text. Other
                    // rooms get author + room text + room name. For example, "Ann" in room
                    // "General" yields "Ann", the room text, then "General".
                    if ("1to1".equals(intent.getStringExtra("room_type")) || StringUtils.isEmpty(pushNotification.getRoom_name())) {
                        message = context.getResources().getString(R.string.pm_notification_no_name);
                        message = StringHelper.newBuilder(author).append(message).toString();
                    } else {
                        message = StringHelper.concatBuilder(author, context.getResources().getString(R.string.pm_notification_1))
                                .append(intent.getStringExtra("room_name")).toString();
                    }
                    pushNotification.setTitle(message);
                    pushNotification.setContent(content);
                    notificationKey = "message_keyid";
                } else if ("ttchat_like_PIC".equals(type)) {
                    // msg_type 2 selects the photo-liked text. Every other value uses the
                    // post-liked text.
                    if (msgType == 2) {
                        message = context.getString(R.string.liked_photo);
                    } else {
                        message = context.getString(R.string.notificationme_likeyourpost);
                    }
                    message = StringHelper.concat(author, message);
                    // The title is only the author, and the content is the author joined with the
                    // action text.
                    pushNotification.setTitle(author);
                    pushNotification.setContent(message);
                    // A chat picture like gets its own key from room, message and type, so it does
                    // not share the "message_keyid" slot.
                    notificationKey = pushNotification.getForum_chat_id() + pushNotification.getDid() + pushNotification.getPid() + pushNotification.getType();
                }else if ("chat_mention".equals(type)) {
                    content = context.getString(R.string.notificationme_mentionedyou);
                    pushContent = intent.getStringExtra("author") + content;
                    pushNotification.setTitle(pushContent);
                    pushNotification.setContent(intent.getStringExtra("title"));
                    notificationKey = "message_keyid";
                }
                // One save covers both chat types once their title, content and key are set.
                notificationDao.saveNotification(pushNotification);

                break;
        }

        // group everything update
        List<String> hidedNotificationType = new ArrayList<String>();
        PushNotificationDao groupPushDao = DaoManager.getPushNotificationDao();
        int count = 1;
        if (subscriptionTypes.contains(type)) {
            ArrayList<PushNotification> subList = (ArrayList<PushNotification>) groupPushDao
                    .queryByTypes(subscriptionTypes);
            // The count includes the record just saved, since saving ran before this query.
            count = subList.size();
            if (count>1) {
                // With 3 stored records, the title is x_updates formatted with 3, and the single
                // body line is you_have_x_message_no_fname formatted with 3.
                String text = context.getString(R.string.x_updates,count);
                ArrayList<String> rList = new ArrayList<String>();
                String contentx = context.getString(R.string.you_have_x_message_no_fname, subList.size());
                rList.add(contentx);
                NotificationCompat.Builder groupbuilder = notificationTool.buildGroupNotification(text,
                        "Example Forum App", rList);
                // The same intent object is redirected to the sliding menu screen with page_type
                // 13, so tapping the summary opens that page instead of one topic.
                intent.setClass(context,
                        SlidingMenuActivity.class);
                intent.putExtra("forum", forum);
                intent.putExtra("page_type", 13);
                intent.putExtra("is_notification_push", true);
                // The id stored in the extras equals the id the summary is posted under below, so
                // the opened screen receives the id of the notification it came from.
                intent.putExtra("push_notification_id", notificationKey.hashCode());
                intent.putExtra("need_get_config", true);
                DebugLog.log("track_notification", "GroupEveryThing");
                // The request code comes from a fixed string, so every summary uses the same
                // request code. FLAG_UPDATE_CURRENT replaces the extras of any existing matching
                // PendingIntent with the current ones.
                groupbuilder.setContentIntent(PendingIntent.getActivity(context, StringHelper.hashOf(StringHelper.newBuilder("view_notification_action")), intent, PendingIntent.FLAG_UPDATE_CURRENT));
                // The summary is posted under the key of the newest subscription record. The
                // individual notifications were already cancelled in the first step.
                notificationTool.postNotification(notificationKey.hashCode(), groupbuilder.build());
            }
        }

        else if (type.equals("ttchat")) {
            // Only ttchat records are grouped here. pm and conv are grouped together in the next
            // branch.
            hidedNotificationType.add("ttchat");
            ArrayList<PushNotification> grouplist = (ArrayList<PushNotification>) groupPushDao.queryByTypes(hidedNotificationType);
            count = grouplist.size();
            if (count > 1) {
                showMessagesNotification(grouplist);
            }

        } else if (type.equals("pm") || type.equals("conv")) {
            hidedNotificationType.add("pm");
            hidedNotificationType.add("conv");
            // pm and conv are counted together, so one of each already gives a count of 2 and a
            // summary.
            ArrayList<PushNotification> grouplist = (ArrayList<PushNotification>) groupPushDao.queryByTypes(hidedNotificationType);
            count = grouplist.size();
            if (count > 1) {
                showMessagesNotification(grouplist);
            }
        }
        // Reached for all ungrouped types. It is also reached when a grouped query found at most
        // one record, for example when the first subscription push arrives.
        if (count <= 1) {
            final String avatar = pushNotification.getAuthor_avatar();
            final String title = pushNotification.getTitle();
            final String body = pushNotification.getContent();
            final String subtext = pushNotification.getRoom_name();
            final String attachment = pushNotification.getTopic_image();
            // The sender avatar is used when present, otherwise the forum icon.
            String avatarUrl = StringUtils.isEmpty(avatar) ? forum.getIconUrl() : avatar;
            // In this class only the subscription save sets a topic image, so only sub and
            // newtopic pushes with a "topic_image" extra get the image style. The image style is
            // not passed the intent or groupCount.
            if (StringUtils.isEmpty(attachment))
                notificationTool.showNotification(avatarUrl, title,
                        body, subtext, groupCount, new NotificationActionCallback(this), intent);
            else
                notificationTool.showImageNotification(avatarUrl, attachment, title,
                    body, subtext, new NotificationActionCallback(this));
        }
    }

    /**
     * Builds the sub or newtopic record and removes older ones with the same forum and title
     * before saving. It then blocks for one second. Its caller is handlePush, and only for "sub"
     * and "newtopic".
     */
    private synchronized void saveSubscriptionNotification() {
        PushNotificationDao pushNotificationDao = DaoManager.getPushNotificationDao();
        pushNotification = new PushNotification();
        pushNotification.setType(type);
        pushNotification.setForum_chat_id(intent.getExtras().getString("fid"));
        pushNotification.setTimestamp(new Date(System
                .currentTimeMillis() / 1000));

        // Both subscription types store the topic id in did, which feeds the notification key and
        // the topic intent.
        if ("newtopic".equals(type) || "sub".equalsIgnoreCase(type))
            pushNotification.setDid(intent.getStringExtra("did"));

        if ("chat_summary".equalsIgnoreCase(type)) {
            pushNotification.setType(type);
            pushNotification.setForum_chat_id(intent.getExtras()
                    .getString("room_id"));
            pushNotification.setTimestamp(new Date(System
                    .currentTimeMillis() / 1000));
            pushNotification.setUid(intent.getStringExtra("au_id"));
            pushNotification.setRoom_name(intent.getStringExtra("room_name"));
            pushNotification.setRoom_type(intent.getStringExtra("room_type"));
            pushNotification.setEvent(intent.getStringExtra("event"));

            pushNotification.setTitle(intent.getStringExtra("room_name"));
            pushNotification.setContent(intent.getStringExtra("msg"));
            pushNotification.setAuthor_avatar(intent.getExtras().getString("room_logo"));
        } else {
            pushNotification.setPid(intent.getStringExtra("pid"));
            pushNotification.setAuthor(intent.getStringExtra("author"));
            pushNotification.setUid(intent.getStringExtra("uid"));
            if (!StringUtils.isEmpty(intent.getExtras().getString("author_avatar"))) {
                pushNotification.setAuthor_avatar(intent.getExtras().getString("author_avatar"));
            } else {
                pushNotification.setAuthor_avatar(forum.getIconUrl());
            }

            pushNotification.setTitle(intent.getStringExtra("title"));
            // Content is written only when a "content" extra exists. Without "sfname" it reads
            // "Ann: text". With "sfname" "Tips" it reads "Ann: text - Tips".
            if (!StringUtils.isEmpty(intent.getStringExtra("content"))) {
                String fname = intent.getStringExtra("sfname");
                if (StringUtils.isEmpty(fname)) {
                    pushNotification.setContent(intent.getStringExtra("author")
                            + ": " + intent.getStringExtra("content"));
                } else {
                    pushNotification.setContent(intent.getStringExtra("author")
                            + ": " + intent.getStringExtra("content") + " - "
                            + fname);
                }
            }
            pushNotification.setSubfid(intent.getExtras().getString("subfid"));
            pushNotification.setTopic_image(intent.getStringExtra("topic_image"));
            String fname = intent.getStringExtra("sfname");
            // With a subforum name, the room line reads "<forum name> - <subforum>", otherwise
            // just the forum name.
            if (!StringUtils.isEmpty(fname)
                    && ("sub".equals(type) || "newtopic".equals(type))) {
                pushNotification.setRoom_name(forum.getName() + " - " + fname);
            } else {
                pushNotification.setRoom_name(forum.getName());
            }
        }
        // Same key formula as post actions, so each topic and post gets its own id.
        notificationKey = pushNotification.getForum_chat_id()+pushNotification.getDid()+pushNotification.getPid()+pushNotification.getType();

        // Earlier subscription records with the same forum_chat_id and title are deleted first.
        // This keeps one record per topic title, so the summary count counts distinct titles, not
        // repeated pushes.
        ArrayList<PushNotification> sList = (ArrayList<PushNotification>) pushNotificationDao
                .queryByTypeForumChatAndTitle(subscriptionTypes, pushNotification.getForum_chat_id(), pushNotification.getTitle());
        if (!StringUtils.isEmpty(sList)) {
            for (PushNotification temp : sList) {
                pushNotificationDao.delete(temp);
            }
        }
        // Saves the record. The sleep that follows keeps the calling thread, and this synchronized
        // method, busy for one second. An interrupt during the sleep is ignored.
        pushNotificationDao.saveNotification(pushNotification);

        //Sleep the thread for 1 sec
        try { Thread.sleep(1000); }
        catch (Exception ignored) { }
    }

    /**
     * Builds a summary for stacked messages. The title shows the total, and the body names up to
     * two distinct authors. For example, authors Ann, Bob, Ann, Cy give "Ann, Bob" followed by the
     * and_more text, and the loop stops at the third distinct name. Empty author names are
     * skipped.
     */
    private void showMessagesNotification(ArrayList<PushNotification> pNotifications) {
        int total = pNotifications.size();
        String title =  context.getString(R.string.x_new_messages, total);
        String body = "";
        ArrayList<String> authors = new ArrayList<>();
        StringBuilder tmp = new StringBuilder();

        int count = 0;
        for (PushNotification item : pNotifications) {
            String thisAuthor = item.getAuthor();
            if (!StringUtils.isEmpty(thisAuthor) && !authors.contains(thisAuthor)) {
                authors.add(thisAuthor);
                count += 1;
                // Cases match by value, so the position of default does not matter. count never
                // passes 3 because of the break below.
                switch (count) {
                    default:
                        break; // SKIP
                    case 1:
                        tmp.append(thisAuthor);
                        break;
                    case 2:
                        tmp.append(", ").append(thisAuthor);
                        break;
                    case 3:
                        tmp.append(context.getString(R.string.and_more));
                        break;
                }
                if (count >= 3) break;
            }
        }
        // count is 0 when no record had an author, and then the body strings without a name are
        // used.
        if (count == 0) {
            body = total <= 1
                    ? context.getString(R.string.you_have_1_message_no_fname, total)
                    : context.getString(R.string.you_have_x_message_no_fname, total);
        } else {
            body = total <= 1
                    ? context.getString(R.string.you_have_1_message, total) + tmp.toString()
                    : context.getString(R.string.you_have_x_message, total) + tmp.toString();
        }
        String subtext = "";
        // No avatar is passed, and the total is used as the group count. Posting happens in the
        // callback once the builder is ready.
        notificationTool.showNotification(null, title, body, subtext, total,
                new NotificationTool.NotificationCallback() {

                    @Override
                    public void onBuilt(NotificationCompat.Builder builder) {
                        // A null builder means nothing is posted.
                        if (builder == null) return;
                        PendingIntent pIntent;
                        // Chat summaries open the chat room. pm and conv summaries reuse the
                        // shared intent for the sliding menu screen.
                        if ("ttchat".equals(type))
                            pIntent = buildChatIntent();
                        else {
                            intent.setClass(context,
                                    SlidingMenuActivity.class);
                            intent.putExtra("forum", forum);
                            intent.putExtra("push_notification_id", notificationKey.hashCode());
                            // setFlags replaces any flags already on the intent with
                            // FLAG_ACTIVITY_CLEAR_TASK alone.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("need_get_config", true);
                            // pm and conv are marked with is_pm_push. Any other type that reaches
                            // here is marked with is_notification_push.
                            boolean isPushType = !"pm".equals(type)
                                    && !"conv".equals(type);
                            if (isPushType) intent.putExtra("is_notification_push", true);
                            else intent.putExtra("is_pm_push", true);
                            DebugLog.log("track_notification", "multiInbox");
                            // The fixed request code plus FLAG_UPDATE_CURRENT means each inbox
                            // summary reuses one PendingIntent, with its extras replaced by this
                            // intent's.
                            pIntent = PendingIntent.getActivity(context, StringHelper.hashOf(StringHelper.newBuilder("view_inbox_action")), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        builder.setContentIntent(pIntent);

                        Notification notification = builder.build();
                        // For ttchat, pm and conv the key is "message_keyid", so the summary takes
                        // the same slot that was cancelled at the start.
                        notificationTool.postNotification(notificationKey.hashCode(), notification);
                    }
                }, intent);
    }

    // Builds the intent that opens the content of the push
    PendingIntent buildContentIntent() {
        // Points the shared intent at the screen for the push type and wraps it in a
        // PendingIntent. It reads pushNotification and forum, so it must run after handlePush has
        // saved the record. Types with no case return null.
        switch (type) {
            case "newtopic": {
                String did = intent.getStringExtra("did");
                String pid = intent.getStringExtra("pid");
                String uid = intent.getExtras().getString("uid");
                Topic topic = StringHelper.createTopic(true, did);
                // A missing "pid" leaves the topic without a post id, and getPost is not set
                // below.
                if (pid != null) {
                    topic.setPostId(pid);
                }
                intent.setClass(context, ThreadActivity.class);
                intent.putExtra("notificationtab", 1);
                intent.putExtra("pushnotification", pushNotification);
                intent.putExtra("topic", topic);
                intent.putExtra("post_id", pid);
                intent.putExtra("viewsubscribe", true);
                intent.putExtra("intent_from", 3);
                intent.putExtra("intent_backto", 16);
                intent.putExtra("origin", StringUtils.buildOrigin(true, "push"));
                // An analytics type already supplied by NotificationTool wins. Otherwise guests
                // (empty uid) get "Push_GuestNewtopic" and members get "Push_SubscribedSF".
                String amplitudeType = NotificationTool.getAmplitudeType(intent);
                if (StringUtils.isEmpty(amplitudeType)) {
                    amplitudeType = StringUtils.isEmpty(uid) ? "Push_GuestNewtopic" : "Push_SubscribedSF";
                }
                intent.putExtra("amplitudeType", amplitudeType);
                if (pid != null) {
                    intent.putExtra("post_id", pid);
                    intent.putExtra("getPost", true);
                }
                intent.putExtra("need_get_config", true);
                StringBuilder action = StringHelper.newBuilder("viewsubscribe");
                StringHelper.applyNotificationAction(forum, new StringBuilder(), did, action, intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                DebugLog.log("track_notification", "subforum");
                // The request code hashes "viewsubscribe" + did, so different topics get different
                // PendingIntents. With flags 0, an existing matching PendingIntent is returned
                // with its old extras unchanged.
                return PendingIntent.getActivity(context,
                        StringHelper.hashOf(StringHelper.concatBuilder("viewsubscribe", did)), intent, 0);
            }
            case "sub": {
                String did = intent.getStringExtra("did");
                String pid = intent.getStringExtra("pid");
                Topic topic = StringHelper.createTopic(true, did);
                if (pid != null) {
                    topic.setPostId(pid);
                }
                intent.setClass(context, ThreadActivity.class);
                intent.putExtra("notificationtab", 1);
                intent.putExtra("pushnotification", pushNotification);
                intent.putExtra("topic", topic);
                intent.putExtra("post_id", pid);
                intent.putExtra("viewsubscribe", true);
                intent.putExtra("origin", StringUtils.buildOrigin(true, "push"));
                String amplitudeType = NotificationTool.getAmplitudeType(intent);
                if (!StringUtils.isEmpty(amplitudeType)) {
                    intent.putExtra("amplitudeType", amplitudeType);
                } else {
                    intent.putExtra("amplitudeType", "Push_Sub");
                }
                // Only the sub case sets openMode "2". It otherwise matches newtopic except for
                // the analytics default and the absence of the guest check.
                intent.putExtra("openMode", "2");
                intent.putExtra("intent_from", 3);
                intent.putExtra("intent_backto", 16);
                if (pid != null) {
                    intent.putExtra("post_id", pid);
                    intent.putExtra("getPost", true);
                }
                intent.putExtra("origin", StringUtils.buildOrigin(true, "push"));
                intent.putExtra("need_get_config", true);
                StringBuilder action = StringHelper.newBuilder("viewsubscribe");
                StringHelper.applyNotificationAction(forum, new StringBuilder(), did, action, intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                DebugLog.log("track_notification", "subsTopic");
                return PendingIntent.getActivity(context,
                        StringHelper.hashOf(StringHelper.concatBuilder("viewsubscribe", did)), intent, 0);
            }
            case "pm": {
                intent.setClass(context, PMContentActivity.class);
                String author = intent.getExtras().getString("author");
                String title = intent.getExtras().getString("title");
                String did = intent.getExtras().getString("did");
                String uid = intent.getExtras().getString("uid");
                intent.putExtra("pushnotification", pushNotification);
                // Builds an inbox message from the push extras, with state 0. did becomes the
                // message id and uid the sender id.
                PrivateMessage privateMessage = new PrivateMessage();
                privateMessage.setMsgid(did);
                privateMessage.setMsgState(0);
                privateMessage.setInbox(true);
                privateMessage.setMsgFrom(author);
                privateMessage.setMsgFromId(uid);
                privateMessage.setMsgSubject(title);
                intent.putExtra("pm", privateMessage);
                intent.putExtra("viewpm", true);
                intent.putExtra("need_get_config", true);
                intent.putExtra("intent_from", 3);
                intent.putExtra("intent_backto", 5);
                String amplitudeType = NotificationTool.getAmplitudeType(intent);
                if (!StringUtils.isEmpty(amplitudeType)) {
                    intent.putExtra("amplitudeType", amplitudeType);
                } else {
                    intent.putExtra("amplitudeType", "Push_PrivateMessage");
                }
                String msg = context.getString(R.string.pm_notification_1);
                intent.putExtra("msg", msg);
                // The action appends the hash of forum id + user name + did. This makes intents
                // for different messages differ by action, not only by extras.
                intent.setAction(StringHelper.newBuilder("viewprivatemessage")
                        .append((forum.getId() + forum.getUserName() + did).hashCode()).toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                DebugLog.log("track_notification", "pm");
                // The request code hashes "viewprivatemessage" + did, giving one PendingIntent per
                // message.
                return PendingIntent.getActivity(context,
                        StringHelper.hashOf(StringHelper.concatBuilder("viewprivatemessage", did)), intent, 0);
            }
            case "conv": {
                intent.setClass(context, TkConversationActivity.class);
                String did = intent.getStringExtra("did");
                Conversation conversation = new Conversation();
                conversation.setConv_id(did);
                // The conversation screen receives its data in a HashMap under "hashmap" rather
                // than as separate extras, and need_get_config goes inside that map.
                HashMap<String, Object> map = new HashMap<>();
                map.put("conversation", conversation);
                map.put("conv_id", conversation.getConv_id());
                Boolean fromPush = true;
                map.put("isFromPush", fromPush);
                map.put("need_get_config", fromPush);
                intent.putExtra("hashmap", map);
                intent.putExtra("pushnotification", pushNotification);
                intent.putExtra("intent_from", 3);
                intent.putExtra("intent_backto", 5);
                String amplitudeType = NotificationTool.getAmplitudeType(intent);
                if (!StringUtils.isEmpty(amplitudeType)) {
                    intent.putExtra("amplitudeType", amplitudeType);
                } else {
                    intent.putExtra("amplitudeType", "Push_Conv");
                }
                StringBuilder action = StringHelper.newBuilder("viewconv");
                StringHelper.applyNotificationAction(forum, new StringBuilder(), did, action, intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                DebugLog.log("track_notification", "conv");
                return PendingIntent.getActivity(context,
                        StringHelper.hashOf(StringHelper.concatBuilder("viewconv", did)), intent, 0);
            }
            case "ttchat":
            case "ttchat_like_PIC":
                // Both chat types open the room through the shared chat intent builder.
                return buildChatIntent();
            case "tag": {
                String did = intent.getStringExtra("did");
                String pid = intent.getStringExtra("pid");
                Topic topic = StringHelper.createTopic(true, did);
                if (pid != null) {
                    topic.setPostId(pid);
                }
                intent.setClass(context, ThreadActivity.class);
                // notificationtab is 0 for tag, quote and like, and 1 for sub and newtopic.
                intent.putExtra("notificationtab", 0);
                intent.putExtra("pushnotification", pushNotification);
                intent.putExtra("topic", topic);
                intent.putExtra("post_id", pid);
                intent.putExtra("viewsubscribe", true);
                intent.putExtra("origin", StringUtils.buildOrigin(true, "push"));
                intent.putExtra("intent_from", 3);
                intent.putExtra("intent_backto", 16);
                String amplitudeType = NotificationTool.getAmplitudeType(intent);
                if (!StringUtils.isEmpty(amplitudeType)) {
                    intent.putExtra("amplitudeType", amplitudeType);
                } else {
                    intent.putExtra("amplitudeType", "Push_Tag");
                }
                if (pid != null) {
                    intent.putExtra("post_id", pid);
                    intent.putExtra("getPost", true);
                }
                intent.putExtra("need_get_config", true);
                // Tag pushes use the "tagquote" action and request code prefix, while quote pushes
                // use "viewquote".
                StringBuilder action = StringHelper.newBuilder("tagquote");
                StringHelper.applyNotificationAction(forum, new StringBuilder(), did, action, intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                DebugLog.log("track_notification", "tag");
                return PendingIntent.getActivity(context,
                        StringHelper.hashOf(StringHelper.concatBuilder("tagquote", did)), intent, 0);
            }
            case "quote": {
                String did = intent.getStringExtra("did");
                String pid = intent.getStringExtra("pid");
                Topic topic = StringHelper.createTopic(true, did);
                if (pid != null) {
                    topic.setPostId(pid);
                }
                intent.setClass(context, ThreadActivity.class);
                intent.putExtra("notificationtab", 0);
                intent.putExtra("topic", topic);
                intent.putExtra("post_id", pid);
                intent.putExtra("pushnotification", pushNotification);
                // Quotes always request the post, even when pid is null, unlike tag and the
                // subscription types.
                intent.putExtra("viewQuote", true);
                intent.putExtra("getPost", true);
                intent.putExtra("need_get_config", true);
                intent.putExtra("origin", StringUtils.buildOrigin(true, "push"));
                intent.putExtra("intent_from", 3);
                intent.putExtra("intent_backto", 16);
                String amplitudeType = NotificationTool.getAmplitudeType(intent);
                if (!StringUtils.isEmpty(amplitudeType)) {
                    intent.putExtra("amplitudeType", amplitudeType);
                } else {
                    intent.putExtra("amplitudeType", "Push_Quote");
                }
                StringBuilder action = StringHelper.newBuilder("viewquote");
                StringHelper.applyNotificationAction(forum, new StringBuilder(), did, action, intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                DebugLog.log("track_notification", "quote");
                return PendingIntent.getActivity(context,
                        StringHelper.hashOf(StringHelper.concatBuilder("viewquote", did)), intent, 0);
            }
            case "like":
            case "thank": {
                String did = intent.getStringExtra("did");
                String pid = intent.getStringExtra("pid");
                Topic topic = StringHelper.createTopic(true, did);
                if (pid != null) {
                    topic.setPostId(pid);
                }
                intent.setClass(context, ThreadActivity.class);
                intent.putExtra("notificationtab", 0);
                intent.putExtra("topic", topic);
                intent.putExtra("post_id", pid);
                intent.putExtra("pushnotification", pushNotification);
                // Likes and thanks share this case and are told apart only by the stored record's
                // type.
                intent.putExtra("viewlike", true);
                intent.putExtra("need_get_config", true);
                intent.putExtra("getPost", true);
                intent.putExtra("origin", StringUtils.buildOrigin(true, "push"));
                intent.putExtra("intent_from", 3);
                intent.putExtra("intent_backto", 16);
                String amplitudeType = NotificationTool.getAmplitudeType(intent);
                if (!StringUtils.isEmpty(amplitudeType)) {
                    intent.putExtra("amplitudeType", amplitudeType);
                } else {
                    intent.putExtra("amplitudeType", "Push_ViewLike");
                }
                StringBuilder action = StringHelper.newBuilder("viewlike");
                StringHelper.applyNotificationAction(forum, new StringBuilder(), did, action, intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                DebugLog.log("track_notification", "like");
                return PendingIntent.getActivity(context,
                        StringHelper.hashOf(StringHelper.concatBuilder("viewlike", did)), intent, 0);
            }
            default:
                // Any other type, including chat types not listed above, yields null.
                return null;
        }
    }

    /**
     * Creates a fresh intent for the chat room screen instead of reusing the shared one. Before
     * that, it fetches or creates the local thread for "room_id", marks it as in the room and
     * saves it.
     */
    final PendingIntent buildChatIntent() {
        BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, intent.getExtras().getString("room_id"));
        thread.setInRoom(true);
        DaoCore.updateEntity(thread);

        Intent chatIntent = new Intent();
        chatIntent.setClass(context, ChatRoomChatActivity.class);
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The chat screen receives the hash of the current key, which is "message_keyid" for
        // ttchat.
        chatIntent.putExtra("push_id", notificationKey.hashCode());
        chatIntent.putExtra("isFromPush", true);
        chatIntent.putExtra("bthread", thread);
        chatIntent.putExtra("pushnotification", pushNotification);
        chatIntent.putExtra("intent_from", 3);
        chatIntent.putExtra("intent_backto", 16);

        // for jump to message in the chat
        if (intent.hasExtra("sub_type")) {
            // For a chat_like sub type, the message id is added so the room can jump to the liked
            // message. The sub type check ignores case.
            if ("chat_like".equalsIgnoreCase(intent.getStringExtra("sub_type"))) {
                chatIntent.putExtra("chatMsgId", intent.getStringExtra("msg_id")); //for chat like
            }
        }
        DebugLog.log("track_notification", "chat");
        // The request code mixes in the current time, so each call produces its own PendingIntent
        // instead of reusing an earlier one with stale extras.
        return PendingIntent.getActivity(context, (notificationKey + System.currentTimeMillis()).hashCode(),
                chatIntent, 0);
    }

}
