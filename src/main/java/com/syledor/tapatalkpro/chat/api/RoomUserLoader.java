/*
 * Loads one page of a room's members from the chat service as an RxJava Observable, and also
 * offers a plain callback request. loadUsers wraps the network call in Observable.create with an
 * EmitterCallback. It then flatMaps the parsed reply into BUser objects, linking each one to the
 * room's thread and saving it along the way. Nothing is requested until the Observable is
 * subscribed, and each subscription sends a new request.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.ralberia.chatsdk.dao.BLinkData;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class RoomUserLoader {

    public interface RoomUserCallback{
        void onResult(ApiResponse response);
    }

    private Context context;

    public RoomUserLoader(Context context) {
        // Only the application context is kept, so a loader that lives on does not hold an
        // activity.
        this.context = context.getApplicationContext();
    }

    public Observable<List<BUser>> loadUsers(final String roomId,final int start,final int count,final boolean descending) {
        // The thread is fetched or created as soon as loadUsers is called, before anyone
        // subscribes.
        final BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, roomId);
        return Observable.create(new Action1<Emitter<ApiResponse>>() {
            @Override
            public void call(Emitter<ApiResponse> emitter) {
                // The start, count and descending arguments select the page through the address
                // that ServiceUrls builds.
                new NetworkClient(context).requestAsync(ServiceUrls.listRoomUsersUrl(context, roomId, start, count, descending), new EmitterCallback(this,emitter));
            }
        }, Emitter.BackpressureMode.BUFFER).flatMap(new Func1<ApiResponse, Observable<List<BUser>>>() {
            @Override
            public Observable<List<BUser>> call(ApiResponse response) {
                List<BUser> userList = new ArrayList<>();
                // A null reply, or one with no "list" array, yields an empty list instead of an
                // error. Only network failures reach onError.
                if (response != null && response.getDataObject() != null) {
                    JSONObject userJson = response.getDataObject();
                    JSONArray itemArray = userJson.optJSONArray("list");
                    if (itemArray != null && itemArray.length() > 0) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject json = itemArray.optJSONObject(i);
                            // Entries that optBUser cannot turn into a user are skipped. Each
                            // valid user is linked to the thread with its role, saved, and then
                            // added to the result.
                            BUser user = BUser.optBUser(json);
                            if (user != null) {
                                BLinkData.saveLink(user, thread, 0L, user.getRole());
                                DaoCore.updateEntity(user);
                                userList.add(user);
                            }
                        }
                    }
                }
                return Observable.just(userList);
            }
        });
    }

    /**
     * Uses the same pattern as loadUsers without Rx: the callback gets the reply if it has a data
     * object, and null otherwise.
     */
    public void requestRoom(String url, final RoomUserCallback callback) {
        new NetworkClient(context).requestAsync(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                ApiResponse response = ApiResponse.parse(data);
                if (response != null && response.getDataObject() != null){
                    callback.onResult(response);
                    return;
                }else {
                    callback.onResult(null);
                }
            }
        });
    }

}
