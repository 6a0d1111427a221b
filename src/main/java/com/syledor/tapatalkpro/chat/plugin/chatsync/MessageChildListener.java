/*
 * Turns each message child added under one thread into a stored BMessage and passes it on to the
 * UI handler. onChildAdded queues a MessageReadTask on ChatExecutor while the listener is enabled.
 * The task builds the entity with FirebaseMessageEntity and drops messages older than the thread's
 * clear time or not newer than its delete time. It sets the delivered and read flags, saves thread
 * and message through DaoCore, and puts a what=1 Message holding the entity at the front of
 * FirebaseChatManager's handler queue. When the sender has no metadata, users are loaded first,
 * and the message is posted only if that load succeeds.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import android.os.Message;
import android.os.Process;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.plugin.FirebaseChatManager;
import com.syledor.tapatalkpro.chat.plugin.ListenerToken;
import com.syledor.tapatalkpro.chat.task.PriorityTask;
import com.syledor.tools.DebugLog;

import java.util.Map;

public class MessageChildListener extends ListenerToken {

    private String threadId;

    private ChatManager chatManager;

    private FirebaseChatManager.MainThreadHandler handler;

    private String senderName = "";

    /**
     * Fetched once in the constructor. The task reads the clear time and the read time from this
     * instance, while the delete state comes from a fresh fetch inside the task.
     */
    private BThread thread;

    public MessageChildListener(String threadId, String senderName) {
        super(1);
        this.threadId = threadId;

        chatManager = ChatManager.getInstance();
        handler = ((FirebaseChatManager) chatManager.getChatCore().getEventManager()).handler;

        thread = DaoCore.fetchOrCreateEntity(BThread.class, threadId);
        System.currentTimeMillis();
    }

    /**
     * The priority comes from the constructor and is handed to PriorityTask; onChildAdded uses 5.
     */
    private class MessageReadTask extends PriorityTask {

        private DataSnapshot snapshot;

        @Override
        public void run() {
            super.run();
            // Process.setThreadPriority changes the executor thread that runs this task, and the
            // change outlasts this task.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Object test = snapshot.getValue();
            if (test != null) {
                // Only map values that contain a "uid" key are handled as messages. Any other
                // value is ignored.
                if (test instanceof Map && ((Map<String, Object>) test).containsKey("uid")) {
                    FirebaseMessageEntity msg = new FirebaseMessageEntity(snapshot, snapshot.getKey());
                    // A message dated strictly before the thread's clear time goes to DaoCore.deleteEntity
                    // and stops here, so it never reaches the handler. A null clear time keeps
                    // every message.
                    if (thread.getClearTime() != null && msg.entity.getDate().getTime() < thread.getClearTime().getTime()) {
                        DaoCore.deleteEntity(msg.entity);
                        return;
                    }
                    msg.entity.setDelivered(0);
                    msg.entity.setSenderName(senderName);
                    BUser sender = msg.entity.getSender();
                    // The message is unread only when the sender is not the current user and the
                    // constructor-time read time is strictly earlier than its date. Read time 2000
                    // with a message at 2500 from someone else gives unread.
                    if (!sender.isMe() && thread.getReadTime() != null &&
                            thread.getReadTime().getTime() < msg.entity.getDate().getTime()) {
                        msg.entity.setIsRead(false);
                    } else {
                        msg.entity.setIsRead(true);
                    }
                    DebugLog.log("firebase", "immsgread message roomid=" +thread.getEntityID()
                            + "text=" + msg.entity.getText());
                    // This local thread shadows the field, so the delete check and the saves below
                    // use a fresh copy of the entity.
                    BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, threadId);
                    // A deleted thread with a delete time is reopened by a strictly newer message,
                    // and the cleared flag is saved below. With delete time 5000, a message at
                    // 5000 stops here. A deleted thread with no delete time goes on and stays
                    // deleted.
                    if (thread.isDeleted() && thread.getDeleteTime() != null) {
                        if (thread.getDeleteTime().getTime() < msg.entity.getDate().getTime()) {
                            thread.setDeleted(false);
                        } else {
                            return;
                        }
                    }
                    // For a connected thread, processing stops before anything reaches DaoCore.updateEntity
                    // or the handler.
                    if (ChatManager.getInstance().isConnectedThread(thread)) {
                        return;
                    }
                    DaoCore.updateEntity(thread);
                    msg.entity.setThread(thread);
                    DaoCore.updateEntity(msg.entity);
                    // With no sender metadata, the message is already stored, but it reaches the
                    // handler only after loadUsers reports success. On failure it is never posted.
                    if (sender.getMetadata() == null) {
                        ChatManager.getInstance().loadUsers(sender.getEntityID(), new ChatManager.BooleanCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success){
                                    BUser user = DaoCore.fetchEntity(BUser.class, sender.getEntityID());
                                    if (user != null){
                                        // The sender is replaced with the freshly fetched user
                                        // when one exists. Otherwise the original sender stays.
                                        msg.entity.setSender(user);
                                    }
                                    // Same what=1 message as the else branch.
                                    // sendMessageAtFrontOfQueue makes the handler process it
                                    // before messages already queued.
                                    Message handleMessage = new Message();
                                    handleMessage.what = 1;
                                    handleMessage.obj = msg.entity;
                                    ((FirebaseChatManager)ChatManager.getInstance().getChatCore().getEventManager()).handler
                                            .sendMessageAtFrontOfQueue(handleMessage);
                                }
                            }
                        });
                    } else {
                        Message handleMessage = new Message();
                        handleMessage.what = 1;
                        handleMessage.obj = msg.entity;
                        ((FirebaseChatManager)ChatManager.getInstance().getChatCore().getEventManager()).handler
                                .sendMessageAtFrontOfQueue(handleMessage);
                    }
                }
            }
        }

        public MessageReadTask(int priority, DataSnapshot snapshot) {
            super(priority);
            this.snapshot = snapshot;
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
        // Added children that arrive while the listener is disabled are dropped, not deferred. The
        // task is wrapped by the executor's newTaskFor with a null result before execution.
        if (isEnabled()) {
            ChatExecutor.getInstance().execute(ChatExecutor.getInstance().getExecutor().newTaskFor(
                    new MessageReadTask(5, dataSnapshot), null));
        }
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
        super.onChildMoved(dataSnapshot, previousChildKey);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (databaseError != null) {
            databaseError.getCode();
        }
    }
}
