/*
 * Builds an Observable that, on subscription, removes one forum from the device's stored state and
 * emits a single boolean before completing. No scheduler is set here, so the work runs on the
 * subscribing thread.
 */
package com.syledor.tapatalkpro.directory.account;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.api.AccountDeleter;
import com.syledor.tapatalkpro.account.UserService;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forum.createforum.CreateForumHelper;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.util.ForumUtils;

import java.lang.ref.WeakReference;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class ForumFollowAction {
    private TapatalkForum forum;
    /**
     * Held weakly so a pending subscription does not keep the activity alive; if it has been
     * collected, the observable emits false and does nothing else.
     */
    private WeakReference<BaseActivity> activityRef;

    public ForumFollowAction(BaseActivity activity, TapatalkForum forum) {
        activityRef = new WeakReference<>(activity);
        this.forum = forum;
    }

    public Observable<Boolean> followForum() {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                boolean success = false;
                if (activityRef != null && activityRef.get() != null) {
                    BaseActivity activity = activityRef.get();
                    // Locally created forums are only dropped from the created-forum store. Every
                    // other forum goes through logout when the stage-two flag is set, then forum
                    // removal, account deletion and cache cleanup.
                    if (forum.isLocalCreatedForum()) {
                        CreateForumHelper.removeCreatedForum(activity, forum.getUrl());
                    } else {
                        if (forum.isTtgStage2()) {
                            new UserService(activity, forum).logout(false);
                        }
                        new ForumManager().removeForum(activity, forum);
                        new AccountDeleter(activity).deleteAccount(forum, false, null);
                        ForumUtils.clearForumCache(forum.getId().toString());
                        DaoManager.getPmBoxIdDao().deleteByKey(forum.getId().toString());
                        // The list refresh comes last so it reflects the removals above.
                        ForumUtils.refreshForumList();
                    }
                    success = true;
                }
                emitter.onNext(success);
                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
