/*
 * Loads a page of the trending feed, either overall or for one forum. Each request parses the
 * response in convert, and onSuccess receives the resulting FeedPage. Both methods share
 * parseTrending, which keeps only trending and blog entries and builds them through AppHelpers.
 * Failures reach the callback as a null page.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.FeedPage;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.AppHelpers;

public class TrendingLoader {
    private Context context;

    public interface TrendingCallback {
        void onTrendingLoaded(FeedPage feedPage);
    }

    public void loadTrending(int page, TrendingCallback callback) {
        // page goes into the query before buildUrlWithDefaults adds its parameters.
        String url = "http://api.forumapp.example/api/getTrending?page=" + page;
        url = BaseUrls.buildUrlWithDefaults(context, url);
        NetworkClient client = new NetworkClient(context);
        client.request(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                FeedPage page = (FeedPage) result;
                // With a null callback the result is dropped.
                if (callback != null) {
                    callback.onTrendingLoaded(page);
                }
            }

            @Override
            public Object convert(Object result) {
                ApiResponse response = ApiResponse.parse(result);
                FeedPage page = null;
                if (response != null && response.isStatusOk() && response.getDataObject() != null) {
                    JSONObject root = response.getDataObject();
                    page = parseTrending(root);
                }
                return page;
            }
        });
    }

    public void loadTrendingByForum(String fid, int page, TrendingCallback callback) {
        String url = "http://api.forumapp.example/api/getTrending?";
        // fid goes in as it is, without encoding, and a null fid becomes the text null.
        url = url + "fid=" + fid;
        url += "&page=" + page;
        url = BaseUrls.buildUrlWithDefaults(context, url);
        NetworkClient client = new NetworkClient(context);
        client.request(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                FeedPage page = (FeedPage) result;
                if (callback != null) {
                    callback.onTrendingLoaded(page);
                }
            }

            @Override
            public Object convert(Object result) {
                ApiResponse response = ApiResponse.parse(result);
                FeedPage page = null;
                if (response != null && response.isStatusOk() && response.getDataObject() != null) {
                    JSONObject root = response.getDataObject();
                    page = parseTrending(root);
                }
                return page;
            }
        });
    }

    private FeedPage parseTrending(JSONObject data) {
        JSONArray jsonArray = data.optJSONArray("topics");
        // No topics array gives null, which callers cannot tell apart from a failed request.
        if (jsonArray == null) {
            return null;
        }
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject child = jsonArray.optJSONObject(i);
            JsonConfigReader reader = new JsonConfigReader(child);
            String feedType = reader.getString("feed_type", "");
            // Other feed types are skipped and order is kept, so topics typed trending, ad and
            // blog give a two-item page.
            if ("trending".equals(feedType)) {
                Object trending = AppHelpers.createTopic(context, child);
                list.add(trending);
            } else if ("blog".equals(feedType)) {
                Object blog = AppHelpers.createBlogItem(child);
                list.add(blog);
            }
        }
        FeedPage page = new FeedPage();
        page.setItems(list);
        return page;
    }

    public TrendingLoader(Context context) {
        // Only the application context is kept; parseTrending passes it to AppHelpers.createTopic.
        this.context = context.getApplicationContext();
    }
}
