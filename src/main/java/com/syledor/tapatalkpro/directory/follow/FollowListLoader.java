/*
 * Emits the result of getFollowingExcept(uids) from the follow cache once per subscription, then
 * completes, all on the subscribing thread.
 */
package com.syledor.tapatalkpro.directory.follow;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.DaoManager;

import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

final class FollowListLoader implements Action1<Emitter<List<UserBean>>> {
    /**
     * Null when built by FollowDataManager.observeFollowingList.
     */
    final List uids;

    @Override
    public void call(Emitter<List<UserBean>> emitter) {
        emitter.onNext(DaoManager.getFollowUserDao().getFollowingExcept(uids));
        emitter.onCompleted();
    }

    FollowListLoader(FollowDataManager followDataManager, List uids) {
        this.uids = uids;
    }
}
