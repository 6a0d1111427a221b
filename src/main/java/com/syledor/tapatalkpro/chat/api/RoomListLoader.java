/*
 * Downloads the user's chat room list and reconciles it with local storage. Each listed room
 * becomes a local thread plus a room summary row of message type 2 in the message cache. Threads
 * the server no longer lists are deleted. Rooms whose listing is newer than their cached row are
 * returned to the caller, keyed by room id. Parsing and every database write happen in
 * NetworkClient's convert step under a class-wide lock, and then onSuccess hands the resulting map
 * to RoomMapCallback. loadSingleRoom fetches one room either asynchronously or through
 * syncGetObject, depending on the CallMethod given at construction.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.MessageDao;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirebaseUserEntity;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import shared.helper.text.util.StringHelper;

public class RoomListLoader {

    /**
     * The map is null when the reply could not be parsed or when the context was gone before
     * parsing.
     */
    public interface RoomMapCallback {
        void onRoomsLoaded(HashMap<String, CachedMessage> singleRooms);
    }

    /**
     * Receives the reply only if it has a data object, and null in every other case, including
     * network failure.
     */
    public interface SingleRoomCallback{
        void onResult(ApiResponse response);
    }

    /**
     * The context is held weakly so it can be collected while a request is pending. Every method
     * re-reads it and stops quietly if it is gone.
     */
    private WeakReference<Context> contextRef;

    /**
     * This decides how loadSingleRoom sends its call. ASNC uses requestAsync, and any other value
     * uses syncGetObject. The one-argument constructor sets ASNC.
     */
    private TapatalkEngine.CallMethod callMethod;

    public RoomListLoader(Context context) {
        contextRef = new WeakReference<>(context);
        callMethod = TapatalkEngine.CallMethod.ASNC;
    }

    public RoomListLoader(Context context, TapatalkEngine.CallMethod callMethod){
        this.contextRef = new WeakReference<>(context);
        this.callMethod = callMethod;
    }

    public void loadRooms(final String urlString, final RoomMapCallback callback) {
        if (null == contextRef)
            return;
        Context context = contextRef.get();
        if (null == context)
            return;
        new NetworkClient(context).requestAsync(urlString, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert(Object data) {
                // The context is checked again because it may have been collected after the
                // request was sent. Returning null skips parsing and every database write.
                if (contextRef == null || contextRef.get() == null) {
                    return null;
                }
                ApiResponse response = ApiResponse.parse(data);
                // Listings that overlap store their rows one after the other, so each room keeps one.
                synchronized (RoomListLoader.class) {
                    return parseRooms(response);
                }
            }

            @Override
            public void onSuccess(Object data) {
                // This is the map that convert returned, and it may be null.
                HashMap<String, CachedMessage> uiResultSetEntities = (HashMap<String, CachedMessage>) data;
                if (contextRef == null || contextRef.get() == null) {
                    return;
                }
                Context context = contextRef.get();
                if (uiResultSetEntities != null) {
                    SharedPreferences roomPreference = PreferenceUtil.getPreferences(context);
                    // The KEY_ROOM_LIST preference edit runs only when parsing produced a map, so
                    // a failed parse leaves it untouched.
                    StringHelper.applyEdit(roomPreference.edit(), PreferenceUtil.KEY_ROOM_LIST);
                }
                if (callback != null) {
                    // The callback still fires when the map is null, so receivers must handle that
                    // case.
                    callback.onRoomsLoaded(uiResultSetEntities);
                }
            }
        });
    }

    public void loadSingleRoom(String urlString, final SingleRoomCallback callback){
        if (null == contextRef)
            return;
        final Context context = contextRef.get();
        if (null == context)
            return;

        NetworkClient client = new NetworkClient(context);
        // Both branches parse the reply the same way and differ only in which NetworkClient call
        // sends the request.
        if (callMethod == TapatalkEngine.CallMethod.ASNC){
            client.requestAsync(urlString, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    // With no callback, the reply is not even parsed.
                    if (callback == null)
                        return;

                    ApiResponse response = ApiResponse.parse(data);
                    if (response != null && response.getDataObject() != null){
                        callback.onResult(response);
                    }else {
                        callback.onResult(null);
                    }
                }

                @Override
                public void onFailure(Call call, Exception exception) {
                    if (callback == null)
                        return;
                    DebugLog.log("Chat-Tracking", "Chatroom get single room info faild" + (exception == null ? "" : exception));
                    callback.onResult(null);
                }
            });
        }else {
            client.syncGetObject(urlString, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (callback == null)
                        return;
                    ApiResponse response = ApiResponse.parse(data);
                    if (response != null && response.getDataObject() != null){
                        callback.onResult(response);
                    }else {
                        callback.onResult(null);
                    }
                }

                @Override
                public void onFailure(Call call, Exception exception) {
                    if (callback == null)
                        return;
                    DebugLog.log("Chat-Tracking", "Chatroom get single room info faild" + (exception == null ? "" : exception));
                    callback.onResult(null);
                }
            });
        }
    }

    /**
     * Performs the whole sync for one listing. It returns the changed rooms, or null if the
     * response or the context is missing.
     */
    private HashMap<String, CachedMessage> parseRooms(ApiResponse response) {
        if (response == null) {
            return null;
        }
        Context context;
        if (contextRef == null || null == (context = contextRef.get()))
            return null;

        JSONArray list = response.getDataArray();
        // Every local thread is indexed by entity id, and each listed room removes its own entry.
        // Whatever is left afterwards is a thread the server dropped. Example: local threads a, b
        // and c with a listing of a and c leave b to be deleted.
        List<BThread> threadsInDatabase = ChatManager.getInstance().loadThreads();
        HashMap<String, BThread> threadsMap = new HashMap<>();
        for (BThread bThread : threadsInDatabase) {
            threadsMap.put(bThread.getEntityID(), bThread);
        }
        int size = list.length();
        HashMap<String, CachedMessage> resultEntities = new HashMap<>();
        List<CachedMessage> messagesToInsert = new ArrayList<>();
        List<BThread> bThreadsToInsert = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            try {
                // An element that is not a JSON object throws here and is handled by the catch
                // below.
                JSONObject jRoomItem = (JSONObject) list.get(i);

                ChatRoomListBean roomListBean = ChatManager.getInstance().parseRoomListBean(jRoomItem);

                // The previously saved last-message id is read before saveLastMessageId overwrites
                // it. The hide check further down compares the listing against that old value.
                String savedLastMessageId = PreferenceUtil.getLastMessageId(context, roomListBean.getRoomId());
                PreferenceUtil.saveLastMessageId(context, roomListBean.getMsgId(), roomListBean.getRoomId());
                BThread bThread = createThread(roomListBean);
                bThread.setInRoom(true);
                bThreadsToInsert.add(bThread);
                if (threadsMap.containsKey(bThread.getEntityID())) {
                    threadsMap.remove(bThread.getEntityID());
                }

                // Finds this room's summary row using the same fields that createRoomMessage fills
                // in: type 2, tid and fuid set to the current user id, and fid and msg_id set to
                // the room id.
                QueryBuilder<CachedMessage> qb = DaoManager.getMessageDao().queryBuilder();
                qb.where(MessageDao.Properties.Msg_type.eq(2),
                        MessageDao.Properties.Tid.eq(UserSession.getInstance().getUserId()),
                        MessageDao.Properties.Fid.eq(bThread.getEntityID()),
                        MessageDao.Properties.Fuid.eq(UserSession.getInstance().getUserId()),
                        MessageDao.Properties.Msg_id.eq(bThread.getEntityID()));
                List<CachedMessage> cachedMessages = qb.list();
                // A row counts as existing only if exactly one matches. Reusing its id makes
                // insertOrReplaceInTx overwrite that row. With zero or several matches, the new
                // row keeps no id.
                boolean existInDatabase = (cachedMessages != null && cachedMessages.size() == 1);
                CachedMessage message = createRoomMessage(roomListBean, context);
                CachedMessage existInDatabaseMessage = null;
                if (existInDatabase) {
                    message.setId(cachedMessages.get(0).getId());
                    existInDatabaseMessage = cachedMessages.get(0);
                }

                // The stored time is the listing time divided by 1000, so it is scaled back up
                // before the comparison. Example: a listing time of 5000000 is stored as
                // Date(5000). A later listing of 5000000 gives 5000000 < 5000000, which is false,
                // so the room is not reported. A listing of 6000000 is reported. A missing row or
                // a missing time always counts as newer.
                if (existInDatabaseMessage == null || existInDatabaseMessage.getMsgTime() == null
                        || existInDatabaseMessage.getMsgTime().getTime() * 1000 < roomListBean.getMsgTime()) {
                    resultEntities.put(message.getThread().getEntityID(), message);
                }
                // The listing's row is stored either way, so a rename or clear shows without a new
                // message.
                existInDatabaseMessage = message;

                // This applies to forum room ids the user has hidden. The room stays hidden when
                // the listing's newest message id equals the newest local message id, or equals
                // the id saved before this sync. A different id means a new message has arrived,
                // so the room is unhidden. Both branches clear the deleted flag.
                if (androidx.core.app.AppHelpers.isForumRoomId(bThread.getEntityID())) {
                    if (bThread.getUserHide() == 1) {
                        String messageId = BThread.getLatestMessageIdWithRoomId(roomListBean.getRoomId());
                        if ((StringUtils.notEmpty(messageId) && messageId.equals(roomListBean.getMsgId()))
                                || savedLastMessageId.equals(roomListBean.getMsgId())) {
                            existInDatabaseMessage.setDeleted(false);
                            existInDatabaseMessage.setUserHide(1);
                        } else {
                            existInDatabaseMessage.setDeleted(false);
                            existInDatabaseMessage.setUserHide(0);
                        }
                    }
                } else if (existInDatabaseMessage.getUserHide() != 0) {
                    // Outside the AppHelpers.isForumRoomId check, any hide flag is cleared.
                    existInDatabaseMessage.setUserHide(0);
                }
                messagesToInsert.add(existInDatabaseMessage);
            } catch (Exception e) {
                continue;
            }
        }
        // The threads are written in one transaction even when the list is empty. Messages are
        // written only when there is at least one.
        DaoCore.getDaoSession().getThreadDao().insertOrReplaceInTx(bThreadsToInsert);
        if (messagesToInsert.size() > 0) {
            DaoManager.getMessageDao().insertOrReplaceInTx(messagesToInsert);
        }
        // threads still in the map were not returned by the server
        if (threadsMap.size() > 0) {
            // Each leftover thread is deleted locally, and its id is collected so that
            // ForumUtils.onRoomsRemoved gets all of them in a single call.
            int i = 0;
            String[] roomIds = new String[threadsMap.values().size()];
            for (BThread bThread : threadsMap.values()) {
                DaoCore.deleteEntity(bThread);
                roomIds[i] = bThread.getEntityID();
                i++;
            }
            ForumUtils.onRoomsRemoved(roomIds);
        }
        // Every parse that reaches this point re-registers the current user remotely and posts the
        // update_chatroom event, even when no room changed.
        FirebaseUserEntity.of(ChatManager.getInstance().getCurrentUser()).registerRemote();
        ForumUtils.postEvent(new EventMessage("com.tapatalk.kontrolkalemicomforum|update_chatroom"));
        // This holds only the rooms newer than their cached row, keyed by thread entity id, which
        // is the room id.
        return resultEntities;
    }

    /**
     * Builds the summary row for one room. Its key fields match the query in parseRooms, and the
     * name, logo and deleted flag come from the local thread fetched by room id.
     */
    private CachedMessage createRoomMessage(ChatRoomListBean roomListBean, Context context) {
        BThread bThread = DaoCore.fetchOrCreateEntity(BThread.class, roomListBean.getRoomId());
        CachedMessage message = new CachedMessage();
        message.setMsgType(2);
        message.setThread(bThread);
        message.setTid("" + UserSession.getInstance().getUserId());
        message.setFid(bThread.getEntityID());
        message.setFuid("" + UserSession.getInstance().getUserId());
        message.setMsgId(bThread.getEntityID());
        message.setDeleted(bThread.isDeleted());
        message.setName(bThread.getName());
        message.setLogo(bThread.getLogo());
        message.setLastMsgId(roomListBean.getMsgId());
        // Dividing by 1000 treats the listing time as a unit a thousand times finer than
        // milliseconds. Example: 5000000 becomes Date(5000).
        message.setMsgTime(new Date(roomListBean.getMsgTime() / 1000));
        message.setUserHide(roomListBean.getUserHide());
        long lastUserReadTime = roomListBean.getLastUserReadTime();
        long msgTime = roomListBean.getMsgTime();
        // The room is unread when the user's last read time is not after the last message and that
        // message came from someone else. A local copy of the message already marked read
        // overrides this. Example: with a read time of 100 and a message time of 100 from another
        // user, the room is unread. With a read time of 101, it is read.
        if (lastUserReadTime <= msgTime
                && !String.valueOf(UserSession.getInstance().getUserId()).equals(roomListBean.getMsgUid())) {
            message.setUnread(true);
            BMessage msgInDb = DaoCore.fetchEntity(BMessage.class, roomListBean.getMsgId());
            if (msgInDb != null && msgInDb.getIsRead()) {
                message.setUnread(false);
            }
        } else {
            message.setUnread(false);
        }
        // A listing message type of 2 shows the localized photo label instead of the message text.
        message.setContent(roomListBean.getMsgType() == 2 ? context.getString(R.string.chat_photo) : roomListBean.getMsgText());
        return message;
    }

    /**
     * Copies the listing's fields onto the room's local thread and clears its deleted flag. The
     * thread is not saved here, because parseRooms writes it in its batch. The creation, read and
     * clear times are used directly as millisecond values, unlike msgTime in createRoomMessage.
     */
    private BThread createThread(ChatRoomListBean roomListBean) {
        BThread bThread = DaoCore.fetchOrCreateEntity(BThread.class, roomListBean.getRoomId());
        bThread.setName(roomListBean.getRoomName());
        bThread.setLogo(roomListBean.getRoomLogo());
        bThread.setRole(roomListBean.getUserRole());
        bThread.setCreationDate(new Date(roomListBean.getRoomCreatTime()));

        bThread.setType(roomListBean.getRoomType());
        bThread.setReadTime(new Date(roomListBean.getLastUserReadTime()));
        bThread.setImageCount(roomListBean.getImageCount());
        bThread.setCreatorEntityId(roomListBean.getRoomCreator());

        bThread.setChatInvite(roomListBean.isRoomInvite());
        bThread.setPublicRoom(roomListBean.isPublicRoom());
        bThread.setUserHide(roomListBean.getUserHide());
        bThread.setRoomMemberCount(roomListBean.getRoomUsersCount());
        bThread.setNotChangeName(roomListBean.isNotChangeName());
        bThread.setClearTime(new Date(roomListBean.getMsgClearTime()));
        bThread.setDeleted(false);
        bThread.setRoomOption(roomListBean.getRoomOption());
        bThread.setRoomTier(roomListBean.getRoomTier());
        return bThread;
    }

}
