/*
 * Keeps local chat-room thread records in step with room data and user actions. openChatRoom marks
 * a room as joined locally and posts an event before the add-room request goes out.
 * ChatRoomCallback later merges the server's reply through toThread. toThread copies only fields
 * that are set, so values missing from a bean leave the stored ones untouched. setHideStatus sends
 * a room's hidden state to the server and writes it to the thread, the cached message row and
 * preferences, then posts an event.
 */
package com.syledor.tapatalkpro.forumdb;

import android.content.Context;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.MessageDao;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chat.api.AddRoomRequest;
import com.syledor.tapatalkpro.chat.api.IdBoolRequestHelper;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

public class ChatRoomThreads {
    public static void openChatRoom(Context context, String threadId) {
        AddRoomRequest addRoomRequest = new AddRoomRequest(context);

        BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, threadId);
        // The record is marked in-room and the event is posted before the request is sent, so
        // listeners see the room as joined without waiting for the server.
        thread.setInRoom(true);
        DaoCore.updateEntity(thread);

        EventMessage event = new EventMessage("com.tapatalk.kontrolkalemicomforum|update_single_chatroom");
        event.getData().put("chatroom", thread);
        ForumUtils.postEvent(event);

        addRoomRequest.addRoom(null, threadId, new ChatRoomCallback());
    }

    public static BThread toThread(ChatRoomListBean chatRoomListBean) {
        if (chatRoomListBean == null)
            return null;

        // The record is fetched or created by room id, then merged. Each field below is written
        // only when the bean holds a non-null, non-zero or true value. For example, a bean with a
        // room name but user role 0 renames the thread and keeps its old role.
        BThread bThread = DaoCore.fetchOrCreateEntity(BThread.class, chatRoomListBean.getRoomId());

        if (chatRoomListBean.getRoomId() != null) {
            bThread.setEntityID(chatRoomListBean.getRoomId());
        }
        if (chatRoomListBean.getRoomName() != null) {
            bThread.setName(chatRoomListBean.getRoomName());
        }
        if (chatRoomListBean.getRoomLogo() != null) {
            bThread.setLogo(chatRoomListBean.getRoomLogo());
        }
        if (chatRoomListBean.getUserRole() != 0) {
            bThread.setRole(chatRoomListBean.getUserRole());
        }
        if (chatRoomListBean.getRoomCreatTime() != 0) {
            bThread.setCreationDate(new Date(chatRoomListBean.getRoomCreatTime()));
        }
        if (chatRoomListBean.getRoomType() != null) {
            bThread.setType(chatRoomListBean.getRoomType());
        }
        if (chatRoomListBean.getLastUserReadTime() != 0) {
            bThread.setReadTime(new Date(chatRoomListBean.getLastUserReadTime()));
        }
        if (chatRoomListBean.getImageCount() != 0) {
            bThread.setImageCount(chatRoomListBean.getImageCount());
        }
        if (chatRoomListBean.getRoomCreator() != null) {
            bThread.setCreatorEntityId(chatRoomListBean.getRoomCreator());
        }
        // These flags are only ever set to true here; a false in the bean leaves a stored true as
        // it is.
        if (chatRoomListBean.isRoomInvite()) {
            bThread.setChatInvite(chatRoomListBean.isRoomInvite());
        }
        if (chatRoomListBean.isPublicRoom()) {
            bThread.setPublicRoom(chatRoomListBean.isPublicRoom());
        }
        if (chatRoomListBean.getUserHide() != 0) {
            bThread.setUserHide(chatRoomListBean.getUserHide());
        }
        if (chatRoomListBean.getRoomUsersCount() != 0) {
            bThread.setRoomMemberCount(chatRoomListBean.getRoomUsersCount());
        }
        // Unlike the other fields, this flag is copied every time, so a false overwrites a stored
        // true.
        bThread.setNotChangeName(chatRoomListBean.isNotChangeName());

        if (chatRoomListBean.getMsgClearTime() != 0) {
            bThread.setClearTime(new Date(chatRoomListBean.getMsgClearTime()));
        }
        DaoCore.updateEntity(bThread);
        return bThread;
    }

    public static void setHideStatus(Context context, BThread thread, int userHide) {
        // The local changes below follow this call straight away and read no result from it.
        new IdBoolRequestHelper(context).checkActionWithId(thread.getEntityID(), userHide, null);
        thread.setUserHide(userHide);

        QueryBuilder<CachedMessage> query = DaoManager.getMessageDao().queryBuilder();
        // Matches the cached message row for this room: type 2, empty topic and user ids, and both
        // forum id and message id equal to the room id.
        query.where(MessageDao.Properties.Msg_type.eq(2),
            MessageDao.Properties.Tid.eq(""),
            MessageDao.Properties.Fid.eq(thread.getEntityID()),
            MessageDao.Properties.Fuid.eq(""), MessageDao.Properties.Msg_id.eq(thread.getEntityID()));
        List<CachedMessage> cachedMessageList = query.list();

        if (!StringUtils.isEmpty(cachedMessageList)) {
            // Only the first matching row gets the new status, but the whole list is written back
            // in one transaction.
            cachedMessageList.get(0).setVisibleStatus(userHide);
            DaoManager.getMessageDao().insertOrReplaceInTx(cachedMessageList);
        }

        DaoCore.updateEntity(thread);

        String threadId = thread.getEntityID();

        // The preference key is built from the room id; for example, room "abc" uses
        // "chatroom_hidestaus_abc".
        PreferenceUtil.getPreferences(context).edit().putInt("chatroom_hidestaus_" + threadId, userHide).apply();


        String threadID = thread.getEntityID();

        EventMessage event = new EventMessage("com.tapatalk.kontrolkalemicomforum|refresh_hidestatus_chatroom");
        event.getData().put("chat_room_id", threadID);
        event.getData().put("chat_room_visible_status", userHide);
        ForumUtils.postEvent(event);
    }

    public static void saveChatRoom(Context context, ChatRoomListBean chatRoomListBean) {
        if (chatRoomListBean == null)
            return;

        // toThread writes the bean's fields into the stored record before openChatRoom fetches
        // that record by id and marks it in-room.
        toThread(chatRoomListBean);
        openChatRoom(context, chatRoomListBean.getRoomId());
    }

    /**
     * A room already in-room, or already found by DaoCore.fetchEntity, goes through
     * DaoCore.updateEntity; anything else goes through DaoCore.createEntity. In both cases the
     * room is then opened.
     */
    public static void saveThread(Context context, BThread thread) {
        if(thread == null) {
            return;
        }

        if (isThreadSaved(thread.getEntityID())
                || DaoCore.fetchEntity(BThread.class, thread.getEntityID()) != null) {
            DaoCore.updateEntity(thread);
        } else {
            DaoCore.createEntity(thread);
        }

        openChatRoom(context, thread.getEntityID());


    }

    public static void persistRoom(ChatRoomListBean chatRoomListBean) {
        // The bean is merged into the local thread first, and that thread is then passed to
        // ChatManager.deleteThread with true. A null bean passes null through.
        ChatManager.getInstance().deleteThread(toThread(chatRoomListBean), true);
    }

    public static boolean isThreadSaved(String threadId) {
        return ChatManager.getInstance().isThreadInRoom(threadId);
    }
}
