/*
 * Every public method ends in postEvent(EventMessage), which hands the message to the default
 * EventBus. The private post helpers build a message from an event name and at most one parameter;
 * the methods with several parameters fill getParams themselves. Many public methods are aliases
 * that post the same name under the same key, so a subscriber cannot tell them apart. Subscribers
 * read parameters back under the string keys used here, so a key or name changed here must be
 * changed where it is read. postForumAdded is the only method that writes to storage before
 * posting.
 */
package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Tells the open screens what changed, by posting an {@link EventMessage} on the default EventBus;
 * each subscriber's onEvent(EventMessage) picks the event names it cares about.
 */
public class ForumUtils {

    /**
     * Each event name below is this prefix joined to its own suffix; the suffix need not match the
     * field name, e.g. UPDATE_TABS ends in "update_forum_tabs".
     */
    private static final String PREFIX = "com.tapatalk.kontrolkalemicomforum|";

    public static final String UPDATE_FORUM_LIST = PREFIX + "update_forum_list";
    public static final String UPDATE_FORUM_LOGIN_STATUS = PREFIX + "update_forum_login_status";
    public static final String DEL_OR_LOGOUT_FORUM = PREFIX + "del_or_logout_forum";
    public static final String UPDATE_FOLLOW_USER = PREFIX + "update_follow_user";
    public static final String UPDATE_USER_PROFILE = PREFIX + "update_user_profile";
    public static final String UPDATE_NOTIFICATION_DATA = PREFIX + "update_notificationdata";
    public static final String MARK_NOTIFICATION_ALL_READ = PREFIX + "mark_notification_allread";
    public static final String UPDATE_NOTIFICATION_BADGE = PREFIX + "update_notification_badge";
    public static final String SUBSCRIBE_TOPIC = PREFIX + "subscribe_topic";
    public static final String GET_CATEGORY_SUBFORUM = PREFIX + "get_category_subforum";
    public static final String UPDATE_SUBFORUM = PREFIX + "update_subforum";
    public static final String DELETE_CHATROOM = PREFIX + "delete_chatroom";
    public static final String REFRESH_CHATROOM = PREFIX + "refresh_chatroom";
    public static final String NEW_CHAT_MESSAGE = PREFIX + "new_chat_message";
    public static final String LOAD_USER_LAST_MESSAGE = PREFIX + "load_user_last_message";
    public static final String UPDATE_MESSAGE_LIST = PREFIX + "update_message_list";
    public static final String UPDATE_TABS = PREFIX + "update_forum_tabs";
    public static final String UPDATE_WELCOME_MESSAGE = PREFIX + "update_welcome_message";
    public static final String UPDATE_EMAIL = PREFIX + "update_email";
    public static final String RECOMMENDATIONS_SETTING = PREFIX + "recommendations_setting";

    /** Posts the message to every registered subscriber. */
    public static void postEvent(EventMessage message) {
        // EventBus delivers to the subscribers registered at the time of posting, on the posting
        // thread unless a subscription asks for another thread mode.
        EventBus.getDefault().post(message);
    }

    public static void sendEventMessage(EventMessage message) {
        postEvent(message);
    }

    private static void post(String name) {
        postEvent(new EventMessage(name));
    }

    /**
     * The params map is filled before posting, since a subscriber on the posting thread reads it
     * during the post call.
     */
    private static void post(String name, String key, Object value) {
        EventMessage message = new EventMessage(name);
        message.getParams().put(key, value);
        postEvent(message);
    }

    // ---- forums

    /** A forum was saved or removed: the forum list reloads. */
    public static void postEvent(TapatalkForum forum) {
        // The forum goes under "tapatalkforum" and the list overload below uses "forums", so an
        // UPDATE_FORUM_LIST handler can tell which was sent by the key present; the no-parameter
        // form has neither.
        post(UPDATE_FORUM_LIST, "tapatalkforum", forum);
    }

    /** The forum list changed (the list, when given, is the new one). */
    public static void postEvent(ArrayList<?> forums) {
        post(UPDATE_FORUM_LIST, "forums", forums);
    }

    /**
     * postForumListUpdate and refreshForums post exactly what postEvent(ArrayList) posts.
     */
    public static void postForumListUpdate(ArrayList<?> forums) {
        postEvent(forums);
    }

    public static void refreshForums(ArrayList<?> forums) {
        postEvent(forums);
    }

    /**
     * refresh, refreshForumList(), refreshForumCache() and enterMainPage all post
     * UPDATE_FORUM_LIST with empty params.
     */
    public static void refresh() {
        post(UPDATE_FORUM_LIST);
    }

    public static void refreshForumList() {
        post(UPDATE_FORUM_LIST);
    }

    /**
     * The id is boxed as an Integer under "forumid", while markForumChanged puts a String under
     * the same key, so a handler cannot rely on one type.
     */
    public static void refreshForumList(int forumId) {
        post(UPDATE_FORUM_LIST, "forumid", forumId);
    }

    public static void refreshForumCache() {
        post(UPDATE_FORUM_LIST);
    }

    public static void refreshForumCache(int forumId) {
        refreshForumList(forumId);
    }

    /**
     * refreshForum, updateForumCache, cacheForum and onForumFollowed post the same event as
     * postEvent(TapatalkForum).
     */
    public static void refreshForum(TapatalkForum forum) {
        postEvent(forum);
    }

    public static void updateForumCache(TapatalkForum forum) {
        postEvent(forum);
    }

    public static void cacheForum(TapatalkForum forum) {
        postEvent(forum);
    }

    /** A forum the user made: its stored row joins the followed forums, and the list reloads. */
    public static void postForumAdded(TapatalkForum forum) {
        // The event goes out only after insertOrReplace returns, so a list reload it triggers
        // reads the row already written; insertOrReplace also makes adding the same forum again
        // overwrite its row instead of failing.
        forum.setFavorite(true);
        DaoManager.getTkForumDao().insertOrReplace(forum.getTkForum());
        postEvent(forum);
    }

    public static void onForumFollowed(TapatalkForum forum) {
        postEvent(forum);
    }

    public static void markForumChanged(String forumId, boolean changed) {
        post(UPDATE_FORUM_LIST, "forumid", forumId);
    }

    public static void addToRecent(int forumId) {
        refreshForumList(forumId);
    }

    /**
     * clearForumCache sends the id as a String and notifyForumRemoved as an int, both under
     * "forumid" of DEL_OR_LOGOUT_FORUM.
     */
    public static void clearForumCache(String forumId) {
        post(DEL_OR_LOGOUT_FORUM, "forumid", forumId);
    }

    public static void notifyForumRemoved(int forumId) {
        post(DEL_OR_LOGOUT_FORUM, "forumid", forumId);
    }

    /** Login to a forum changed: forum screens reload their state. */
    public static void notifyForumLogin(int forumId) {
        post(UPDATE_FORUM_LOGIN_STATUS, "forumid", forumId);
    }

    /**
     * onLoginSuccess and markModeratorLogin post the same event as notifyForumLogin.
     */
    public static void onLoginSuccess(int forumId) {
        notifyForumLogin(forumId);
    }

    public static void markModeratorLogin(int forumId) {
        notifyForumLogin(forumId);
    }

    public static void refreshForumData() {
        // Unlike notifyForumLogin, this login-status event has no "forumid" param.
        post(UPDATE_FORUM_LOGIN_STATUS);
    }

    public static void enterMainPage() {
        post(UPDATE_FORUM_LIST);
    }

    public static void postFeedRefresh() {
        // postFeedRefresh and onFeedListShrunk both post RECOMMENDATIONS_SETTING with no params.
        post(RECOMMENDATIONS_SETTING);
    }

    public static void onFeedListShrunk() {
        post(RECOMMENDATIONS_SETTING);
    }

    public static void notifyTabsChanged() {
        post(UPDATE_TABS);
    }

    /**
     * The int id goes under "forumid" and the text under "param_forum_update_content".
     */
    public static void postWelcomeMessageUpdate(int forumId, String content) {
        EventMessage message = new EventMessage(UPDATE_WELCOME_MESSAGE);
        message.getParams().put("forumid", forumId);
        message.getParams().put("param_forum_update_content", content);
        postEvent(message);
    }

    // ---- subforums

    /** The subforum list of a forum is ready. */
    public static void sendSubforumList(ArrayList<Subforum> subforums, String forumId, boolean fromCache) {
        // The id goes as a String under "tapatalk_forumid", not the "forumid" key other events
        // use; "is_from_cache" carries the caller's fromCache flag unchanged.
        EventMessage message = new EventMessage(GET_CATEGORY_SUBFORUM);
        message.getParams().put("tapatalk_forumid", forumId);
        message.getParams().put("is_from_cache", fromCache);
        message.getParams().put("subforums", subforums);
        postEvent(message);
    }

    public static void saveSubforums(ArrayList<Subforum> subforums, String forumId, boolean fromCache) {
        sendSubforumList(subforums, forumId, fromCache);
    }

    public static void saveSubforums(TapatalkForum forum, ArrayList<Subforum> subforums) {
        // The int id becomes its decimal String, e.g. 42 gives "42", so the event has the same
        // keys as sendSubforumList; fromCache is false on this path.
        sendSubforumList(subforums, String.valueOf(forum.getId()), false);
    }

    public static void postSubforumSearchResult(TapatalkForum forum, ArrayList<Subforum> subforums) {
        saveSubforums(forum, subforums);
    }

    /** A subforum was subscribed (0), unsubscribed (1) or muted (2). */
    public static void trackSubforumAction(String forumId, String subforumId, int action) {
        // action is passed on as given; nothing here checks that it is one of the three codes
        // above.
        EventMessage message = new EventMessage(UPDATE_SUBFORUM);
        message.getParams().put("forumid", forumId);
        message.getParams().put("subforumid", subforumId);
        message.getParams().put("action", action);
        postEvent(message);
    }

    // ---- topics

    /** A moderation action on a topic. */
    public static void logAction(String action, String topicId) {
        // The event name is the caller's action string itself, not one of the constants above, so
        // subscribers match moderation actions by the names callers pass.
        post(action, "topicid", topicId);
    }

    public static void notifyUpdate(String action, String topicId) {
        logAction(action, topicId);
    }

    /**
     * refreshSubscribedTopics and refreshUnsubscribedTopics post the same SUBSCRIBE_TOPIC event
     * with no params, so a subscriber cannot tell which happened.
     */
    public static void refreshSubscribedTopics() {
        post(SUBSCRIBE_TOPIC);
    }

    public static void refreshUnsubscribedTopics() {
        post(SUBSCRIBE_TOPIC);
    }

    /** Every notification was marked read. */
    public static void resetUnreadCounts() {
        post(MARK_NOTIFICATION_ALL_READ);
    }

    // ---- users and notifications

    public static void notifyFollowCountChanged() {
        // notifyFollowCountChanged, logFollowAction and onUserUnfollowed all post
        // UPDATE_FOLLOW_USER with no params.
        post(UPDATE_FOLLOW_USER);
    }

    public static void logFollowAction() {
        post(UPDATE_FOLLOW_USER);
    }

    public static void onUserUnfollowed() {
        post(UPDATE_FOLLOW_USER);
    }

    public static void notifyProfileUpdate() {
        post(UPDATE_USER_PROFILE);
    }

    public static void markConfirmEmailSent() {
        post(UPDATE_EMAIL);
    }

    public static void updateNotificationData(NotificationData data) {
        // handleNotificationRead posts this same event.
        post(UPDATE_NOTIFICATION_DATA, "notification_data", data);
    }

    public static void handleNotificationRead(NotificationData data) {
        updateNotificationData(data);
    }

    /** The stored notification badge number changed; the screen showing the badge redraws it. */
    public static void refreshBadge() {
        post(UPDATE_NOTIFICATION_BADGE);
    }

    // ---- chat

    /** Chat rooms were removed or left. */
    public static void removeChatThreads(String[] threadIds) {
        // The whole array is one value under "threadid", so a single event covers several rooms;
        // clearThreads, removeEntities and onRoomsRemoved all delegate here.
        post(DELETE_CHATROOM, "threadid", threadIds);
    }

    public static void clearThreads(String[] threadIds) {
        removeChatThreads(threadIds);
    }

    public static void removeEntities(String[] threadIds) {
        removeChatThreads(threadIds);
    }

    public static void onRoomsRemoved(String[] roomIds) {
        removeChatThreads(roomIds);
    }

    public static void notifyChatRoomUpdated() {
        post(REFRESH_CHATROOM);
    }

    /** A new chat message (a BMessage) in a room. */
    public static void notifyMessage(String threadId, Object message) {
        EventMessage event = new EventMessage(NEW_CHAT_MESSAGE);
        // notifyMessage and updateLastMessage use the same "roomid" and "bmessage" keys and differ
        // only in event name; the message is typed Object, so its type is not checked here.
        event.getParams().put("roomid", threadId);
        event.getParams().put("bmessage", message);
        postEvent(event);
    }

    public static void updateLastMessage(String roomId, Object message) {
        EventMessage event = new EventMessage(LOAD_USER_LAST_MESSAGE);
        event.getParams().put("roomid", roomId);
        event.getParams().put("bmessage", message);
        postEvent(event);
    }

    /** A private message was marked read (2) or unread (1). */
    public static void updateMessageState(Object message, int updateType) {
        EventMessage event = new EventMessage(UPDATE_MESSAGE_LIST);
        // updateType is passed on as given; 1 and 2 are the values described above, and nothing
        // here rejects others.
        event.getParams().put("message_list_update_type", updateType);
        event.getParams().put("message", message);
        postEvent(event);
    }
}
