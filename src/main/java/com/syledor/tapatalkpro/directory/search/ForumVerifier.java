package com.syledor.tapatalkpro.directory.search;

import android.util.SparseArray;

import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.forumdb.ForumManager;

import rx.Emitter;
import rx.functions.Action1;

/**
 * Loads what the discussions and people tabs search in: at 0 the forums the user follows, at 1
 * the users the user follows, from the local store.
 */
class ForumVerifier implements Action1<Emitter<SparseArray>> {
    private final TKSearchContainerActivity activity;

    ForumVerifier(TKSearchContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Emitter<SparseArray> emitter) {
        SparseArray<Object> lists = new SparseArray<>();
        lists.put(0, new ForumManager().getAllForums(activity));
        lists.put(1, FollowDataManager.getFollowingList());
        emitter.onNext(lists);
        emitter.onCompleted();
    }
}
