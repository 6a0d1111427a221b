/*
 * Runs forum searches as RxJava Observables. Each public method wraps an Action1 in
 * Observable.create, so no request goes out until subscription, and every subscription sends a new
 * one. When run, the action builds a TapatalkEngine with a callback tied to the emitter, assembles
 * the request parameters and calls the remote method "search", "search_post" or "search_topic".
 * The callback pushes the raw HashMap response into the emitter, and the map step turns it into a
 * SearchResult through parseSearchResult. The nested actions read the enclosing instance's
 * forumStatus and context, so each one needs its ForumSearchApi.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.SearchResult;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.AdvancesearchContrast;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.json.MapConfigReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ForumSearchApi {

    private ForumStatus forumStatus;
    private Context context;

    public ForumSearchApi(Context context, ForumStatus status) {
        // Holds the application context, which is process-wide, so this object and the Topic beans
        // it builds do not keep the caller's Activity alive.
        this.context = context.getApplicationContext();
        forumStatus = status;
    }

    public Observable<SearchResult> advancedSearch(final AdvancesearchContrast advancedSearch, final int page, final String searchId) {
        // BUFFER queues emissions that arrive before downstream requests them; each response emits
        // at most one map.
        return Observable.create(new AdvancedSearchAction(this, advancedSearch, page, searchId), Emitter.BackpressureMode.BUFFER)
                .map(new Func1<HashMap, SearchResult>() {
                    @Override
                    public SearchResult call(HashMap map) {
                        return parseSearchResult(map);
                    }
                });
    }

    /**
     * Differs from searchTopics only in the method name, which also chooses the response callback
     * inside TopicSearchAction.
     */
    public Observable<SearchResult> searchPosts(String query, int fromPage, int hitsPerPage, String prefiltersForumId, String searchId) {
        return Observable.create(new TopicSearchAction(this, query, fromPage, hitsPerPage, prefiltersForumId, searchId, "search_post"), Emitter.BackpressureMode.BUFFER)
                .map(new Func1<HashMap, SearchResult>() {
                    @Override
                    public SearchResult call(HashMap map) {
                        return parseSearchResult(map);
                    }
                });
    }

    public Observable<SearchResult> searchTopics(String query, int fromPage, int hitsPerPage, String prefiltersForumId, String searchId) {
        return Observable.create(new TopicSearchAction(this, query, fromPage, hitsPerPage, prefiltersForumId, searchId, "search_topic"), Emitter.BackpressureMode.BUFFER)
                .map(new Func1<HashMap, SearchResult>() {
                    @Override
                    public SearchResult call(HashMap map) {
                        return parseSearchResult(map);
                    }
                });
    }

    /**
     * Sends one named-parameter map to the remote "search" method, built from the
     * AdvancesearchContrast flags and ids.
     */
    static class AdvancedSearchAction implements Action1 {

        private final int page;
        private final AdvancesearchContrast advancedSearch;
        private final ForumSearchApi searchApi;
        private final String searchId;

        AdvancedSearchAction(ForumSearchApi searchApi, AdvancesearchContrast advanceSearch, int page, final String searchId) {
            this.advancedSearch = advanceSearch;
            this.page = page;
            this.searchApi = searchApi;
            this.searchId = searchId;
        }

        @Override
        public void call(Object o) {

            Emitter emitter = (Emitter) o;

            // The emitter-backed callback completes the stream as soon as a non-null response
            // arrives.
            TapatalkEngine mEngine = new TapatalkEngine(new EmitterEngineCallback(this, emitter), searchApi.forumStatus, searchApi.context, null);

            ArrayList<Object> para = new ArrayList<>();
            HashMap<String, Object> mapPara = new HashMap<>();

            mapPara.put("page", page);
            // The page size is fixed at 20, and ForumSearchResultFragment also divides totals by
            // 20 to count pages, so the two values must change together.
            mapPara.put("perpage", 20);

            mapPara.put("keywords", androidx.core.app.AppHelpers.toBytes(advancedSearch.KEYWORD));

            // Boolean flags travel as 1 or 0 integers, not as booleans.
            mapPara.put("titleonly", advancedSearch.TITLEONLY ? 1 : 0);

            if (!StringUtils.isEmpty(advancedSearch.THREADID)) {
                mapPara.put("threadid", advancedSearch.THREADID);
            }

            // started_by is sent only when topics, not posts, are requested.
            if (!advancedSearch.SHOWPOSTS) {
                mapPara.put("started_by", advancedSearch.STARTBY ? 1 : 0);
            }

            mapPara.put("showposts", advancedSearch.SHOWPOSTS ? 1 : 0);

            if (!StringUtils.isEmpty(advancedSearch.USERNAME)) {
                mapPara.put("searchuser", advancedSearch.USERNAME);
            }

            // A forum filter is sent twice: as the scalar forumid and as a one-element only_in
            // list.
            if (!StringUtils.isEmpty(advancedSearch.FORUMID)) {
                mapPara.put("forumid", advancedSearch.FORUMID);
                mapPara.put("only_in", Collections.singletonList(advancedSearch.FORUMID));

            }

            // searchid is added only when non-empty; parseSearchResult reads search_id back out of
            // each response.
            if (!StringUtils.isEmpty(searchId) && !"".equals(searchId)) {
                mapPara.put("searchid", searchId);
            }

            if (!StringUtils.isEmpty(advancedSearch.USERID)) {
                mapPara.put("userid", advancedSearch.USERID);
            }

            para.add(mapPara);

            // The request list always holds exactly one element, the parameter map.
            mEngine.call("search", para);

        }
    }

    /**
     * Sends positional parameters: the query bytes, an inclusive start and end index, and then,
     * depending on forum capabilities, a search id or a placeholder plus a filter map.
     */
    static class TopicSearchAction implements Action1 {

        private final int hitsPerPage;
        private final String prefiltersForumId;
        private final String query;
        private final ForumSearchApi searchApi;
        private final String searchId;
        private final String methodName;
        private final int fromPage;

        TopicSearchAction(ForumSearchApi searchApi, String query, int fromPage, int hitsPerPage, String prefiltersForumId, String searchId, String methodName) {
            this.query = query;
            this.hitsPerPage = hitsPerPage;
            this.prefiltersForumId = prefiltersForumId;
            this.searchApi = searchApi;
            this.searchId = searchId;
            this.methodName = methodName;
            this.fromPage = fromPage;
        }

        @Override
        public void call(Object o) {

            Emitter emitter = (Emitter) o;

            // Post and topic searches report back through their own callbacks
            AbstractEngineCallback callback;
            // Any methodName other than "search_post" gets the topic callback.
            if ("search_post".equals(methodName)) {
                callback = new PostSearchResponseCallback(this, emitter);
            } else {
                callback = new TopicSearchResponseCallback(this, emitter);
            }

            TapatalkEngine mEngine = new TapatalkEngine(callback, searchApi.forumStatus, searchApi.context, null);

            ArrayList<Object> para = new ArrayList<>();
            para.add(androidx.core.app.AppHelpers.toBytes(query));
            para.add(fromPage);
            // The end index is inclusive: fromPage 20 with hitsPerPage 20 requests indices 20 to
            // 39.
            para.add(fromPage + hitsPerPage - 1);
            // A usable search id takes precedence; otherwise, if the API level is above 3 or
            // advanced search is on, a filter slot follows; otherwise only the three positional
            // arguments go out.
            if (searchApi.forumStatus.isSearchIDEnabled() && !StringUtils.isEmpty(searchId)) {
                para.add(searchId);
            } else if (searchApi.forumStatus.getApiLevel() > 3 || searchApi.forumStatus.isAdvancedSearch()) {
                // The empty string fills the search-id position so that the filter map, when
                // present, lands fifth.
                para.add("");
                if (prefiltersForumId != null && !prefiltersForumId.equals("")) {
                    HashMap<String, Object> map = new HashMap<>();
                    String[] forumid = {prefiltersForumId};
                    map.put("forumid", prefiltersForumId);
                    para.add(map);
                }
            }

            mEngine.call(methodName, para);

        }
    }

    /**
     * Returns a default SearchResult when the map is null, so the mapped stream always emits an
     * object.
     */
    private SearchResult parseSearchResult(HashMap searchResultMap) {
        SearchResult searchResult = new SearchResult();
        MapConfigReader reader = new MapConfigReader(searchResultMap);

        if (searchResultMap != null) {
            searchResult.setResultText(reader.getString("result_text", ""));
            searchResult.setSuccess(reader.getBoolean("result", false));
            searchResult.setSearchId(reader.getString("search_id", ""));
            searchResult.setTotalTopicNum(reader.getInt("total_topic_num", 0));
            reader.getInt("total_unread_num", MapConfigReader.defaultInt).intValue();
            // getInt returns a boxed value here, hence the intValue unboxing.
            searchResult.setTotalPostNum(reader.getInt("total_post_num", MapConfigReader.defaultInt).intValue());


            // Topics are expected as an Object[] whose entries are HashMaps; a different shape
            // would throw a ClassCastException inside the map step and reach the subscriber's
            // onError.
            if (searchResultMap.containsKey("topics")) {
                Object[] topicsObject = (Object[]) searchResultMap.get("topics");
                List<Topic> topicList = new ArrayList<>();
                for (int i = 0; i < topicsObject.length; i++) {
                    Topic tmpTopic = Topic.createTopicBean((HashMap) topicsObject[i], context);
                    topicList.add(tmpTopic);
                }
                searchResult.setTopics(topicList);
            }

            // Posts are also built as Topic beans but stored separately through setPosts.
            if (searchResultMap.containsKey("posts")) {
                Object[] postObject = (Object[]) searchResultMap.get("posts");
                List<Topic> postList = new ArrayList<>();
                for (int i = 0; i < postObject.length; i++) {
                    Topic tmpPost = Topic.createTopicBean((HashMap) postObject[i], context);
                    postList.add(tmpPost);

                }
                searchResult.setPosts(postList);
            }
        }

        return searchResult;
    }

}
