/*
 * Runs a combined search for one keyword: a group search, plus a member search on each forum
 * returned by ForumManager, merged into one stream of SearchResult objects. search fires two
 * interval ticks 100 ms apart. Tick 0 starts the group search and tick 1 starts the forum search,
 * so group results usually, but not necessarily, arrive first. For each forum, StatusSource
 * fetches its status, then SearchFunc either searches its users or emits an empty result;
 * FollowCheckMapper and ForumUsersResultMapper finish the user path. The cancelled flag is read
 * before each status fetch and each user search.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;

import com.syledor.tapatalkpro.action.forumpm.SearchUserAction;
import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.api.UserGroupSearch;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.search.SearchResult;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tools.json.ValueConverter;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ForumSearchLoader {
    /**
     * Always the application context (see the constructor), so holding it for a whole search does
     * not retain a short-lived screen; every request built here uses it.
     */
    Context context;

    public ForumSearchLoader(final Context context) {
        this.context = context.getApplicationContext();
    }


    /**
     * Volatile because cancel is called from the caller's thread while the Rx steps read it on
     * other threads; nothing here resets it, so a cancelled loader stays cancelled.
     */
    private volatile boolean cancelled;

    public void cancel() {
        this.cancelled = true;
    }

    public Observable<SearchResult<Object>> search(final String keyword) {
        // interval emits 0, 1, 2 and so on; take(2) keeps only ticks 0 and 1, and each starts one
        // of the two searches. flatMap merges them, so group and forum results can interleave.
        return Observable.interval(100, TimeUnit.MILLISECONDS).take(2).flatMap(
                new SearchResultListener(keyword) {
                    @Override
                    public Observable<SearchResult<Object>> call(Long aLong) {
                        if (aLong == 0) {
                            return new UserGroupSearch(context)
                                    .search(keyword)
                                    .map(
                                            new SearchResultMapper(this)
                                    );
                        } else {
                            return searchForums(keyword);
                        }
                    }
                }
        );
    }

    /**
     * Emits the forums, loads each forum's status, then runs SearchFunc on each status. Because
     * flatMap merges, per-forum results arrive in completion order, not list order.
     */
    private Observable<SearchResult<Object>> searchForums(final String keyword) {
        return Observable.create(
                new Action1<Emitter<TapatalkForum>>() {

                    @Override
                    public void call(Emitter<TapatalkForum> emitter) {
                        // The forum list is read once, when this inner observable is subscribed.
                        List<TapatalkForum> tapatalkForums = new ForumManager().getAllForums(context);
                        Iterator iter = tapatalkForums.iterator();
                        while(iter.hasNext()) {
                            TapatalkForum tapatalkForum = (TapatalkForum) iter.next();
                            // Forums with site type 3 are skipped entirely and produce no result
                            // at all.
                            if(tapatalkForum.getSiteType() == 3) {
                                continue;
                            }
                            emitter.onNext(tapatalkForum);
                        }

                        // Completing after the loop lets the downstream flatMaps finish once every
                        // forum's inner stream has completed.
                        emitter.onCompleted();
                    }
                }, Emitter.BackpressureMode.BUFFER
        ).flatMap(
                new Func1<TapatalkForum, Observable<ForumStatus>>() {
                    @Override
                    public Observable<ForumStatus> call(TapatalkForum tapatalkForum) {
                        return loadForumStatus(tapatalkForum);
                    }
                }
        ).flatMap(
                new SearchFunc(keyword)
        );
    }

    private Observable<ForumStatus> loadForumStatus(final TapatalkForum forum) {
        // BUFFER keeps the status if the callback emits it before downstream has requested it.
        return Observable.create(new StatusSource(this, forum), Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Per-forum step: chooses between a live member search and an immediate empty result of the
     * same type and shape.
     */
    class SearchFunc implements Func1 {
        final ForumSearchLoader loader;
        final String keyword;
        public SearchFunc(String keyword) {
            loader = ForumSearchLoader.this;
            this.keyword = keyword;
        }

        @Override
        public Object call(Object o) {
            ForumStatus forumStatus = (ForumStatus) o;
            Observable retObservable = null;
            // Searches only when the stored user id converts to a positive integer (a missing or
            // non-numeric id becomes 0), the forum allows user search, and the loader isn't
            // cancelled.
            if (ValueConverter.toInteger(
                    forumStatus.tapatalkForum.getUserId(), 0) > 0
                    && forumStatus.isEnableSearchUser() && !cancelled) {
                SearchUserAction action =
                        new SearchUserAction(forumStatus, loader.context);
                action.setTimeout(10, 10);

                // Requests page 1 with 20 users, follow-checks them, then wraps them in a
                // SearchResult that keeps at most five of them.
                retObservable = action.searchUsers(keyword,
                        1, 20)
                        .flatMap(
                                new FollowCheckMapper(this,
                                        forumStatus)
                        ).map(
                                new ForumUsersResultMapper(this,
                                        forumStatus)
                        );
            } else {
                // Fallback with the same type, keyword and forum as the user path but no data, so
                // a forum that can't be searched still yields a result.
                SearchResult searchResult = new SearchResult();
                searchResult.setType(4);
                searchResult.setKeyword(keyword);
                searchResult.setTapatalkForum(forumStatus.tapatalkForum);
                searchResult.getDataList().addAll(new ArrayList());
                retObservable = Observable.just(searchResult);
            }

            return retObservable;
        }
    }

    /**
     * Observable source for one forum's status. If the loader is already cancelled it signals
     * onError instead of fetching, and in a plain flatMap that error ends the merged search.
     * Otherwise ForumStatusCallback emits a status.
     */
    static class StatusSource implements Action1 {
        ForumSearchLoader loader;
        TapatalkForum forum;

        public StatusSource(ForumSearchLoader loader, final TapatalkForum forum) {
            this.loader = loader;
            this.forum = forum;
        }

        @Override
        public void call(Object o) {
            Emitter emitter = (Emitter) o;
            if (loader.cancelled) {
                emitter.onError(null);
            } else {
                ForumEngineTask task = new ForumEngineTask(loader.context, forum,
                        TapatalkEngine.CallMethod.SNC);
                task.setTimeouts(10, 10);

                // The callback, not this method, emits to and completes the emitter.
                task.fetchForumStatus(false, new ForumStatusCallback(this, emitter));
            }
        }
    }
}
