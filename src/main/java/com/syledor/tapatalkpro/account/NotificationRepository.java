/*
 * Talks to the notification service for one forum id. searchNotifications fetches and parses
 * notifications. initiateForum fetches per-forum start-up data: unread count, chat room and forum
 * flags. markForumNotificationsRead sends a read marker and ignores the reply. Every request
 * carries the base parameters plus the session's au_id and token. Results go through whichever
 * callback interface was passed to the constructor, and each constructor sets at most one of them.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumInitiateData;
import com.syledor.tapatalkpro.bean.Notification;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.parser.NotificationParser;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chat.plugin.ChatUserStatus;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import androidx.core.app.AppHelpers;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationRepository {
    private Context context;

    /**
     * Set only by the matching constructor; initiateForum calls it without a null check, so the
     * repository must be built with an InitiateCallback before initiateForum is used.
     */
    private InitiateCallback initiateCallback;
    /**
     * May be null; searchNotifications checks before calling it.
     */
    private NotificationCallback notificationCallback;

    public NotificationRepository(Context context) {
        this.context = context;
    }

    public NotificationRepository(Context context, InitiateCallback callback) {
        this.context = context;
        this.initiateCallback = callback;
    }

    public NotificationRepository(Context context, NotificationCallback notificationCallback) {
        this.context = context;
        this.notificationCallback = notificationCallback;
    }

    private Notification parseNotification(Object o) throws Exception {
        // A reply that is not a JSONObject throws ClassCastException here, which
        // searchNotifications turns into an empty Notification.
        JSONObject resultJsonObject = (JSONObject) o;
        JSONObject notificationObject = resultJsonObject.optJSONObject("data");
        Notification notification = NotificationParser.parseNotification(context, notificationObject);
        // If the parser yields null, an empty Notification is returned instead, so this method
        // never returns null.
        if (notification == null) {
            notification = new Notification();
        }
        return notification;
    }

    public void searchNotifications(String fid) {
        NetworkClient client = new NetworkClient(context);
        HashMap<String, Object> params = RequestParamsBuilder.create(context).toMap();
        params.put("au_id", UserSession.getInstance().getAuId());
        params.put("token", UserSession.getInstance().getTapatalkToken());
        params.put("fid", fid);
        client.request("https://service.forumhub.example/api/notification/search", params, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                Notification notification;
                // Any parsing exception is logged and replaced by an empty Notification, so the
                // callback still fires once per successful reply.
                try {
                    notification = parseNotification(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    notification = new Notification();
                }
                if (notificationCallback != null) {
                    notificationCallback.onNotification(notification);
                }
            }
        });
    }

    public void initiateForum(final String fid) {
        NetworkClient client = new NetworkClient(context);
        HashMap<String, Object> params = RequestParamsBuilder.create(context).toMap();
        params.put("au_id", UserSession.getInstance().getAuId());
        params.put("token", UserSession.getInstance().getTapatalkToken());
        params.put("fid", fid);
        client.request("https://service.forumhub.example/api/forum/initiate", params, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {

                // A null response or an unparsable envelope ends here without invoking the
                // callback at all.
                if (response == null) return;
                ApiResponse apiResponse = ApiResponse.parse(response);
                if (apiResponse == null) return;
                ForumInitiateData initiateData = null;
                // onInitiate runs from finally, so it is called both on success and when
                // parseInitiateData throws; in the latter case initiateData is still null.
                try {
                    JSONObject jsonObject = apiResponse.getDataObject();
                    initiateData = parseInitiateData(jsonObject, fid);
                } catch (Exception e) {
                    return;
                } finally {
                    initiateCallback.onInitiate(initiateData);
                }
            }
        });
    }

    /**
     * Mark notification read.
     */
    public void markForumNotificationsRead(String fid) {
        NetworkClient client = new NetworkClient(context);
        HashMap<String, Object> params = RequestParamsBuilder.create(context).toMap();
        params.put("au_id", UserSession.getInstance().getAuId());
        params.put("token", UserSession.getInstance().getTapatalkToken());
        params.put("fid", fid);
        // With a null callback, the reply is ignored.
        client.request("https://service.forumhub.example/api/notification/forums/read", params, null);
    }

    private ForumInitiateData parseInitiateData(JSONObject jsonObject, String forumId) throws Exception {
        ForumInitiateData forumInitiateData = new ForumInitiateData();
        JsonConfigReader reader = new JsonConfigReader(jsonObject);
        // Absent fields fall back to JsonConfigReader defaults or to the literal defaults given.
        // r_link and welcome_message_enable default to true; is_owner and adult default to false.
        int notificationCount = reader.getInt("unread_notification_count", JsonConfigReader.defaultInt);
        JSONObject chatRoomInfo = reader.getJSONObject("room_info");
        JsonConfigReader roomReader = new JsonConfigReader(chatRoomInfo);
        ChatRoomListBean chatroom = new ChatRoomListBean();
        chatroom.setRoomId(roomReader.getString("room_id", ""));
        // An empty or absent room_id is replaced with AppHelpers.getForumRoomId(forumId).
        if (StringUtils.isEmpty(chatroom.getRoomId())) {
            chatroom.setRoomId(AppHelpers.getForumRoomId(forumId));
        }
        chatroom.setRoomType(roomReader.getString("room_type", ""));
        chatroom.setRoomName(roomReader.getString("room_name", ""));
        chatroom.setRoomLogo(roomReader.getString("room_logo", ""));
        String chatUserStatusStr = roomReader.getString("user_status", "");
        JSONObject forumInfo = reader.getJSONObject("forum_info");
        JsonConfigReader forumReader = new JsonConfigReader(forumInfo);
        forumInitiateData.setTtInvite(forumReader.getBoolean("tt_invite", JsonConfigReader.defaultBoolean));
        forumInitiateData.setUnreadNotificationCount(notificationCount);
        // ChatUserStatus.getValueOf maps the raw user_status string, which is "" when the key is
        // absent.
        forumInitiateData.setChatUserStatus(ChatUserStatus.getValueOf(chatUserStatusStr));
        forumInitiateData.setChatOption(forumReader.getInt("chat_option", JsonConfigReader.defaultInt));
        forumInitiateData.setRLinkEnabled(forumReader.getBoolean("r_link", true));
        forumInitiateData.setWelcomeMessage(forumReader.getString("welcome_message", ""));
        forumInitiateData.setEnableWelcomeMessage(forumReader.getBoolean("welcome_message_enable", true));
        forumInitiateData.setOwner(forumReader.getBoolean("is_owner", false));
        forumInitiateData.setAdultForum(forumReader.getBoolean("adult", false));

        // Must come after setChatOption, since the room option is copied from the value just
        // stored.
        chatroom.setRoomOption(forumInitiateData.getChatOption());
        forumInitiateData.setChatRoomListBean(chatroom);

        // The forum described in forum_info is compared with the first stored forum, and type and
        // version are copied onto the stored one only when their ids match.
        TapatalkForum tapatalkForum = TapatalkForum.getForum(forumInfo);
        TapatalkForum apiKey = new ForumManager().getFirstForum(context);

        if (apiKey.getId().equals(tapatalkForum.getId())) {
            apiKey.setType(tapatalkForum.getType());
            apiKey.setVersion(tapatalkForum.getVersion());
        }
        // Runs whether or not the ids matched, so the stored forum reaches updateIfFavorite even
        // when unchanged.
        new ForumManager().updateIfFavorite(context, apiKey);
        return forumInitiateData;
    }

    /**
     * Receives parsed start-up data, or null when parsing threw.
     */
    public interface InitiateCallback {
        void onInitiate(ForumInitiateData initiateData);
    }

    /**
     * Receives a parsed Notification, never null.
     */
    public interface NotificationCallback {
        void onNotification(Notification notification);
    }
}
