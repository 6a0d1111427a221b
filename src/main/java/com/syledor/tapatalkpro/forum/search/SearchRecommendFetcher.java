/*
 * Loads search recommendations for one forum: fetchRecommendation builds the request URL and hands
 * a RecommendCallback to NetworkClient, whose convert turns the JSON response into a
 * ForumSearchRecommendModel and whose onSuccess passes that model to the caller's listener.
 * Trending topics, blogs and subforums are read from the "trending" object, while new articles and
 * people come from top-level keys. When the trending object is present its list is set even if
 * empty, whereas missing top-level blogs or people keys leave their lists unset and empty arrays
 * set them to null.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tools.request.BaseUrls;
import com.syledor.tools.json.NetworkClient;

import app.text.format.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRecommendFetcher {

    private Context context;

    public SearchRecommendFetcher(Context context) {
        this.context = context;
    }

    /**
     * Topics are added before blogs, each in array order; missing or empty arrays add nothing, so
     * the result is an empty list rather than null unless object itself is null. optJSONObject
     * yields null for an entry that is not an object, and that null is passed on to the factory.
     */
    private List<Object> parseTopicsAndBlogs(JSONObject object) {
        if (object == null)
            return null;

        List<Object> items = new ArrayList<>();

        if (object.has("topics")) {
            JSONArray topics = object.optJSONArray("topics");
            if (!isEmptyArray(topics)) {
                for (int i = 0; i < topics.length(); i++) {
                    JSONObject topicObject = topics.optJSONObject(i);
                    items.add(AppHelpers.createTopic(context, topicObject));
                }
            }
        }

        if (object.has("blogs")) {
            JSONArray blogs = object.optJSONArray("blogs");
            if (!isEmptyArray(blogs)) {
                for (int i = 0; i < blogs.length(); i++) {
                    JSONObject blogObject = blogs.optJSONObject(i);
                    items.add(AppHelpers.createBlogItem(blogObject));
                }
            }
        }

        return items;
    }

    private boolean isEmptyArray(JSONArray array) {
        return (array == null || array.length() == 0);
    }

    /**
     * Returns null, not an empty list, for a missing or empty array; entries that
     * Subforum.getSubForum turns into null are skipped, so the list can be shorter than the array.
     */
    private List parseSubforums(JSONArray array) {
        if (array == null || array.length() == 0)
            return null;

        List<Subforum> subforums = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            Subforum subforum = Subforum.getSubForum(object);
            if (subforum != null)
                subforums.add(subforum);
        }
        return subforums;
    }

    /**
     * Without a listener nothing is requested. The forum id is appended with "&fid=" to the URL
     * returned by BaseUrls.buildUrlWithDefaults.
     */
    public void fetchRecommendation(String forumId, OnRecommendLoadedListener listener) {
        if (null == listener)
            return;
        String url = "http://apis.forum-app.example/api/forum_search_recommendation";
        url = StringHelper.concat(BaseUrls.buildUrlWithDefaults(context, url), "&fid=", forumId);
        NetworkClient client = new NetworkClient(context);
        client.request(url, new RecommendCallback(listener, forumId));
    }

    private class RecommendCallback extends NetworkClient.ResponseCallback {

        private OnRecommendLoadedListener listener;
        private String forumId;

        @Override
        public void onSuccess(Object result) {
            // The cast has no check, so a null returned by convert reaches the listener as a null
            // model.
            ForumSearchRecommendModel model = (ForumSearchRecommendModel) result;
            listener.onRecommendLoaded(model);
        }

        @Override
        public Object convert(Object result) {
            // A result that is not a JSONObject yields a null model instead of an empty one.
            JSONObject object = result instanceof JSONObject ? (JSONObject) result : null;
            ForumSearchRecommendModel recommendModel = null;
            if (object != null) {
                recommendModel = new ForumSearchRecommendModel();
                // The try covers only the trending part: if it throws, the exception is printed
                // and blogs and people are still parsed into the partly filled model.
                try {
                    JSONObject trendingObject = object.optJSONObject("trending");
                    if (trendingObject != null) {
                        List<Object> trendingItems = parseTopicsAndBlogs(trendingObject);
                        recommendModel.setTrendingList(trendingItems);

                        if (trendingObject.has("forums")) {
                            JSONArray forums = trendingObject.optJSONArray("forums");
                            List subforums = parseSubforums(forums);
                            recommendModel.setSubforumList(subforums);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A present "blogs" key always calls the setter, passing null when the value is
                // empty or not an array, since optJSONArray returns null for non-arrays; an absent
                // key leaves the list untouched.
                if (object.has("blogs")) {
                    JSONArray blogsArray = object.optJSONArray("blogs");
                    List blogs = null;
                    if (!isEmptyArray(blogsArray)) {
                        blogs = new ArrayList<>();
                        for (int i = 0; i < blogsArray.length(); i++) {
                            JSONObject blogObject = blogsArray.optJSONObject(i);
                            blogs.add(AppHelpers.createBlogItem(blogObject));
                        }
                    }
                    recommendModel.setNewArticleList(blogs);
                }

                if (object.has("people")) {
                    JSONArray peoples = object.optJSONArray("people");
                    List<UserBean> userBeans = null;
                    if (!isEmptyArray(peoples)) {
                        userBeans = new ArrayList<>();
                        for (int i = 0; i < peoples.length(); i++) {
                            JSONObject userObject = peoples.optJSONObject(i);
                            // People entries that UserBean.getFollowUser turns into null are left
                            // out, so the list can be shorter than the array.
                            UserBean userBean = UserBean.getFollowUser(userObject);
                            if (userBean != null) {
                                userBeans.add(userBean);
                            }
                        }
                    }
                    recommendModel.setKolList(userBeans);
                }
            }

            return recommendModel;
        }

        RecommendCallback(OnRecommendLoadedListener listener, String forumId) {
            this.listener = listener;
            this.forumId = forumId;
        }
    }

    public interface OnRecommendLoadedListener {
        void onRecommendLoaded(ForumSearchRecommendModel model);
    }
}
