/*
 * Loads a room's existing messages from one snapshot into local storage, then switches to live
 * updates for newer messages. onDataChange hands the snapshot to a background LoadMessagesTask.
 * That task parses each child into a BMessage and applies the local thread's clear, delete and
 * read times. It also stores the first and last message in shared preferences and posts an event.
 * If ChatManager's plugin map has no listener for the room, it registers a MessageChildListener on
 * messages whose priority is after the last loaded time.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.dao.entities.Entity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.MessageDao;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.plugin.FirebaseChatManager;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.chat.plugin.ListenerToken;
import com.syledor.tapatalkpro.chat.plugin.ValueListenerBinding;
import com.syledor.tapatalkpro.chat.task.PriorityTask;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import outline.support.StringHelper;

import org.jdeferred.Deferred;

public class FirstLoginLoader  extends ListenerToken {

    private BThread thread;
    private String roomId;
    private String roomType;
    private ChatManager chatManager;
    /**
     * Date of the last loaded message in ms. It stays 0 when no final message was kept and becomes
     * the start point of the live query.
     */
    private long lastMessageTime;
    private BMessage lastMessage;
    /**
     * An empty name written into every loaded message's senderName, so toPayload falls back to the
     * sender's own name.
     */
    private String senderName = "";
    /**
     * Ids of senders with no metadata yet, collected during the load.
     */
    private HashSet<String> senderIds = new HashSet<>();
    private SharedPreferences prefs;


    /**
     * Fetches or creates the local BThread for roomId up front. Loaded messages attach to it, and
     * its clear, read and delete times steer the load.
     */
    public FirstLoginLoader(Handler handler, final String roomId, final String roomType, final Deferred<BThread, Void, Void> deferred) {
        super(0);
        this.roomId = roomId;
        this.roomType = roomType;
        prefs = PreferenceUtil.getSharedPreferences(TapatalkApp.getInstance().getApplicationContext());
        chatManager = ChatManager.getInstance();
        thread = DaoCore.fetchOrCreateEntity(BThread.class, this.roomId);
        long time =  System.currentTimeMillis();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Queues the parsing as a priority-5 task on the chat executor instead of doing it inside
        // the callback, since every message is written to the local database.
        ChatExecutor.getInstance().execute(ChatExecutor.getInstance().getExecutor().newTaskFor(new LoadMessagesTask(5, snapshot), null));
    }

    private class LoadMessagesTask extends PriorityTask {

        private DataSnapshot snapshot;

        public LoadMessagesTask(int priority, DataSnapshot snapshot) {
            super(priority);
            this.snapshot = snapshot;
        }

        @Override
        public void run() {
            super.run();

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            Iterator<DataSnapshot> it = snapshot.getChildren().iterator();
            boolean has_save_first_message_time = false;
            while (it.hasNext()) {
                DataSnapshot msgDS = it.next();
                String texts = msgDS.getKey();
                // The child key is passed as the entity id, so snapshot keys become message ids
                // directly. The skip below then mostly catches children with no uid, and so no
                // sender.
                FirebaseMessageEntity firebaseMessageEntity = new FirebaseMessageEntity(msgDS, texts);
                if ((firebaseMessageEntity.entityId == null) || (firebaseMessageEntity.entity.getSender() == null)) {
                    continue;
                }

                // Messages dated before the thread's clear time are passed to DaoCore.deleteEntity and not
                // processed further.
                if ((thread.getClearTime() != null) && (firebaseMessageEntity.entity.getDate().getTime() < thread.getClearTime().getTime())) {
                    DaoCore.deleteEntity((Entity) firebaseMessageEntity.entity);
                    continue;
                }

                // The first kept message's date is saved once per run under loadfirstchat_<thread
                // id>.
                if(!has_save_first_message_time){
                    long firstMessageTime = firebaseMessageEntity.entity.getDate().getTime();
                    prefs.edit().putLong("loadfirstchat_" + thread.getEntityID(), firstMessageTime).apply();
                    has_save_first_message_time = true;
                }

                // Loaded messages get delivered state 0, unlike the 2 that failed sends receive.
                firebaseMessageEntity.entity.setDelivered(0);

                DebugLog.log("firebase", roomId + "FirstLoginMsg called text=" + firebaseMessageEntity.entity.getText());

                firebaseMessageEntity.entity.setSenderName(senderName);
                BUser user = firebaseMessageEntity.entity.getSender();
                if(user == null){
                    continue;
                }
                if(StringUtils.isEmpty(firebaseMessageEntity.entity.getSender().getMetadata())){
                    senderIds.add(firebaseMessageEntity.entity.getSender().getEntityID());
                }
                // A message counts as read when the user sent it, when the thread has no read
                // time, or when it is no newer than the read time. For example, with read time
                // 1000, a message dated 1000 is read, and one dated 1001 from someone else is
                // unread.
                if (user.isMe() || (thread.getReadTime() == null) || (thread.getReadTime().getTime() >= firebaseMessageEntity.entity.getDate().getTime()))
                {
                    firebaseMessageEntity.entity.setIsRead(Boolean.valueOf(true));
                } else {
                    firebaseMessageEntity.entity.setIsRead(Boolean.valueOf(false));
                }

                // Only the final child sets lastMessage, its time and loaddata_msgid<thread id>,
                // and only if it got this far. This happens before the delete-time check below, so
                // a final message skipped there still counts.
                if (!it.hasNext()) {
                    lastMessage = firebaseMessageEntity.entity;
                    lastMessageTime = firebaseMessageEntity.entity.getDate().getTime();
                    prefs.edit().putString("loaddata_msgid" + thread.getEntityID(), lastMessage.getEntityID()).apply();
                }

                firebaseMessageEntity.entity.setThread(thread);
                // A message at or before the delete time is skipped and not stored. A newer message
                // undeletes the thread and makes its cached group entry visible again.
                if ((thread.isDeleted()) && (thread.getDeleteTime() != null)) {
                    // The thread was deleted after this message: skip it
                    if (thread.getDeleteTime().getTime() >= firebaseMessageEntity.entity.getDate().getTime()) {
                        continue;
                    }
                    // Undeleting is saved at once, so later messages in the same loop no longer
                    // enter this branch.
                    thread.setDeleted(false);
                    DaoCore.updateEntity(thread);
                    AbstractDao cacheMessageDao = DaoManager.getMessageDao();
                    // Finds the cached group entry whose Fid and Msg_id both equal the room id and
                    // whose Msg_type is 2, plus the Tid and Fuid conditions that StringHelper
                    // builds. greenDAO's unique() throws if more than one row matches, and the
                    // catch absorbs that.
                    QueryBuilder builder = cacheMessageDao.queryBuilder().where(StringHelper.whereCondition(MessageDao.Properties.Tid),
                            MessageDao.Properties.Fid.eq(thread.getEntityID()),
                            StringHelper.whereCondition(MessageDao.Properties.Fuid),
                            MessageDao.Properties.Msg_id.eq(thread.getEntityID()),
                            MessageDao.Properties.Msg_type.eq(2));
                    try {
                        CachedMessage groupMessage = null;
                        groupMessage = (CachedMessage) builder.unique();
                        if (groupMessage != null ){
                            groupMessage.setVisible(Boolean.valueOf(true));
                            cacheMessageDao.insertOrReplace(groupMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                DaoCore.updateEntity((Entity) firebaseMessageEntity.entity);
            }

            // The event is posted only when a last message was loaded and the cache already has
            // this chat room. It carries the room id and the last message id.
            if(lastMessage != null && DaoManager.getMessageDao().hasChatRoom(roomId)) {
                String conversationId = roomId;
                String lastMessageId = lastMessage.getEntityID();
                EventMessage eventMessage = new EventMessage("com.tapatalk.kontrolkalemicomforum|load_chatroom_message");
                eventMessage.getDataMap().put("roomid", conversationId);
                eventMessage.getDataMap().put("last_msgid", lastMessageId);
                ForumUtils.postEvent(eventMessage);
            }

            DatabaseReference messagesRef = FirebasePaths.getThreadRef(roomId, roomType).child("messages");

            // Binds this loader to the room's messages path through a ValueListenerBinding and
            // attaches it.
            ValueListenerBinding valueListenerBinding = new ValueListenerBinding(FirstLoginLoader.this, messagesRef.toString());
            valueListenerBinding.attach();
            // The plugin-map check keeps one MessageChildListener per room. Its binding is stored
            // under msg_<roomId> in FirebaseChatManager's listeners before the query starts.
            if (chatManager.getPluginMap().get(roomId) == null) {
                MessageChildListener messageChildListener = new MessageChildListener(roomId, roomType);

                ValueListenerBinding listener = new ValueListenerBinding(messageChildListener, messagesRef.toString());
                FirebaseChatManager.getInstance().listeners.put("msg_" + roomId, listener);
                chatManager.getPluginMap().put(roomId, messageChildListener);

                // With no last message from the snapshot, the time falls back to the first message
                // from getMessagesWithOrder(ORDER_DESC, 5). If that list is empty too, the room has no
                // messages yet and the query starts at the beginning.
                if (lastMessageTime == 0) {
                    List<BMessage> lastMessage = thread.getMessagesWithOrder(DaoCore.ORDER_DESC, 5);
                    if (lastMessage.size() > 0) {
                        BMessage newMessage = lastMessage.get(0);
                        lastMessageTime = newMessage.getDate().getTime();
                    }
                }
                // Because sendToServer sets each message's priority to the server timestamp,
                // startAt(lastMessageTime + 1) skips messages already loaded. For example, a last
                // time of 1500 starts at 1501, and a time of 0 starts at 1.
                FirebasePaths.getThreadRef(roomId, roomType).child("messages").orderByPriority().startAt(lastMessageTime + 1L)
                        .addChildEventListener((com.google.firebase.database.ChildEventListener) messageChildListener);
            }
        }
    }


    @Override
    public void onCancelled(DatabaseError error) {
        // Only logs; no load task is queued for a cancelled read.
        DebugLog.log("firebase", error!=null ? roomId + " FirstLoginMsg error=" + error.getMessage() + "detail=" + error.getDetails() : " FirstLoginMsg error=null" );
    }

}
