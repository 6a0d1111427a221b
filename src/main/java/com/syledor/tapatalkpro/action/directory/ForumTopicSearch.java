/*
 * Searches one forum for a keyword and shapes the hits into a SearchResult for the directory list.
 * search fetches the forum status through ForumStatusLoader, then searches directly if a logged-in
 * user may search or guests may search. Otherwise it runs ensureLogin first and lets CanSearchFunc
 * decide. Found topics get previews through TopicPreviewLoader and are cut to three, followed by a
 * view_all marker. The volatile cancelled flag is set through setCancelled and checked at each
 * step, so later network calls are skipped after a cancel.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.search.SearchResult;
import com.syledor.tapatalkpro.feedlist.TopicPreviewLoader;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

class ForumTopicSearch {
    /**
     * These fields are package-private because ForumStatusLoader reads appContext, forum and
     * cancelled directly.
     */
    Context appContext;
    TapatalkForum forum;
    private String keyword;
    /**
     * Marked volatile so that a cancel made on the caller's thread is seen by stages running on io
     * threads.
     */
    volatile boolean cancelled;

    Observable<SearchResult<Object>> search() {
        return Observable.<ForumStatus>create(new ForumStatusLoader(this), Emitter.BackpressureMode.BUFFER)
                .flatMap(new Func1<ForumStatus, Observable<ArrayList<Topic>>>() {
                    @Override
                    public Observable<ArrayList<Topic>> call(ForumStatus forumStatus) {
                        ArrayList<Topic> topics;
                        // StatusCallback emits a null status when the status fetch fails; like a
                        // cancel, that yields an empty list rather than an error.
                        if (forumStatus != null && !cancelled) {
                            if (forumStatus.isLogin()) {
                                if (forumStatus.isCanSearch()) {
                                    return searchTopics(forumStatus);
                                } else {
                                    // A logged-in user without search rights gets no topics, and
                                    // no login is attempted.
                                    topics = new ArrayList<>();
                                }
                            } else {
                                if (forumStatus.isGuestSearch()) {
                                    return searchTopics(forumStatus);
                                } else {
                                    // The user is neither logged in nor allowed to search as a
                                    // guest. ensureLogin emits a status after its login attempt,
                                    // or the unchanged status when no credentials are stored, and
                                    // CanSearchFunc searches only if that status permits it.
                                    return ensureLogin(forumStatus)
                                            .flatMap(new CanSearchFunc(ForumTopicSearch.this));
                                }
                            }
                        } else
                            topics = new ArrayList<>();
                        return Observable.just(topics);
                    }
                })
                .flatMap(new Func1<ArrayList<Topic>, Observable<ArrayList<Topic>>>() {
                    @Override
                    public Observable<ArrayList<Topic>> call(ArrayList<Topic> topics) {
                        // After a cancel, the topics pass through without fetching previews.
                        if (cancelled)
                            return Observable.just(topics);

                        return new TopicPreviewLoader(appContext)
                                .fetchTopicsWithPreview(String.valueOf(forum.getId()), topics);
                    }
                })
                .map(new Func1<ArrayList<Topic>, SearchResult<Object>>() {
                    @Override
                    public SearchResult<Object> call(ArrayList<Topic> topics) {
                        SearchResult<Object> result = new SearchResult<>();
                        result.setType(3);
                        result.setForum(forum);
                        ArrayList<Object> resultTopics = result.getItems();
                        // Keeps at most the first three topics; for example, seven hits give three
                        // items. The view_all marker is added whenever at least one topic was
                        // found, so the item list is either empty or ends with the marker.
                        resultTopics.addAll(StringUtils.isEmpty(topics) || topics.size() <= 3 ? topics : topics.subList(0, 3));
                        if (StringUtils.isNotEmpty(topics))
                            resultTopics.add("view_all");
                        result.setKeyword(keyword);
                        return result;
                    }
                });
    }

    Observable<ArrayList<Topic>> searchTopics(final ForumStatus forumStatus) {
        return Observable.create(new Action1<Emitter<ArrayList<Topic>>>() {
            @Override
            public void call(Emitter<ArrayList<Topic>> emitter) {
                TapatalkEngine engine = new TapatalkEngine(new TopicsResponseCallback(ForumTopicSearch.this, emitter),
                        forumStatus, appContext, null);

                ArrayList<Object> params = new ArrayList<>();
                try {
                    // The keyword is sent as UTF-8 bytes, and the platform default charset is used
                    // only if the UTF-8 lookup throws.
                    params.add(keyword.getBytes(Charset.forName("UTF-8")));
                } catch (Exception e) {
                    params.add(keyword.getBytes());
                }
                params.add(0);
                params.add(9);
                engine.setTimeouts(10, 10);
                // The cancel check comes after the engine is built but before the call, so a
                // search that is already cancelled never sends search_topic.
                if (cancelled)
                    emitter.onError(null);
                else
                    engine.call("search_topic", params);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Turns an engine reply into topics tagged with this forum. A reply that is not a map, or that
     * lacks the topics key, gives an empty list, and entries that createTopicBean rejects are
     * skipped.
     */
    ArrayList<Topic> parseTopics(EngineResponse response) {
        if (response.getResponse() instanceof HashMap) {
            MapConfigReader reader = new MapConfigReader((HashMap<String, Object>) response.getResponse());
            if (reader.hasKey("topics")) {
                Object[] raw = (Object[]) reader.getObject("topics");
                ArrayList<Topic> topics = new ArrayList<>();
                if (raw != null) {
                    for (Object o : raw) {
                        Topic topic = Topic.createTopicBean((HashMap<String, Object>) o, appContext);
                        if (topic != null) {
                            topic.setTapatalkForum(forum);
                            topic.setTapatalkForumId("" + forum.getId());
                            topics.add(topic);
                        }
                    }
                }
                return topics;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Emits one status and completes on every branch. That status is either the login result, or
     * the unchanged status when the user is already logged in and the login has not expired, or
     * when no usable credentials exist.
     */
    private Observable<ForumStatus> ensureLogin(final ForumStatus forumStatus) {
        return Observable.create(new Action1<Emitter<ForumStatus>>() {
            @Override
            public void call(Emitter<ForumStatus> emitter) {
                if (!forumStatus.isLogin() || forumStatus.loginExpire) {
                    com.syledor.tapatalkpro.api.CloudFlareLoginTask loginTask
                            = new com.syledor.tapatalkpro.api.CloudFlareLoginTask(appContext,
                            forumStatus, TapatalkEngine.CallMethod.ASNC);
                    loginTask.setTimeouts(10, 10);
                    LoginCallback loginCallback = new LoginCallback(forumStatus, emitter);
                    // Single sign-on is tried when the app user is not a guest, the forum supports
                    // sso sign or sso login, and a username is stored without a password. A stored
                    // username with a password uses a normal login instead.
                    if (!UserSession.getInstance().isGuest() && (forumStatus.isSsoSign() || forumStatus.isSsoLogin())
                            && (!(StringUtils.isEmpty(forumStatus.tapatalkForum.getUserName())) && !forumStatus.tapatalkForum.hasPassword())) {
                        loginTask.ssoLogin(forumStatus.tapatalkForum.getUserName(), null, null, false, false, false, null, false, loginCallback, null);
                    } else if (!StringUtils.isEmpty(forumStatus.tapatalkForum.getUserName()) && forumStatus.tapatalkForum.hasPassword())
                        loginTask.login(forumStatus.tapatalkForum.getUserName(), forumStatus.tapatalkForum.getPassword(), true, false, false, false, loginCallback, null);
                    else {
                        emitter.onNext(forumStatus);
                        emitter.onCompleted();
                    }
                } else {
                    emitter.onNext(forumStatus);
                    emitter.onCompleted();
                }
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    ForumTopicSearch(Context appContext, TapatalkForum forum, String keyword) {
        this.appContext = appContext.getApplicationContext();
        this.forum = forum;
        this.keyword = keyword;
    }

    /**
     * Called by DirectorySearch, possibly on a thread other than the ones running the chain.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
