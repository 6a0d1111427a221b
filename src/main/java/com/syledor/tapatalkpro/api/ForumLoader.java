/*
 * Fetches forum records from the forum list API and hands them to a ForumListCallback, with a
 * shortcut for a single forum id already held in CacheManager2. loadForums stores the callback in
 * a field, builds the request URL and starts the fetch. ResponseDispatcher routes the reply to
 * handleForumsResponse, which parses the forums, caches each under its id and calls the stored
 * callback. loadForum tries ForumRepository first and falls back to loadForums on a fresh loader.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ForumLoader {
    private Context context;
    CacheManager2 cache;

    /**
     * Set by each loadForums call and read when a response arrives, so a second call on the same
     * instance before the first reply lands makes both replies reach the newer callback.
     */
    ForumListCallback listener;
    boolean updateExisting = false;

    public ForumLoader(Context context) {
        this.context = context;
        cache = CacheManager2.getInstance(context);
    }

    public void loadForums(String fids, ForumListCallback listener) {
        this.listener = listener;

        boolean cacheHit = false;

        // Only a single id with no comma can be served from cache; e.g. fids "123" looks up
        // "forum_cache_123", the same key handleForumsResponse writes. A list like "1,2" always
        // goes to the server.
        if (!StringUtils.isEmpty(fids)) {
            if (!fids.contains(",")) {
                Object list = cache.get("forum_cache_" + fids);
                if (list != null && list instanceof TapatalkForum) {
                    ArrayList<TapatalkForum> forum = new ArrayList<>();
                    forum.add((TapatalkForum) list);
                    this.listener.onForumsLoaded(forum);
                    cacheHit = true;
                }
            }

            if (cacheHit) return;
        }

        // Build the forum API url
        String url = BaseUrls.buildUrlWithDefaults(context, "http://apis.forumapp.example/api/forum/list");

        // Add any parameters
        if (!StringUtils.isEmpty(fids)) url = url + "&fids=" + fids;

        String cid = null;
        if (!StringUtils.isEmpty(cid)) url = url + "&cid=" + cid;

        // Perform the server call and handle the response
        NetworkClient client = new NetworkClient(context);
        client.fetch(url, new ResponseDispatcher());
    }

    void handleForumsResponse(Object result) {
        if (listener != null) {
            ArrayList<TapatalkForum> forums = new ArrayList<>();
            ApiResponse response = ApiResponse.parse(result);
            // A null parse result or a missing data object still ends with the callback receiving
            // an empty list.
            if (response != null && response.getDataObject() != null) {
                try {
                    JSONArray array = response.getDataObject().optJSONArray("forums");
                    // If the "forums" array is absent or an item is malformed, the exception ends
                    // the loop and is caught below, so the callback gets whatever forums were
                    // added before it.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        TapatalkForum forum;
                        if (updateExisting) {
                            forum = ForumRepository.loadForum(jsonObject.optInt("id"));
                            TapatalkForum.setTapatalkForumFromJson(forum, jsonObject);
                        } else {
                            forum = TapatalkForum.getForum(jsonObject);
                        }
                        forums.add(forum);
                        // Storing each forum lets a later single-id loadForums answer from cache
                        // without a request.
                        cache.put("forum_cache_" + forum.getId(), forum, -1);
                    }
                } catch (Exception e) {
                    // Keep the forums parsed so far
                }
            }
            listener.onForumsLoaded(forums);
        }
    }

    /**
     * A non-numeric or null id throws NumberFormatException before the database lookup, so it goes
     * straight to the API with the raw string as fids.
     */
    public void loadForum(String forumId, final ForumCallback callback) {
        TapatalkForum forum = null;
        try {
            // This will only work if the forum ID is an int
            int fid = Integer.valueOf(forumId);
            forum = ForumRepository.loadForum(fid);
        } catch (NumberFormatException e) {
            // Ignore, we'll just fail silently
        }
        // The fallback runs on a new ForumLoader so its stored listener does not replace this
        // instance's listener; only the first returned forum is passed on, or null when none came
        // back.
        if (forum != null) {
            // If loaded from DB, return the forum immediately.
            callback.onForumLoaded(forum);
        } else {
            // Otherwise, load via API and run the callback in the API callback.
            new ForumLoader(this.context).loadForums(forumId, new ForumListCallback() {
                @Override
                public void onForumsLoaded(ArrayList<TapatalkForum> forums) {
                    if (forums != null && forums.size() > 0) {
                        callback.onForumLoaded(forums.get(0));
                    } else {
                        callback.onForumLoaded(null);
                    }
                }
            });
        }
    }

    private class ResponseDispatcher extends NetworkClient.ResponseCallback {

        public void onSuccess(Object result) {
            handleForumsResponse(result);
        }
    }

    public interface ForumListCallback {
        void onForumsLoaded(ArrayList<TapatalkForum> forums);
    }


    public interface ForumCallback {
        void onForumLoaded(TapatalkForum forum);
    }
}
