/*
 * Forwards changes to a user's rooms-updated value while the listener is enabled. Each change is
 * handled on ChatExecutor at background priority. A non-null value is written as a string into the
 * FirebaseUserEntity for userId, and a "load_newchatroom" event carrying the same string is
 * posted. A null value does nothing.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import android.os.Handler;
import android.os.Process;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.plugin.ListenerToken;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.DebugLog;

import org.jdeferred.Deferred;

public class RoomsUpdateListener extends ListenerToken {

    private String userId;

    public RoomsUpdateListener(String userId,Deferred<Void, Void, Void> dr,
                               Handler handler) {
        super(0);
        this.userId = userId;
    }


    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (isEnabled()) {
            ChatExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    if(dataSnapshot.getValue() != null) {
                        DebugLog.log("firebase", "thread update onDataChange called");
                        FirebaseUserEntity entity=FirebaseUserEntity.fromId(userId);
                        // String.valueOf turns any value into text, so a number 1500 is stored and
                        // posted as "1500".
                        entity.entity.setUserRoomsUpdated(String.valueOf(dataSnapshot.getValue()));
                        String roomsUpdated = String.valueOf(dataSnapshot.getValue());
                        EventMessage eventMessage = new EventMessage("com.tapatalk.kontrolkalemicomforum|" + "load_newchatroom");
                        eventMessage.getDataMap().put("rooms_updated", roomsUpdated);
                        ForumUtils.postEvent(eventMessage);
                    }
                }
            });
        }

    }

    @Override
    public void onCancelled(DatabaseError firebaseError) {

    }
}
