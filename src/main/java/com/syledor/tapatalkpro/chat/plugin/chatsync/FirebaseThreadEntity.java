/*
 * Wraps a local BThread so it can push its last message to Firebase, delete it locally, set local
 * fields, and start or stop event-manager listeners keyed by the thread id. The entity and thread
 * fields point at the same BThread, set once in the constructor. The listener methods only
 * delegate to the network adapter's event manager. subscribe and fetchAsync hand the event manager
 * a deferred and return its promise.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import org.jdeferred.android.AndroidExecutionScope;

import com.ralberia.chatsdk.dao.BLinkData;
import com.ralberia.chatsdk.dao.BLinkDataDao;
import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BMessageDao;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.dao.entities.Entity;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.chat.plugin.ScopedDeferredObject;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import chat.sdk.core.error.DeferredFailure;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class FirebaseThreadEntity extends FirebaseEntity<BThread> {
    BThread thread;

    /**
     * Writes the message payload plus msgid to two places: the thread's lastMessage child and
     * roomsLastMessage/<type>/<thread id>. Only the first write settles the promise, resolving on
     * success or rejecting with the converted error; the second write's outcome is not reported.
     */
    public Promise<Void, DeferredFailure, Void> pushLastMessage(BMessage message, String threadType)
    {
        final Deferred deferred = new DeferredObject();
        DatabaseReference threadRef = FirebasePaths.getThreadRef(this.entity.getEntityID(), threadType).child("lastMessage");
        String threadKey = this.entity.getEntityID();
        DatabaseReference roomsLastMessageRef = FirebasePaths.getRootRef().child("roomsLastMessage").child(threadType).child(threadKey);
        FirebaseMessageEntity fm = new FirebaseMessageEntity(message);
        Map<String, Object> messagesMap = fm.toPayload();
        // msgid lets a reader recover the real message id, which the snapshot constructor prefers
        // over a time-based id.
        messagesMap.put("msgid", message.getEntityID());
        threadRef.setValue(messagesMap, new DatabaseReference.CompletionListener()
        {
            @Override
            public void onComplete(DatabaseError err, DatabaseReference ref)
            {
                if (err == null) {
                    deferred.resolve(null);
                } else {
                    deferred.reject(FirebaseThreadEntity.this.toAuthError(err));
                }
            }
        });
        roomsLastMessageRef.setValue(messagesMap, new DatabaseReference.CompletionListener()
        {
            @Override
            public void onComplete(DatabaseError err, DatabaseReference ref) {}
        });
        return deferred.promise();
    }

    public FirebaseThreadEntity(BThread thread) {
        this.entity = thread;
        this.entityId = thread.getEntityID();
        this.thread = thread;
    }

    /**
     * Local deletion happens only for non-public threads. includingOnRemote plays no part in the
     * steps below.
     */
    public Promise<Void, DeferredFailure, Void> deleteThread(boolean includingOnRemote) {
        Deferred<Void, DeferredFailure, Void> deferred = new DeferredObject<>();

        if (!this.entity.isPublic())
        {
            // Order: the thread's messages first, then the event-manager unsubscribe, leave and
            // clear, then the thread entity, then its link data. Link data is queried before the
            // thread entity is passed to DaoCore.deleteEntity.
            List messages = DaoCore.fetchEntitiesWithProperty(BMessage.class, BMessageDao.Properties.ThreadId, this.entity.getId());
            // Messages are matched on the thread's local numeric id (getId), not on its entity id.
            for (Iterator iterator = messages.iterator(); iterator.hasNext(); ) {
                BMessage message = ((BMessage)iterator.next());
                DaoCore.deleteEntity(message);
            }
            unsubscribe();
            leaveRoom();
            clearMessages();

            List linkDatas = DaoCore.fetchEntitiesWithProperty(BLinkData.class, BLinkDataDao.Properties.ThreadId, this.entity.getId());
            DaoCore.deleteEntity((Entity) this.entity);
            for (Iterator iterator = linkDatas.iterator(); iterator.hasNext(); ) {
                BLinkData linkData = ((BLinkData)iterator.next());
                DaoCore.deleteEntity(linkData);
            }

            deferred.resolve(null);
        }

        return deferred.promise();

    }

    /**
     * Maps role names to stored codes: admin 1, mod 2, owner 3, anything else 0. role must be
     * non-null, since equals is called on it.
     */
    public void setRole(String role){
        if(role.equals("admin")){
            this.thread.setRole(1);
        }else if(role.equals("mod")){
            this.thread.setRole(2);
        }else if(role.equals("owner")){
            this.thread.setRole(3);
        }else{
            this.thread.setRole(0);
        }
    }

    public void setDeleteTime(Date date) {
        this.thread.setDeleteTime(date);
    }

    /** A room the user has left is no longer one the user is in. */
    public void setLeft(boolean left) {
        this.thread.setInRoom(!left);
    }

    /** Messages from before the user left stay hidden, like deleted history. */
    public void setLeaveDate(Date date) {
        this.thread.setDeleteTime(date);
    }

    public void setType(String type) {
        this.thread.setType(type);
    }

    public void setReadTime(Date date) {
        this.thread.setReadTime(date);
    }

    public void setDeleted(boolean deleted) {
        this.thread.setDeleted(deleted);
    }

    /**
     * leaveRoom, unsubscribe and clearMessages remove the thread, user and message listeners
     * registered under this thread's entity id; deleteThread calls all three.
     */
    public void leaveRoom() {
        getChatApi().getEventManager().removeThreadListener(entityId);
    }

    /**
     * The deferred is scoped to the background execution scope. The event manager receives it
     * along with the thread id and type, and the returned promise settles when it does.
     */
    public Promise<BThread, Void, Void> subscribe()
    {
        DeferredObject<BThread, Void, Void> dif = new ScopedDeferredObject<>(AndroidExecutionScope.BACKGROUND);
        getChatApi().getEventManager().observeThread(this.entityId, this.thread.getType(), dif);
        return dif.promise();
    }

    public void unsubscribe() {
        getChatApi().getEventManager().removeUserListener(this.entityId);
    }

    /**
     * Works like subscribe, but starts observing the thread's messages instead of the thread
     * itself.
     */
    public Promise<BThread, Void, Void> fetchAsync() {
        DeferredObject<BThread, Void, Void> dif = new ScopedDeferredObject<>(AndroidExecutionScope.BACKGROUND);
        getChatApi().getEventManager().observeMessages(this.entityId, this.thread.getType(), dif);
        return dif.promise();
    }

    public void clearMessages() {
        getChatApi().getEventManager().removeMessageListener(this.entityId);
    }

    public void syncType() {
        getChatApi().getEventManager().observeUser(this.entityId, this.thread.getType());
    }
}
