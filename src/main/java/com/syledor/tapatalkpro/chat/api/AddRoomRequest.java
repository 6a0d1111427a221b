/*
 * Asks the chat service to add a room for a forum id and room id, and reports the parsed reply
 * through AddRoomCallback. Only the parameters that are non-empty go into the query string. When
 * the reply carries a data object, the callback fires first. After that, the newest locally stored
 * message of the room's thread is passed to ForumUtils.updateLastMessage. A reply without data
 * gives the callback null, and so does a network failure.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.List;

import okhttp3.Call;

import shared.helper.text.util.StringHelper;

public class AddRoomRequest {

    private Context context;

    public AddRoomRequest(Context context){
        this.context = context;
    }

    public void addRoom(final String fid, final String roomId, final AddRoomCallback callback){
        // Each later parameter is appended with a leading "&", which treats the address from
        // buildUrlWithDefaults as already having a query part.
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.forumchat.example/api/firebase/add_room");
        // Example: fid "12" with roomId "" gives base&fid=12, and fid "" with roomId "r9" gives
        // base&room_id=r9.
        if (!StringUtils.isEmpty((CharSequence) fid)) {
            if (!StringUtils.isEmpty((CharSequence) fid)) {
                url = StringHelper.concat(url, "&fid=", fid);
            }
            if (!StringUtils.isEmpty((CharSequence) roomId)) {
                url = StringHelper.appendAndBuild(new StringBuilder(), url, "&room_id=", roomId);
            }
        } else if (!StringUtils.isEmpty((CharSequence) roomId)) {
            url = StringHelper.appendAndBuild(new StringBuilder(), url, "&room_id=", roomId);
        }
        new NetworkClient(context).requestAsync(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ApiResponse response = ApiResponse.parse(data);
                if (response != null && response.getDataObject() != null){
                    callback.onResult(response);
                    // The room id doubles as the entity id of the local thread.
                    BThread thread = DaoCore.fetchOrCreateEntity(BThread.class,roomId);

                    // This asks for at most one message in descending order, which is the newest.
                    // The last-message record is updated only when such a message exists.
                    List<BMessage> messageList = thread.getMessagesWithOrder(DaoCore.ORDER_DESC, 1);
                    if (!StringUtils.isEmptyList(messageList)){
                        ForumUtils.updateLastMessage(roomId, messageList.get(0));
                    }
                }else {
                    callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                // A null exception is logged with an empty suffix.
                DebugLog.log("Chat-Tracking", "Chatroom add room info faild with exception:" + (exception == null ? "" : exception));
                if (callback != null)
                    callback.onResult(null);
            }
        });
    }

    public interface AddRoomCallback{

        void onResult(ApiResponse response);

    }

}
