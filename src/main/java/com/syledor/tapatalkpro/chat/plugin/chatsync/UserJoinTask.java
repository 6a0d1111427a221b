/*
 * Records one member's join for ThreadLinkListener from a single child snapshot. It acts only when
 * the listener's userId is the current network user or empty. The snapshot key is the member's
 * user id. A map value holding "time" creates a BLinkData with that join time unless the thread
 * already has the user. The member's FirebaseUserEntity is then registered remotely, and when the
 * member is the current user, a what=3 message with "threadID" and "userID" goes to the listener's
 * handler.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import android.os.Bundle;
import android.os.Message;
import android.os.Process;

import chat.sdk.network.managers.NetworkManager;

import com.ralberia.chatsdk.dao.BLinkData;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.DataSnapshot;

import java.util.Date;
import java.util.Map;

class UserJoinTask implements Runnable {
    final ThreadLinkListener listener;
    final DataSnapshot ds;

    UserJoinTask(ThreadLinkListener listener, DataSnapshot ds) {
        this.listener = listener;
        this.ds = ds;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        String uid = NetworkManager.getInstance().getNetworkAdapter().getCurrentUser().getEntityID();
        if (uid.equals(listener.userId) || listener.userId.equals("")) {
            String user_id = ds.getKey();
            BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, listener.threadId);
            BUser user = DaoCore.fetchOrCreateEntity(BUser.class, user_id);
            Map<String, Long> data = null;
            // A value that is not a map throws inside the try and is printed. data stays null, so
            // no link is saved, but registration below still runs.
            try {
                data = (Map<String, Long>) ds.getValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data != null && data.containsKey("time")) {
                if (!thread.hasUser(user)) {
                    Date joinDate = new Date(data.get("time"));
                    BLinkData.saveLink(user, thread, joinDate.getTime(), 0);
                }
            }
            // Runs for every processed child, whether or not a link was saved.
            FirebaseUserEntity.of(user).registerRemote();

            if (user_id.equals(uid)) {
                Message msg = new Message();
                msg.what = 3;
                Bundle bundle = new Bundle();
                bundle.putString("threadID", listener.threadId);
                bundle.putString("userID", user_id);
                msg.setData(bundle);
                listener.handler.sendMessage(msg);
            }
        }
    }
}
