package com.syledor.tapatalkpro.forum.conversation;

import android.content.Context;

import com.syledor.tapatalkpro.api.ForumConfigLoader;
import com.syledor.tapatalkpro.api.ForumSignIn;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.concurrent.ConcurrentHashMap;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * Holds the ForumStatus of every forum opened in this process, by forum id, and loads a forum's
 * status (get_config, then sign-in when the forum's account has a user) when none is held.
 */
public class ForumStatusManager {

    private static ForumStatusManager instance;

    private final ConcurrentHashMap<Integer, ForumStatus> statuses = new ConcurrentHashMap<>();

    public static synchronized ForumStatusManager getInstance() {
        if (instance == null) {
            instance = new ForumStatusManager();
        }
        return instance;
    }

    /**
     * The held status of the forum, or null.
     */
    public ForumStatus getForumStatus(int forumId) {
        return statuses.get(forumId);
    }

    public ForumStatus getCachedStatus(int forumId) {
        return getForumStatus(forumId);
    }

    public ForumStatus getForumStatusById(int forumId) {
        return getForumStatus(forumId);
    }

    /**
     * Holds the status as its forum's current one; null does nothing.
     */
    public void putForumStatus(ForumStatus status) {
        if (status != null && status.tapatalkForum != null) {
            statuses.put(status.getId(), status);
        }
    }

    public void addForumStatus(ForumStatus status) {
        putForumStatus(status);
    }

    public void save(ForumStatus status) {
        putForumStatus(status);
    }

    public void saveForumStatus(ForumStatus status) {
        putForumStatus(status);
    }

    public void update(ForumStatus status) {
        putForumStatus(status);
    }

    public void updateForumStatus(ForumStatus status) {
        putForumStatus(status);
    }

    public void removeStatus(int forumId) {
        statuses.remove(forumId);
    }

    /**
     * The held status of the forum when there is one, else a freshly loaded one.
     */
    public Observable<ForumStatus> loadForumStatus(Context context, TapatalkForum forum) {
        ForumStatus held = forum == null ? null : getForumStatus(forum.getId());
        if (held != null) {
            return Observable.just(held);
        }
        return fetchForumStatus(context, forum);
    }

    public Observable<ForumStatus> loadForum(Context context, TapatalkForum forum) {
        return loadForumStatus(context, forum);
    }

    public Observable<ForumStatus> getForumStatus(Context context, TapatalkForum forum) {
        return loadForumStatus(context, forum);
    }

    /**
     * The given status when it is the one held for its forum, else a freshly loaded one.
     */
    public Observable<ForumStatus> loadStatus(Context context, ForumStatus status) {
        if (status != null && getForumStatus(status.getId()) == status) {
            return Observable.just(status);
        }
        return fetchForumStatus(context, status.tapatalkForum);
    }

    public Observable<ForumStatus> reloadForum(Context context, TapatalkForum forum) {
        return fetchForumStatus(context, forum);
    }

    public Observable<ForumStatus> fetchStatus(Context context, TapatalkForum forum) {
        return fetchForumStatus(context, forum);
    }

    /**
     * Loads the forum's config, then signs in when the forum's account has a user; the new status
     * is held and emitted. A config error ends the stream with an error carrying the message; a
     * failed sign-in still emits the (guest) status.
     */
    public Observable<ForumStatus> fetchForumStatus(final Context context, final TapatalkForum forum) {
        return Observable.create(new Action1<Emitter<ForumStatus>>() {
            @Override
            public void call(final Emitter<ForumStatus> emitter) {
                final ForumStatus status = ForumStatus.initialForumStatus(context, forum, "");
                new ForumConfigLoader(context, status, TapatalkEngine.CallMethod.ASNC).loadConfig(new ForumConfigLoader.ResultListener() {
                    @Override
                    public void onSuccess(final ForumStatus loaded) {
                        ForumSignIn signIn = new ForumSignIn(context, loaded);
                        if (!signIn.needsSignIn()) {
                            putForumStatus(loaded);
                            emitter.onNext(loaded);
                            emitter.onCompleted();
                            return;
                        }
                        signIn.signIn(new ForumSignIn.SignInListener() {
                            @Override
                            public void onSuccess(ForumStatus signedIn) {
                                putForumStatus(signedIn);
                                emitter.onNext(signedIn);
                                emitter.onCompleted();
                            }

                            @Override
                            public void onFailure(int errorType, String errorMessage, String errorDetail) {
                                putForumStatus(loaded);
                                emitter.onNext(loaded);
                                emitter.onCompleted();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        emitter.onError(new Exception(message));
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
