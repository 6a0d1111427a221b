package com.syledor.tapatalkpro.activity.forum;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Subscriber;

/**
 * Shows the page of a forum menu screen once the forum's status has loaded.
 */
class ForumLoadedSubscriber extends Subscriber<ForumStatus> {
    final ForumMenuActivity activity;

    ForumLoadedSubscriber(ForumMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        activity.finish();
    }

    @Override
    public void onNext(ForumStatus forumStatus) {
        if (!activity.isFinishing()) {
            activity.initContentFragment();
        }
    }
}
