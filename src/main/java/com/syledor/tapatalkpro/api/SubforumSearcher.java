/*
 * Queries a subforum search endpoint with the search text and a list of excluded ids, then parses
 * the response with ApiResponse. Each returned subforum's parent name is prefixed with its forum
 * name before the list goes to the callback. The callback always receives the original search
 * text, and a null list whenever the response is missing, not ok or has a malformed "sub_forums"
 * value.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import outline.support.StringHelper;

public class SubforumSearcher {

    public interface SubforumCallback {
        void onSubforums(ArrayList<Subforum> subforums, String searchQuery);
    }

    private Context context;

    public SubforumSearcher(Context c) {
        Context applicationContext = c.getApplicationContext();
        // The application context is kept when available, so the pending request does not hold an
        // activity.
        this.context = applicationContext != null ? applicationContext : c;
    }

    public void searchSubforums(String text, String exclusions, final SubforumCallback callback) {
        // Captured so the text is passed back unchanged with every result, including failures.
        final String searchQuery = text;
        // The text is encoded; exclusions are appended to the URL as given.
        String param = StringHelper.concat(BaseUrls.buildUrlWithDefaults(context, "http://apis.forumapp.example/search_sub_forum"),
                "&key=", Uri.encode(text));
        // Exclusions are appended without encoding, so the caller must pass them URL-safe.
        String url = StringHelper.concat(param, "&exclude_fids=", exclusions);
        NetworkClient engine = new NetworkClient(context);
        engine.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // A null response reports null rather than an empty list, so callers can tell
                // failure from no matches.
                if (response == null) {
                    callback.onSubforums(null, searchQuery);
                    return;
                }
                ApiResponse apiResponse = ApiResponse.parse(response);
                if (apiResponse != null && apiResponse.isStatusOk() && apiResponse.getDataObject() != null) {
                    JSONObject jsonResponse = apiResponse.getDataObject();
                    if (jsonResponse == null) {
                        callback.onSubforums(null, searchQuery);
                        return;
                    }
                    ArrayList<Subforum> subforums = new ArrayList<Subforum>();
                    // When the key is absent the callback gets an empty list, not null.
                    if (jsonResponse.has("sub_forums")) {
                        JSONArray subforumArray = jsonResponse.optJSONArray("sub_forums");
                        if (subforumArray == null) {
                            callback.onSubforums(null, searchQuery);
                            return;
                        }
                        for (int i = 0; i < subforumArray.length(); i++) {
                            // Each array entry is parsed directly; a non-object entry gives
                            // getSubForum a null argument.
                            Subforum subforum = Subforum.getSubForum(subforumArray.optJSONObject(i));
                            // The display path puts the forum name first, e.g. forum "Cars" and
                            // parent "Engines" become "Cars > Engines".
                            subforum.setParentForumName(subforum.getTapatalkForumName() + " > " + subforum.getParentForumName());
                            subforums.add(subforum);
                        }
                    }
                    callback.onSubforums(subforums, searchQuery);
                } else {
                    callback.onSubforums(null, searchQuery);
                }
            }
        });
    }
}
