/*
 * Process-wide registry of Firebase child listeners on a thread's "deletedMessages" node, keyed by
 * each listener's child path. addDeletedMessage attaches a listener only when its path isn't
 * registered yet, and removeDeletedMessage drops the entry and detaches the listener. Both must
 * get the same thread so that the detach reaches the node the listener was attached to.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeletedMessageManager {
    private Context appContext;
    private static DeletedMessageManager instance;
    private HashMap<String,Object> deletedMessagesMap;

    public void addDeletedMessage(BThread bThread,FirebaseChildListener childListener){
        // A second add for a path that is already registered does nothing, so this manager never
        // attaches two listeners for one path.
        if (deletedMessagesMap.get(childListener.getChildPath())==null){
            deletedMessagesMap.put(childListener.getChildPath(),childListener);
            FirebasePaths.getThreadRef(bThread.getEntityID(), bThread.getType())
                    .child("deletedMessages")
                    .addChildEventListener(childListener);
        }
    }

    public void removeDeletedMessage(BThread bThread,FirebaseChildListener childListener){
        // Null arguments are ignored, so callers can call remove without checking whether a
        // listener was ever added.
        if (childListener==null||bThread==null)
            return;
        deletedMessagesMap.remove(childListener.getChildPath());
        FirebasePaths.getThreadRef(bThread.getEntityID(), bThread.getType())
                .child("deletedMessages")
                .removeEventListener(childListener);
    }

    private DeletedMessageManager() {
        new AtomicBoolean(false);
        deletedMessagesMap=new HashMap<>();
    }

    /**
     * Lazily created singleton; it keeps the application context rather than the caller's, so an
     * activity passed in is not retained.
     */
    public static DeletedMessageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeletedMessageManager.class) {
                if (instance == null) {
                    instance = new DeletedMessageManager();
                    instance.appContext = context.getApplicationContext();
                }
            }
        }
        return instance;
    }

}
