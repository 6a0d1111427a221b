/*
 * Connects the fetcher's callback to the Rx emitter: each loaded list is emitted once and the
 * stream then completes, ending the network half of the load.
 */
package com.syledor.tapatalkpro.favforum;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.follow.FollowListFetcher;

import java.util.ArrayList;

import rx.Emitter;

class FollowResultCallback implements FollowListFetcher.FollowListCallback {
    private final Emitter emitter;

    FollowResultCallback(FollowNetworkFetcher fetcher, Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onUsersLoaded(ArrayList<UserBean> userBeen) {
        // A null list passes through unchanged; the fragment's map step turns it into an empty
        // list.
        emitter.onNext(userBeen);
        emitter.onCompleted();
    }
}
