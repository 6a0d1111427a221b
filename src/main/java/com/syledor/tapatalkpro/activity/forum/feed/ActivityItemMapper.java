/*
 * Wraps each loaded ThreadUsers result in a one-item observable as a feed entry of type 1, tagged
 * with the id of the activity's forum.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.account.ThreadUsersLoader.ThreadUsers;
import com.syledor.tapatalkpro.bean.FeedItem;

import rx.Observable;
import rx.functions.Func1;

class ActivityItemMapper implements Func1<ThreadUsers, Observable<FeedItem<ThreadUsers>>> {
    final FeedActivity activity;

    @Override
    public Observable<FeedItem<ThreadUsers>> call(ThreadUsers threadUsers) {
        // The forum id is read when each value is mapped, so the activity's forum must already be
        // set by then.
        return Observable.just(new FeedItem<>(1, activity.forum.getId().intValue(), threadUsers));
    }

    ActivityItemMapper(FeedActivity activity) {
        this.activity = activity;
    }
}
