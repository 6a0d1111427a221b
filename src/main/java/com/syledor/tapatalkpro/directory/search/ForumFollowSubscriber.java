package com.syledor.tapatalkpro.directory.search;

import rx.Subscriber;

/**
 * Takes the outcome of following a forum from CategoryActivity and redraws the results, so the
 * row shows its new follow state. A failed follow leaves the rows as they were.
 */
class ForumFollowSubscriber extends Subscriber<Boolean> {
    private final CategoryActivity activity;

    ForumFollowSubscriber(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(Boolean followed) {
        if (!activity.isFinishing()) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
