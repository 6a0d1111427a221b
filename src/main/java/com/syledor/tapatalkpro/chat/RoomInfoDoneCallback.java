/*
 * Acts on the code that ChatRoomJoiner resolved with after a room-info request in ChatRoomFragment
 * failed.
 */
package com.syledor.tapatalkpro.chat;

import android.widget.Toast;

import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.DebugLog;

import org.jdeferred.DoneCallback;

class RoomInfoDoneCallback implements DoneCallback {
    final RoomInfoFailCallback parentCallback;
    final ApiResponse request;

    RoomInfoDoneCallback(RoomInfoFailCallback parentCallback, ApiResponse request) {
        this.parentCallback = parentCallback;
        this.request = request;
    }

    @Override
    public void onDone(Object result) {
        Integer code = (Integer) result;
        // For 2416 it only sets the fragment's needsForumLogin flag, which the log line ties to a
        // required login. For 404 it toasts the failed response's description. Any other code
        // finishes the activity, unless the activity is a SlidingMenuActivity, which stays open.
        if (code == 2416) {
            DebugLog.log("Chat-Tracking", parentCallback.parent.thread.getEntityID() + "Chatroom get single room info faild with need login");
            parentCallback.parent.needsForumLogin = true;
        } else if (code == 404) {
            DebugLog.log("Chat-Tracking", parentCallback.parent.thread.getEntityID() + "Chatroom get single room info faild with unkown " + request.getDescription());
            Toast.makeText(parentCallback.parent.activity, request.getDescription(), Toast.LENGTH_SHORT).show();
        } else if(!(parentCallback.parent.activity instanceof SlidingMenuActivity)){
            parentCallback.parent.activity.finish();
        }
    }
}
