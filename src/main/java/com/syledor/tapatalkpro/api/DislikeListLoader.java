/*
 * Loads one page of dislike entries, 20 per page and optionally limited to one forum, and turns
 * the JSON list into DislikeItem objects for a callback. The callback is kept in a field when the
 * request starts, and handleDislikeResponse reads it when the response arrives. Every failure path
 * reports null, while a valid response without a list key reports an empty list.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.DislikeItem;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DislikeListLoader {

    private Activity activity;
    private DislikeListCallback callback;

    public interface DislikeListCallback {
        void onLoaded(ArrayList<DislikeItem> list);
    }

    public DislikeListLoader(Activity activity) {
        this.activity = activity;
    }

    public void loadDislikeList(String fid, int page, DislikeListCallback callback) {
        String url = "http://api.forumapp.example/api/dislike/list";
        url = BaseUrls.buildUrlWithDefaults(activity, url);
        // An empty fid sends no fid parameter at all.
        if (!StringUtils.isEmpty((CharSequence) fid)) {
            url = url + "&fid=" + fid;
        }
        url = url + "&page=" + page;
        int per_page = 20;
        url = url + "&per_page=" + per_page;
        // Because the callback is kept in this one field, each response goes to the callback of
        // the latest loadDislikeList call on this instance.
        this.callback = callback;
        NetworkClient client = new NetworkClient(activity);
        client.request(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject root = (JSONObject) result;
                handleDislikeResponse(root);
            }
        });
    }

    /**
     * A null root, a non-ok status, missing data or a list key that is not an array all give
     * onLoaded(null). An absent list key gives an empty list, so callers can tell a failure from
     * having no entries.
     */
    private void handleDislikeResponse(JSONObject root) {
        if (root == null) {
            callback.onLoaded(null);
        } else {
            ApiResponse response = ApiResponse.parse(root);
            if (response != null && response.isStatusOk() && response.getDataObject() != null) {
                JSONObject data = response.getDataObject();
                if (data == null) {
                    callback.onLoaded(null);
                    return;
                }
                ArrayList<DislikeItem> list = new ArrayList<>();
                if (data.has("list")) {
                    JSONArray jsonArray = data.optJSONArray("list");
                    if (jsonArray == null) {
                        callback.onLoaded(null);
                        return;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject child = jsonArray.optJSONObject(i);
                        JsonConfigReader reader = new JsonConfigReader(child);
                        DislikeItem item = new DislikeItem();
                        // Missing fields become empty strings rather than null.
                        item.setFid(reader.getString("fid", ""));
                        item.setPid(reader.getString("pid", ""));
                        item.setTid(reader.getString("tid", ""));
                        item.setTopicTitle(reader.getString("topic_title", ""));
                        list.add(item);
                    }
                }
                callback.onLoaded(list);
            } else {
                callback.onLoaded(null);
            }
        }
    }
}
