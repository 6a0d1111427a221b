/*
 * Keeps local thread–user links in step with a thread's member children. Added and changed
 * children are each handed to a UserJoinTask on ChatExecutor while the listener is enabled.
 * Removed children delete the matching BLinkData on the calling thread. The fields are
 * package-visible because UserJoinTask reads them from the listener.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import android.os.Handler;

import chat.sdk.network.core.EntityPath;

import com.ralberia.chatsdk.dao.BLinkData;
import com.ralberia.chatsdk.dao.BLinkDataDao;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.DataSnapshot;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.plugin.ListenerToken;

import de.greenrobot.dao.Property;

import java.util.ArrayList;

public class ThreadLinkListener extends ListenerToken {

    String threadId;
    /**
     * UserJoinTask does its work only when this equals the current user's id or is the empty
     * string.
     */
    String userId;
    /**
     * Receives the what=3 message that UserJoinTask sends when the member is the current user.
     */
    Handler handler;

    static {
        new ArrayList<Runnable>();
    }

    public ThreadLinkListener(String userId, String threadId, Handler handler) {
        super(1);
        this.userId = userId;
        this.handler = handler;
        this.threadId = threadId;
    }


    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
        if (isEnabled()) {
            UserJoinTask task = new UserJoinTask(this, dataSnapshot);
            ChatExecutor.getInstance().execute(task);
        }
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {

        if (isEnabled()) {
            UserJoinTask task = new UserJoinTask(this, dataSnapshot);
            ChatExecutor.getInstance().execute(task);
        }
    }

    /**
     * Runs directly on the calling thread without the isEnabled check. The user id is index 1 of
     * the snapshot path. The link matching thread id and user id is passed to DaoCore.deleteEntity.
     */
    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        String path = dataSnapshot.getRef().toString();
        String userId = new EntityPath(path).idAt(1);
        BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, threadId);
        BUser user = DaoCore.fetchOrCreateEntity(BUser.class, userId);
        // The link is looked up by the database ids from getId of thread and user, not by their
        // entity ids.
        BLinkData link = DaoCore.fetchEntityWithProperties(BLinkData.class,
                new Property[]{BLinkDataDao.Properties.ThreadId, BLinkDataDao.Properties.UserId},
                thread.getId(), user.getId());
        DaoCore.deleteEntity(link);
    }
}
