/*
 * Searches the forum directory through one search endpoint in several ways: a callback search that
 * can answer an empty first-page query from two on-disk lists, a keyword lookup returning filtered
 * forums, and Rx streams for explore categories and plain search results. parseSearchResult writes
 * the cached lists only for an empty search key on page 1, the same condition under which
 * searchForums reads them back. parseForums drops site_type 4 entries, while parseForumList keeps
 * every parsed element; both return null for a missing or empty array. Each request goes through
 * NetworkClient and reports back through a callback, emitter or Observable.
 */
package com.syledor.tapatalkpro.b.account;

import android.content.Context;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.directory.search.ExploreModel;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.RequestParamsBuilder;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;

import androidx.core.app.AppHelpers;
import common.base.util.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ForumSearchManager {
    private Context context;
    /**
     * Set by searchForums just before a network request is sent.
     */
    SearchCallback searchCallback;

    public ForumSearchManager(Context ctx) {
        // Keeps the application context rather than ctx itself, so a manager kept beyond ctx's
        // lifetime does not keep ctx referenced.
        this.context = ctx.getApplicationContext();
    }

    /**
     * Delivers results to callback either at once from the cache or later from the network; a null
     * callback makes the call do nothing. A searchThroughTag of -1 leaves tag_search out, page 0
     * leaves page out, and cid is sent as the type parameter.
     */
    public void searchForums(String key, int onboardSearch, int searchThroughTag, String cid,
                             int page, SearchCallback callback) {
        if (null == callback) {
            return;
        }

        // Becomes true only when a cached list was delivered, and that is what stops the network
        // request below.
        boolean hasCache = false;
        // with an empty key, the first page is served from the local cache when it has data
        if (StringUtils.isEmpty(key) && page == 1) {
            ArrayList<TapatalkForum> tapatalkForums = null;
            ArrayList<TapatalkForum> tapatalkBlogs = null;
            boolean cacheRead = false;

            // Both reads must succeed; if either throws, cacheRead stays false and the search goes
            // to the network even when one file was readable.
            try {
                String global_search_forums = CacheManager.getSearchForumsCachePath(context);
                String global_search_blogs = CacheManager.getSearchBlogsCachePath(context);

                tapatalkForums = AppHelpers.readForumListCache(global_search_forums);
                tapatalkBlogs = AppHelpers.readForumListCache(global_search_blogs);
                cacheRead = true;
            } catch (Exception e) {

            }

            if (cacheRead) {
                // A null cid also takes this branch. For "blog" the blog list is delivered only
                // when it is non-empty. For any other value both cached lists are delivered when
                // either is non-empty.
                if (!"all".equals(cid) && !"forum".equals(cid)) {
                    boolean cacheBlog;
                    if ("blog".equals(cid)) {
                        cacheBlog = !StringUtils.isEmpty(tapatalkBlogs);
                    } else {
                        cacheBlog = !StringUtils.isEmpty(tapatalkForums) || !StringUtils.isEmpty(tapatalkBlogs);
                    }
                    if (cacheBlog) {
                        if ("blog".equals(cid)) {
                            callback.onResult(tapatalkBlogs, null, "");
                        } else {
                            callback.onResult(tapatalkForums, tapatalkBlogs, "");
                        }
                        hasCache = true;

                    }
                } else {
                    // For cid "all" or "forum" only the forum list counts: with cached forums [f1]
                    // and blogs [b1] the callback gets ([f1], null, "") and the blogs are not
                    // delivered, and with no cached forums the network is used.
                    if (!StringUtils.isEmpty(tapatalkForums)) {

                        callback.onResult(tapatalkForums, null, "");
                        hasCache = true;
                    }
                }
            }
        }
        // A cache hit ends here, so no request is sent and the searchCallback field keeps its
        // earlier value.
        if (hasCache)
            return;

        this.searchCallback = callback;
        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.withUser();

        HashMap<String, Object> params = builder.toBasicMap();
        params.put("compact", 1);
        params.put("per_page", 10);
        params.put("onboarding", onboardSearch);
        // -1 is the value that leaves tag search out of the request; any other value, including 0,
        // is sent.
        if(searchThroughTag != -1){
            params.put("tag_search", searchThroughTag);
        }

        if (!StringUtils.isEmpty(key)) {
            // The key is sent after passing through StringUtils.encode; an empty or null key sends
            // no key, which on page 1 is the case the cache handles.
            params.put("key", StringUtils.encode(key));
        }
        if (!StringUtils.isEmpty((CharSequence) null)) {
            params.put("cid", null);
        }
        // page 0 omits the page parameter; page 1 is the only page that reads the cache above.
        if (page != 0) {
            params.put("page", page);
        }
        // Here cid goes out under the name type, unlike searchForumsObservable, which sends cid
        // and type as separate parameters.
        if (!StringUtils.isEmpty(cid)) {
            params.put("type", cid);
        }



        // The response goes to ForumListCallback together with this manager, the key and the page.
        new NetworkClient(context).post("https://apis.service.example/search_forum_v2", params, new ForumListCallback(this, key, page));
    }

    /**
     * Turns a search response into a map with "forums" and "blogs"; returns null when the response
     * does not parse, has a non-OK status or carries no data object. A map value is null when its
     * array is present but empty, since both parsers return null for that case, and an empty list
     * when the key is absent.
     */
    final HashMap<String, Object> parseSearchResult(JSONObject jsonObject, String searchForum, int searchPage) {
        ApiResponse response = ApiResponse.parse(jsonObject);
        if (response == null || !response.isStatusOk()) {
            return null;
        }
        JSONObject object = response.getDataObject();
        if (object == null) {
            return null;
        }
        // parse tapatalk blogs
        ArrayList<TapatalkForum> tapatalkBlogs = new ArrayList<>();
        ArrayList<TapatalkForum> finalBlog = new ArrayList<>();
        ArrayList<Object> forumList = new ArrayList<>();
        try {
            // getJSONArray throws when a key holds something other than an array; the catch below
            // then skips the remaining parsing and both cache writes.
            if (object.has("tapatalk_blogs")) {

                tapatalkBlogs = parseForumList(object.getJSONArray("tapatalk_blogs"));
            }
            // parse forum list
            if (object.has("tapatalk_forums")) {
                // The same forum array is parsed twice: the list without site_type 4 entries goes
                // back to the caller, while the unfiltered list from parseForumList is what gets
                // cached.
                JSONArray forumJSON = object.getJSONArray("tapatalk_forums");
                forumList = parseForums(forumJSON);
                finalBlog = parseForumList(forumJSON);
            }
            // Each cache write has its own try, so a failing forum write does not stop the blog
            // write.
            if (StringUtils.isEmpty(searchForum) && searchPage == 1) {
                try {
                    AppHelpers.writeForumListCache(finalBlog, CacheManager.getSearchForumsCachePath(context));
                } catch (Exception e) {

                }
                try {
                    AppHelpers.writeForumListCache(tapatalkBlogs, CacheManager.getSearchBlogsCachePath(context));
                } catch (Exception e) {

                }

            }
        } catch (JSONException e) {
            // keep whatever was parsed before the error
        }

        HashMap<String, Object> map = new HashMap<>();


        map.put("forums", forumList);
        map.put("blogs", tapatalkBlogs);

        return map;
    }

    /**
     * Returns null for a null or empty array; otherwise the forums built by
     * TapatalkForum.getForum, leaving out site_type 4 entries, null results and elements that are
     * not JSON objects. For [{site_type:1}, {site_type:4}] the list has at most one entry.
     */
    private ArrayList<Object> parseForums(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                TapatalkForum forum = null;
                // optInt defaults to 0, so an element without site_type is kept.
                if (obj != null && obj.optInt("site_type", 0) != 4) {
                    forum = TapatalkForum.getForum(obj);
                }
                if (null != forum) {
                    list.add(forum);
                }

            } catch (JSONException e) {

            }
        }
        return list;
    }

    /**
     * searchKey is the empty string when results come from the cache.
     */
    public abstract static class SearchCallback {
        public abstract void onResult(ArrayList<?> forums, ArrayList<TapatalkForum> blogs, String searchKey);
    }

    /**
     * Unlike parseForums, keeps every element getForum returns, with no site_type filter and no
     * null check; used for the blog list and the cached forum list. Returns null for a null or
     * empty array, and an element that is not an object is skipped.
     */
    final ArrayList<TapatalkForum> parseForumList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        ArrayList<TapatalkForum> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                TapatalkForum forum = TapatalkForum.getForum(obj);
                list.add(forum);
            } catch (JSONException e) {

            }
        }

        return list;
    }

    /**
     * Always returns a list, empty for a null array; elements that are not objects or that
     * InterestTag.getTag turns into null are skipped.
     */
    private List<InterestTag> parseTags(JSONArray tagsArray) {
        List<InterestTag> tags = new ArrayList<>();
        if (tagsArray != null) {
            for (int i = 0; i < tagsArray.length(); i++) {
                JSONObject object = tagsArray.optJSONObject(i);
                if (object != null) {
                    InterestTag tag = InterestTag.getTag(object);
                    if (tag != null) {
                        tags.add(tag);
                    }
                }
            }
        }
        return tags;
    }

    /**
     * Keyword lookup that always asks for type all and sends key, cid and page as given, with no
     * encoding and no cache. The callback gets the site_type-filtered forums, or null when the
     * response has no data or no tapatalk_forums array.
     */
    public void loadForumsByKey(final String key, final String cid, final int page, final ForumResultCallback callback) {
        if(null == callback){
            return;
        }
        RequestParamsBuilder builder = RequestParamsBuilder.create(context);
        builder.withUser();

        HashMap<String, Object> params = builder.toBasicMap();
        params.put("compact", 1);
        params.put("per_page", 10);
        params.put("key", key);
        params.put("cid", cid);
        params.put("page", page);
        params.put("type", "all");
        NetworkClient client = new NetworkClient(context);
        client.post("https://apis.service.example/search_forum_v2", params, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert(Object o) {
                ApiResponse response = ApiResponse.parse(o);
                JSONObject object = response == null ? null : response.getDataObject();
                if (null != object && object.has("tapatalk_forums")) {
                    JSONArray forumJSON = object.optJSONArray("tapatalk_forums");
                    return parseForums(forumJSON);
                }
                return null;
            }

            @Override
            public void onSuccess(Object o) {
                // The cast expects the list produced by parseForums in convert; a null value
                // reaches the callback unchanged.
                List<Object> forums = (List<Object>) o;
                callback.onResult(forums);
            }
        });
    }

    public interface ForumResultCallback{
        void onResult(List<Object> forums);
    }

    /**
     * Each subscription sends one explore request; the response becomes an ExploreModel holding
     * the category tags, which is stored in CacheManager2 under tk_explore_v1. A missing data
     * object maps to null instead of a model, and request failures reach the subscriber through
     * onError.
     */
    public Observable<ExploreModel> loadExploreForums() {
        return Observable.create(new Action1<Emitter<Object>>() {
            @Override
            public void call(Emitter<Object> emitter) {
                // Passes the key last_preload_tk_explore_timemills and a preferences editor to
                // StringHelper.removeKey before each request.
                StringHelper.removeKey(PreferenceUtil.getPreferences(context).edit(), "last_preload_tk_explore_timemills");
                HashMap<String, Object> param = StringHelper.buildRequestParams(context);
                param.put("compact", 1);
                param.put("type", "all");

                new NetworkClient(context).post("https://apis.service.example/search_forum_v2", param, new SearchEmitterCallback(this, emitter));

            }
        }, Emitter.BackpressureMode.BUFFER).observeOn(Schedulers.io()).map(new Func1<Object, ExploreModel>() {
            @Override
            public ExploreModel call(Object o) {
                // observeOn(Schedulers.io()) runs this parsing and the cache write on the io
                // scheduler rather than on the thread NetworkClient delivers on.
                ApiResponse response = ApiResponse.parse(o);
                JSONObject object = response == null ? null : response.getDataObject();
                if (object == null) {

                    return null;
                }
                ExploreModel model = new ExploreModel();
                //cache categories
                if (object.has("category")) {
                    // Without a category key the model is still cached and returned, with no
                    // categories set.
                    model.setCategoriesList(parseTags(object.optJSONArray("category")));
                }
                try {
                    CacheManager2.getInstance(context).put("tk_explore_v1", model, -1);
                } catch (Exception e) {
                    //ignore it.
                }

                return model;

            }
        });
    }


    /**
     * Stream form of searchForums without the cache: each subscription sends a new request, and
     * cid and type are sent as separate parameters. The emitter is handed to ForumsEmitter
     * together with this manager.
     */
    public Observable<List<TapatalkForum>> searchForumsObservable(String key,
                                                                  int onboardSearch,
                                                                  int searchThroughTag,
                                                                  String cid,
                                                                  String type,
                                                                  int page) {

        return Observable.create(new Action1<Emitter<List<TapatalkForum>>>() {
            @Override
            public void call(Emitter<List<TapatalkForum>> emitter) {
                HashMap<String, Object> params = StringHelper.buildRequestParams(context);
                params.put("compact", 1);
                params.put("per_page", 10);
                params.put("onboarding", onboardSearch);
                // Same parameter rules as searchForums: -1 omits tag_search, an empty key or cid
                // is left out and page 0 omits page.
                if(searchThroughTag != -1){
                    params.put("tag_search", searchThroughTag);
                }

                if (!StringUtils.isEmpty(key)) {
                    params.put("key", StringUtils.encode(key));
                }
                if (!StringUtils.isEmpty(cid)) {
                    params.put("cid", cid);
                }
                if (page != 0) {
                    params.put("page", page);
                }
                if (!StringUtils.isEmpty(type)) {
                    params.put("type", type);
                }
                new NetworkClient(context).post("https://apis.service.example/search_forum_v2", params, new ForumsEmitter(ForumSearchManager.this, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
