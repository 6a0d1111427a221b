/*
 * Fetches trending topics related to a given topic through NetworkClient and passes the parsed
 * list to a TrendingListener. searchTrending builds a GET query on top of a base URL from
 * BaseUrls. convert turns the reply's topics array into Topic objects, and onSuccess hands that
 * list, or null when the reply had no topics array, to the listener when the listener is not null.
 */
package com.syledor.tapatalkpro.b.rxengine;

import android.content.Context;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import androidx.core.app.AppHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads trending topics from the trending search service.
 */
public class TrendingTopicsLoader {

    public interface TrendingListener {
        void onTopicsLoaded(List<Topic> topics);
    }

    private Context context;

    public TrendingTopicsLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void searchTrending(String fids, String topicTitle, String topicId, TrendingListener listener) {
        NetworkClient networkClient = new NetworkClient(context);

        StringBuilder tempUrl = new StringBuilder();
        // Query parameters are appended with a leading ampersand after the base URL returned by
        // buildUrlBasic.
        tempUrl.append(BaseUrls.buildUrlBasic(context, "http://apis.forumhub.example/search_trending"));
        // Only the title is URL-encoded, using the single-argument URLEncoder.encode and so the
        // platform default charset; fids and topicId are appended unencoded.
        tempUrl.append("&key=").append(URLEncoder.encode(topicTitle));
        tempUrl.append("&fids=").append(fids);
        tempUrl.append("&topic_id=").append(topicId);
        tempUrl.append("&type=0");
        // exclude_ids joins fids and the topic id with an underscore, so fids "12" and topic id
        // "345" give exclude_ids=12_345.
        tempUrl.append("&exclude_ids=").append(fids);
        tempUrl.append("_").append(topicId);
        tempUrl.append("&must_image=1");
        tempUrl.append("&channel=topic");

        String url = tempUrl.toString();
        networkClient.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert(Object response) {
                // A reply that is not a JSONObject, or has no topics key, converts to null, and
                // that null reaches the listener.
                if (response instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) response;
                    if (jsonObject.has("topics")) {
                        return parseTopics(jsonObject.optJSONArray("topics"));
                    }
                }
                return null;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object result) {
                // The cast relies on convert returning either a List of Topic or null.
                List<Topic> topicList = (List<Topic>) result;
                if (listener != null) {
                    listener.onTopicsLoaded(topicList);
                }
            }
        });
    }

    private List<Topic> parseTopics(JSONArray jsonArray) {
        // A missing array yields null rather than an empty list.
        if (jsonArray == null) return null;
        List<Topic> topicList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            // Entries for which createTopicBean returns null are skipped, so the list can be
            // shorter than the array.
            Topic topic = Topic.createTopicBean(context, jsonObject);
            if (topic != null) {
                topicList.add(topic);
            }
        }
        return topicList;
    }
}
