/*
 * Stores a room's latest message, taken from a value snapshot with "rid" and "msgid" keys, in the
 * local database and announces it. onDataChange turns the snapshot into a BMessage through
 * FirebaseMessageEntity and looks up the BThread for the rid. When that thread is missing or has
 * no type, it loads the single room from the server, fills a BThread from the parsed
 * ChatRoomListBean and then calls applyMessage. Otherwise it calls applyMessage at once.
 * applyMessage saves the thread and message, sets the read flag and posts a
 * "load_user_last_message" event; the child callbacks do nothing.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.DataSnapshot;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chat.api.RoomListLoader;
import com.syledor.tapatalkpro.chat.plugin.ListenerToken;
import com.syledor.tapatalkpro.forumdb.ChatRoomThreads;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tools.request.ServiceUrls;

import java.util.Date;
import java.util.HashMap;

public class LastMessageListener extends ListenerToken {

    public LastMessageListener() {
        super(0);
    }

    /**
     * The in-room flag is set on the object before the status check, so it changes in memory even
     * when that check returns early. Only the DaoCore.updateEntity call further down stores it.
     */
    private void applyMessage(BThread thread, BMessage message, HashMap<String, Object> map) {
        thread.setInRoom(true);
        String msgid_in_status = PreferenceUtil.getRoomStatusMessageId(TapatalkApp.getInstance().getApplicationContext(),
                (String) map.get("rid"));
        // If the room status already holds this msgid, the method returns before any DaoCore.updateEntity
        // call or event.
        if (msgid_in_status.equals((String) map.get("msgid"))) return;

        // A thread with userHide 1 has its deleted flag cleared and its stored hide status set to
        // 0 before the thread is saved below.
        if (thread.getUserHide() == 1) {
            thread.setDeleted(false);
            ChatRoomThreads.setHideStatus(TapatalkApp.getInstance().getApplicationContext(), thread, 0);
        }
        // One-to-one rooms are always undeleted here. Other room types stay deleted unless the
        // hide branch above cleared the flag.
        if ("1to1".equals(thread.getType())) {
            if (thread.isDeleted()) {
                thread.setDeleted(false);
            }
        }

        // The thread is saved with the flags set above before the message is linked to it.
        DaoCore.updateEntity(thread);
        // Any exception while linking or saving the message is swallowed, and the event below is
        // still posted.
        try{
            if (message != null){
                message.setThread(thread);
                // A message is unread only when it has a sender other than the current user, the
                // thread has a read time, and that read time is strictly earlier. Read time 1000
                // with a message at 1500 gives unread; a message at 1000, a null sender or a null
                // read time gives read.
                if (message.getSender() != null && !message.getSender().isMe() && thread.getReadTime() != null &&
                        thread.getReadTime().getTime() < message.getDate().getTime()) {
                    message.setIsRead(false);
                } else {
                    message.setIsRead(true);
                }
                DaoCore.updateEntity(message);
            }
        } catch (Exception e){

        }
        // The event is posted even when message is null, with "bmessage" mapped to null.
        EventMessage eventMessage = new EventMessage("com.tapatalk.kontrolkalemicomforum|" + "load_user_last_message");
        eventMessage.getDataMap().put("bmessage", message);
        ForumUtils.postEvent(eventMessage);
    }


    /**
     * The snapshot value is cast to a map with String "rid" and "msgid" entries. A value of
     * another shape throws, and the catch at the end prints it.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            if (dataSnapshot.getValue() != null) {
                final BMessage message;
                HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                String msgId = (String) map.get("msgid");
                FirebaseMessageEntity msg = new FirebaseMessageEntity(dataSnapshot, msgId);
                message = msg.entity;
                // Messages with status 1 are ignored. A null message still goes on, so the thread
                // is updated and the event carries null.
                if (message != null && message.getStatus() == 1) {
                    return;
                }
                BThread thread = DaoCore.fetchEntity(BThread.class, (String) map.get("rid"));
                if (thread == null || thread.getType() == null) {
                    // If androidx.core.app.AppHelpers.isForumRoomId holds for the rid, nothing is loaded.
                    if (androidx.core.app.AppHelpers.isForumRoomId((String) map.get("rid"))) {
                        return;
                    }
                    // The room is loaded from the server and the message is applied in the
                    // callback. A null or failed response leaves the message unapplied.
                    new RoomListLoader(TapatalkApp.getInstance().getApplicationContext()).loadSingleRoom(
                            ServiceUrls.listRoomUrl(TapatalkApp.getInstance().getApplicationContext(),
                                    (String) map.get("rid")),
                            new RoomListLoader.SingleRoomCallback() {
                        @Override
                        public void onResult(ApiResponse response) {
                            if (response != null && response.isStatusOk()) {
                                ChatRoomListBean bean = ChatManager.getInstance()
                                        .parseRoomListBean(response.getDataObject());
                                // The thread is keyed by the room id from the response, not by the
                                // snapshot's rid.
                                BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, bean.getRoomId());
                                thread.setName(bean.getRoomName());
                                thread.setLogo(bean.getRoomLogo());
                                thread.setRole(bean.getUserRole());
                                // The creation time and the read time are handed to Date as
                                // millisecond values.
                                thread.setCreationDate(new Date(bean.getRoomCreatTime()));
                                thread.setType(bean.getRoomType());
                                thread.setReadTime(new Date(bean.getLastUserReadTime()));
                                thread.setCreatorEntityId(bean.getRoomCreator());
                                thread.setChatInvite(bean.isRoomInvite());
                                thread.setRoomMemberCount(bean.getRoomUsersCount());
                                thread.setNotChangeName(bean.isNotChangeName());
                                thread.setRoomOption(bean.getRoomOption());
                                thread.setRoomTier(bean.getRoomTier());
                                DaoCore.updateEntity(thread);
                                applyMessage(thread, message, map);
                            }
                        }
                    });
                } else {
                    applyMessage(thread, message, map);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {

    }
}
