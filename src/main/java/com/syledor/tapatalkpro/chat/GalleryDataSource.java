/*
 * Fetches one page of images posted in a chat room from a remote API and turns the JSON answer
 * into ChatGalleryItem objects. loadGallery adds the session's auid and token, the room id, page
 * and page size to the common request parameters, and on success passes the parsed ApiResponse to
 * handleResponse, which hands the items and the total count to the callback.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class GalleryDataSource {

    // Results are handed to the caller's GalleryLoadListener
    public interface GalleryDataCallback{
    }

    private Context context;

    public GalleryDataSource(Context context) {
        this.context = context;
    }

    public void loadGallery(String firebaseChatroomId, int pageNo, int itemsPerPage, GalleryDataCallback callback) {
       NetworkClient nc = new NetworkClient(context);
       HashMap<String, Object> params = RequestParamsBuilder.create(context)
               .toMap();
       params.put("au_id", UserSession.getInstance().getAuid());
       params.put("token", UserSession.getInstance().getToken());
       params.put("room_id", firebaseChatroomId);
       params.put("page", pageNo);
       params.put("perpage", itemsPerPage);
       nc.request("https://apis.forum-app.example/api/firebase/list_room_image", params, new NetworkClient.ResponseCallback() {
                   @Override
                   public void onSuccess(Object result) {
                       // With a null callback the answer is not parsed at all.
                       if(callback != null) {
                           ApiResponse apiResponse = ApiResponse.parse(result);
                           handleResponse(apiResponse, callback);
                       }
                   }
               }
       );
    }

    /**
     * The callback is cast to GalleryLoadListener, so callers must pass an object implementing
     * that type or the cast throws ClassCastException.
     */
    private void handleResponse(ApiResponse apiResponse, GalleryDataCallback callback) {
        List<ChatGalleryItem> result = new ArrayList<>();
        Long zero = 0L;

        // A missing or unparsable answer is reported as an empty list with total 0.
        if(apiResponse == null) {
            ((GalleryLoadListener) callback).onItemsLoaded(result, 0L);
            return;
        }

        JsonConfigReader jcr = new JsonConfigReader(apiResponse.getDataObject());

        // total is the server's count over all pages, defaulting to 0; list entries become items
        // in order, with missing strings as empty text and a missing time as 0.
        long total = jcr.getLong("total", zero);
        JSONArray values = jcr.getJSONArray("list", JsonConfigReader.defaultArray);
        if(values != null) {
            for (int i = 0; i < values.length(); i++) {
                JsonConfigReader json = new JsonConfigReader(values.optJSONObject(i));
                ChatGalleryItem item = new ChatGalleryItem();
                item.setRoomId(json.getString("room_id", ""));
                item.setRoomType(json.getString("room_type", ""));
                item.setMsgId(json.getString("msg_id", ""));
                item.setMsgUID(json.getString("msg_uid", ""));
                item.setPhoto(json.getString("url", ""));
                item.setThumbnail(json.getString("thumbnail", ""));
                item.setTimeStamp(json.getLong("time", zero));
                item.setAdultImageScore(json.getInt("adult_score", (Integer) null));
                result.add(item);
            }
        }

        ((GalleryLoadListener) callback).onItemsLoaded(result, total);

    }
}
