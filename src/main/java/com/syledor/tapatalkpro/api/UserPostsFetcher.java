/*
 * Fetches a page of the user's posts and parses each one into a Topic that carries a subset of its
 * fields. The result is reported through onPostsLoaded or onPostsError. The fetcher is itself the
 * callback passed to its NetworkClient, so fetchPosts must set the listener before any response
 * arrives.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import shared.support.util.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPostsFetcher extends NetworkClient.ResponseCallback {
    public interface PostsListener {
        void onPostsLoaded(List<Topic> posts);

        void onPostsError(boolean isErrorNetwok, String errorMessage);
    }

    private Context context;
    private NetworkClient client;
    /**
     * onSuccess calls this without a null check, so it must be set by fetchPosts.
     */
    private PostsListener listener;

    public UserPostsFetcher(Context ctx) {
        ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.context = ctx;
        client = new NetworkClient(context);
    }

    /**
     * A value of 0 means the parameter is omitted. For example, per_page 20 with dateline 0
     * appends only the per_page value through StringHelper.appendInt.
     */
    public void fetchPosts(int per_page, long datalineLoad, PostsListener listener) {
        this.listener = listener;
        String url = BaseUrls.buildUrlWithDefaults(context, "http://api.forumhub.example/api/user/posts");
        if (datalineLoad != 0) {
            url += "&dateline=" + datalineLoad;
        }
        if (per_page != 0) {
            url = StringHelper.appendInt(url , "&per_page=", per_page);
        }
        client.get(url, this);
    }

    @Override
    public void onSuccess(Object obj) {
        ApiResponse response = ApiResponse.parse(obj);
        if (response == null || response.getDataObject() == null) {
            // A missing response or data object is reported with isErrorNetwok false and an empty
            // message.
            listener.onPostsError(false, "");
            return;
        }
        JSONObject dataObj = response.getDataObject();
        if (!response.isStatusOk()) {
            // This branch runs only when isStatusOk() is false, so the first argument is always
            // false here.
            listener.onPostsError(response.isStatusOk(), response.getDescription());
            return;
        }
        JSONArray allPosts = dataObj.optJSONArray("posts");
        List<Topic> allTopic = new ArrayList<>();
        if (allPosts != null) {
            // A JSONException at entry i stops the loop, and the topics parsed before i are still
            // delivered.
            try {
                for (int i = 0; i < allPosts.length(); i++) {
                    allTopic.add(parseTopic(allPosts.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.onPostsLoaded(allTopic);
    }

    /**
     * fid maps to the forum id setter named for the whole site, while subfid maps to forumId.
     * Missing strings become "", and missing integers get JsonConfigReader.defaultInt.
     */
    public Topic parseTopic(JSONObject object) throws JSONException {
        Topic topic = new Topic();
        JsonConfigReader jsonConfigReader = new JsonConfigReader(object);
        topic.setDateLine(jsonConfigReader.getInt("dateline", JsonConfigReader.defaultInt));
        topic.setForumId(jsonConfigReader.getString("subfid", ""));
        topic.setTapatalkForumId(jsonConfigReader.getString("fid", ""));
        topic.setId(jsonConfigReader.getString("tid", ""));
        topic.setTitle(jsonConfigReader.getString("title", ""));
        topic.setShortContent(jsonConfigReader.getString("short_content", ""));
        topic.setReplyCount(jsonConfigReader.getInt("reply_number", JsonConfigReader.defaultInt));
        topic.setForumLogoUrl(jsonConfigReader.getString("flogo", ""));
        topic.setForumName(jsonConfigReader.getString("forum_name", ""));
        return topic;
    }

}
