/*
 * Reads the signed-in account's cached following list and emits it as the first source of the
 * fragment's load chain. When nothing is cached it completes without a value, so the network
 * source runs next.
 */
package com.syledor.tapatalkpro.favforum;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager2;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

class CachedFollowLoader implements Action1<Emitter<List<UserBean>>> {
    private final ProfileFollowFragment fragment;

    CachedFollowLoader(ProfileFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Emitter<List<UserBean>> emitter) {
        // The cache key joins a fixed prefix with the session's account id, so each account has
        // its own entry. The cast expects an ArrayList to have been stored under that key.
        ArrayList<UserBean> userBeen = (ArrayList<UserBean>) CacheManager2.getInstance(fragment.activity)
                .get("search_following_url_v2" + UserSession.getInstance().getAuid());
        // An empty list counts as a miss: only onCompleted fires, and concat moves on to the
        // remote source.
        if (userBeen != null && userBeen.size() > 0) {
            emitter.onNext(userBeen);
        }
        emitter.onCompleted();
    }
}
