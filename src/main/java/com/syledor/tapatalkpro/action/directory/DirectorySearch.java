/*
 * Searches every locally stored forum for a keyword and fetches trending topics from a remote
 * endpoint, exposing both as RxJava observables. searchForums emits the stored forums except those
 * of site type 3, then flat-maps each one into its own ForumTopicSearch, whose results merge into
 * one stream of per-forum SearchResult values. The currentSearch field holds the per-forum search
 * created most recently, and cancel or a new searchForums call sets the cancelled flag on that
 * one. searchTrending posts the keyword, page and timestamp and hands the reply to
 * TrendingCallback, which calls back into parseTrending to build the TopicFeedState.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.search.SearchResult;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import common.base.util.text.StringHelper;
import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DirectorySearch {
    public DirectorySearch(Context context) {
        // Stores the application context, which the forum lookup and every request below use.
        this.context = context.getApplicationContext();
    }

    public Observable<SearchResult<Object>> searchForums(final String keyword) {
        // Flags the search left over from a previous call before a new stream is built, so its
        // remaining cancel checks skip further network work.
        if (currentSearch != null)
            currentSearch.setCancelled(true);

        return Observable.create(new Action1<Emitter<TapatalkForum>>() {
            @Override
            public void call(Emitter<TapatalkForum> emitter) {
                // Reads all forums on the subscribing thread and emits each one whose site type is
                // not 3; BUFFER mode holds the emitted forums until downstream requests them.
                List<TapatalkForum> forums = new ForumManager().getAllForums(context);
                for (TapatalkForum f : forums)
                    if (f.getSiteType() == 3)
                        continue;
                    else
                        emitter.onNext(f);

                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<TapatalkForum, Observable<SearchResult<Object>>>() {
                    @Override
                    public Observable<SearchResult<Object>> call(TapatalkForum tapatalkForum) {
                        // Each forum replaces currentSearch, so once the loop is done cancel can
                        // reach only the search created last. flatMap merges the inner streams, so
                        // results arrive in completion order, not forum order.
                        currentSearch = new ForumTopicSearch(context, tapatalkForum, keyword);
                        return currentSearch.search();
                    }
                });


    }

    public Observable<TopicFeedState> searchTrending(final String keyword, final int page, final long timestamp) {
        return Observable.create(new Action1<Emitter<TopicFeedState>>() {
            @Override
            public void call(Emitter<TopicFeedState> topicFeedStateEmitter) {
                // StringHelper supplies the base parameters, and key, page and timestamp are added
                // on top. The emitter is handed to TrendingCallback, which emits one
                // TopicFeedState and completes on both success and failure.
                HashMap<String, Object> params = StringHelper.getBaseParams(context);
                params.put("key", keyword);
                params.put("page", page);
                params.put("timestamp", timestamp);
                NetworkClient networkClient = new NetworkClient(context);
                networkClient.post("http://apis.forumhub.example/search_trending_v2", params,
                        new TrendingCallback(DirectorySearch.this, keyword, topicFeedStateEmitter));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * The returned state stays empty unless the response has a data object that holds both
     * timestamp and topics and topics is a non-empty array. Entries that AppHelpers cannot turn
     * into a Topic are dropped; for example, three entries of which one fails give a state with
     * two topics.
     */
    TopicFeedState parseTrending(Object o) {
        TopicFeedState xmlFeedState = new TopicFeedState();
        ApiResponse response = ApiResponse.parse(o);
        if (response != null && response.getDataObject() != null) {
            JsonConfigReader reader = new JsonConfigReader(response.getDataObject());
            if (reader.hasKey("timestamp") && reader.hasKey("topics")) {
                long timestamp = reader.getLong("timestamp", 0L);
                ArrayList<Topic> _tempTopics = new ArrayList<>();
                JSONArray topics = reader.getJSONArray("topics", null);
                if (topics != null && topics.length() != 0) {
                    for (int i = 0; i < topics.length(); ++i) {
                        JSONObject jsonObject = topics.optJSONObject(i);
                        Topic topicBean = AppHelpers.createTopic(context, jsonObject);
                        if (null != topicBean)
                            _tempTopics.add(topicBean);
                    }

                    xmlFeedState.setTimestamp(timestamp);
                    xmlFeedState.setTopics(_tempTopics);
                }
            }
        }

        return xmlFeedState;
    }

    /**
     * Marks the search held in currentSearch as cancelled, and does nothing if searchForums has
     * not yet created one.
     */
    public void cancel() {
        if (currentSearch != null)
            currentSearch.setCancelled(true);
    }

    private Context context;
    private ForumTopicSearch currentSearch;
}
