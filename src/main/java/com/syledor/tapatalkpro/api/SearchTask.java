/*
 * Sends "search" calls through a TapatalkEngine and, as that engine's callback, turns responses
 * for "search" or "search_topic" into a SearchResult for the most recent callback. The search_id
 * from each parsed response is kept and sent on the next search that is not marked new, so later
 * pages continue the same result set. The engine reports whether more results exist through
 * setDone, which isDone returns; isCancelled is always false.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.SearchResult;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends a search request to the /search call.
 */
@Deprecated
public class SearchTask implements EngineCallback {

    public interface SearchCallback {
        void onResult(SearchResult searchResult);
    }

    /**
     * Replaced by every search call; a response arriving after a newer call goes to the newer
     * callback.
     */
    private SearchCallback callback;
    private Context context;
    private TapatalkEngine engine;
    /**
     * Set by the engine through setDone and returned by isDone.
     */
    private boolean hasMore;
    /**
     * The id from the last parsed response; empty or null means the next search starts fresh.
     */
    private String searchId;

    public SearchTask(Context context, ForumStatus forumStatus) {
        Context applicationContext = context.getApplicationContext();
        // The application context is kept when available, so this task does not hold an activity.
        this.context = applicationContext != null ? applicationContext : context;
        // No response converter is given, so onResponse receives the engine's raw response.
        this.engine = new TapatalkEngine(this, forumStatus, this.context, null);
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        // Responses for any other method are ignored and no callback fires.
        if (engineResponse.getMethod().equals("search") || engineResponse.getMethod().equals("search_topic")) {
            // The response is assumed to be a HashMap or null; another type would fail this cast.
            HashMap<String, Object> responseMap = (HashMap<String, Object>) engineResponse.getResponse();
            SearchResult searchResult = new SearchResult();
            MapConfigReader configReader = new MapConfigReader(responseMap);
            // A null response still produces an empty SearchResult, which is delivered to the
            // callback.
            if (responseMap != null) {
                searchResult.setResultText(configReader.getString("result_text", ""));
                searchResult.setResult(configReader.getBoolean("result", false));
                // The raw search_id is kept for the next page, and the result gets the same
                // value. A missing id stores an empty string, so the next search sends no
                // searchid.
                String nextSearchId = configReader.getString("search_id", "");
                searchResult.setSearchId(nextSearchId);
                searchId = nextSearchId;
                searchResult.setTotalTopicNum(configReader.getInt("total_topic_num", 0));
                configReader.getInt("total_unread_num", MapConfigReader.defaultInt).intValue();
                searchResult.setTotalPostNum(configReader.getInt("total_post_num", MapConfigReader.defaultInt));
                if (responseMap.containsKey("topics")) {
                    // Each entry of "topics" and "posts" is cast to a map and turned into a Topic
                    // bean with the stored context.
                    Object[] topicsArray = (Object[]) responseMap.get("topics");
                    List<Topic> topics = new ArrayList<Topic>();
                    for (int i = 0; i < topicsArray.length; i++) {
                        topics.add(Topic.createTopicBean((HashMap<String, Object>) topicsArray[i], context));
                    }
                    searchResult.setTopics(topics);
                }
                if (responseMap.containsKey("posts")) {
                    Object[] postsArray = (Object[]) responseMap.get("posts");
                    List<Topic> posts = new ArrayList<Topic>();
                    for (int i = 0; i < postsArray.length; i++) {
                        posts.add(Topic.createTopicBean((HashMap<String, Object>) postsArray[i], context));
                    }
                    searchResult.setPosts(posts);
                }
            }
            // A search started with a null callback still sends the request, but its result is
            // dropped here.
            if (callback != null) {
                callback.onResult(searchResult);
            }
        }
    }

    public void search(String keywords, boolean titleOnly, boolean showPosts, String userId, String searchUser,
                       String threadId, String forumId, int page, boolean isNewSearch, boolean startedBy, SearchCallback callback) {
        this.callback = callback;
        ArrayList<Object> arrayList = new ArrayList<Object>();
        byte[] searchValue = null;
        try {
            // Keywords are sent as UTF-8 bytes, falling back to the platform default charset.
            searchValue = keywords.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            searchValue = keywords.getBytes();
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // Pages are requested 20 items at a time; page is passed through as given.
        hashMap.put("page", page);
        hashMap.put("perpage", 20);
        // An empty keyword string produces no bytes, so the keywords entry is left out.
        if (searchValue.length > 0) {
            hashMap.put("keywords", searchValue);
        }
        hashMap.put("titleonly", titleOnly ? 1 : 0);
        // Optional filters are added only when non-empty, so the server sees no key rather than a
        // blank value.
        if (threadId != null && !"".equals(threadId)) {
            hashMap.put("threadid", threadId);
        }
        hashMap.put("started_by", startedBy ? 1 : 0);
        hashMap.put("showposts", showPosts ? 1 : 0);

        if (!StringUtils.isEmpty(searchUser)) {
            hashMap.put("searchuser", searchUser);
        }
        if (!StringUtils.isEmpty(forumId)) {
            hashMap.put("forumid", forumId);
        }
        // A new search does not continue the previous result set
        if (!isNewSearch && !StringUtils.isEmpty(this.searchId)) {
            hashMap.put("searchid", this.searchId);
        }
        if (!StringUtils.isEmpty(userId)) {
            hashMap.put("userid", userId);
        }
        // The whole map is sent as a single positional parameter.
        arrayList.add(hashMap);
        engine.call("search", arrayList);
    }

    @Override
    public void setDone(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return this.hasMore;
    }

}
