/*
 * Loads forum records from the server by id and by URL and returns them to a ForumListCallback.
 * fetchForums joins each list with commas into the fids and forum_urls parameters and sends a GET.
 * It then hands the reply's data object to parseForums, which turns each array element into a
 * TapatalkForum.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import app.common.text.outline.StringHelper;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumListFetcher {

    ForumListCallback forumListener;
    private Context context;

    public ForumListFetcher(Context context) {
        this.context = context;
    }

    /**
     * Prefers tapatalk_forums and falls back to forums, returning null when neither key holds an
     * array. An exception partway through returns the forums parsed before it instead of failing
     * the whole list.
     */
    private ArrayList<TapatalkForum> parseForums(JSONObject json) {
        if (json == null) return null;

        JSONArray forums = null;
        if (json.has("forums") || json.has("tapatalk_forums")) {
            forums = json.optJSONArray("tapatalk_forums");
            if (forums == null) {
                forums = json.optJSONArray("forums");
                if ( forums == null ) {
                    return null;
                }
            }
        } else {
            return null;
        }

        ArrayList<TapatalkForum> toReturn = new ArrayList<TapatalkForum>();
        try {
            for(int i = 0; i < forums.length(); i++){
                TapatalkForum tf = TapatalkForum.getForum(forums.optJSONObject(i));
                toReturn.add(tf);
            }
        } catch (Exception e) {}
        return toReturn;
    }

    public void fetchForums(List<String> strings, ArrayList<String> forumUrls, ForumListCallback callback) {
        forumListener = callback;
        Context context = this.context;

        // Each id gets a trailing comma except the last, so ["12", "34"] becomes 12,34 and a
        // single id has no comma. A null or empty list leaves the string empty and keeps the
        // parameter off the URL.
        String fidString = "";
        if (strings != null && strings.size() > 0) {
            for (int i = 0; i < strings.size(); i++) {
                int last = strings.size() - 1;
                StringBuilder builder = StringHelper.newBuilder(fidString);
                if (i < last) {
                    builder.append(strings.get(i)).append(",");
                } else {
                    builder.append(strings.get(i));
                }
                fidString = builder.toString();
            }
        }
        String forumUrlString = "";
        if (forumUrls != null && forumUrls.size() > 0) {
            for (int i = 0; i < forumUrls.size(); i++) {
                if (i < forumUrls.size() - 1) {
                    forumUrlString = StringHelper.newBuilder(forumUrlString).append(forumUrls.get(i)).append(",").toString();
                } else {
                    forumUrlString = StringHelper.newBuilder(forumUrlString).append(forumUrls.get(i)).toString();
                }
            }
        }
        String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forumhub.example/api/forum/list");
        if (!StringUtils.isEmpty(fidString)) {
            url = StringHelper.concat(url, "&fids=", fidString);
        }
        if (!StringUtils.isEmpty(forumUrlString)) {
            url = StringHelper.concat(url, "&forum_urls=", forumUrlString);
        }
        NetworkClient networkClient = new NetworkClient(context);
        networkClient.get(url, new NetworkClient.ResponseCallback() {

            @Override
            public void onSuccess(Object response) {
                // A JSONObject reply is parsed and its forums are passed on, which may be null
                // when neither forums key holds an array. Any other reply reports null.
                if (response != null && response instanceof JSONObject) {
                    ApiResponse apiResponse = ApiResponse.parse(response);
                    ArrayList<TapatalkForum> arrayList = parseForums(apiResponse.getDataObject());
                    forumListener.onForumsLoaded(arrayList);
                } else {
                    forumListener.onForumsLoaded(null);
                }
            }

        });
    }


    /**
     * forums is null when the request produced no usable list.
     */
    public interface ForumListCallback {
        void onForumsLoaded(ArrayList<TapatalkForum> forums);
    }
}
