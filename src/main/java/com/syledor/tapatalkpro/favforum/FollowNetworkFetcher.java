/*
 * Acts as the remote source of the fragment's load chain. On subscribe it requests one page of the
 * account's following list using the fragment's current page and page size. FollowResultCallback
 * then pushes the result into the emitter.
 */
package com.syledor.tapatalkpro.favforum;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.follow.FollowListFetcher;
import com.syledor.tapatalkpro.directory.follow.FollowListType;

import java.util.List;

import rx.Emitter;
import rx.functions.Action1;

class FollowNetworkFetcher implements Action1<Emitter<List<UserBean>>> {
    private final ProfileFollowFragment fragment;

    FollowNetworkFetcher(ProfileFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Emitter<List<UserBean>> emitter) {
        FollowListFetcher fetcher = new FollowListFetcher(fragment.activity);
        // Page and size are read at subscribe time, so each loadFollowing call picks up the page
        // incremented by the previous onNext. The zero and empty-string arguments stay fixed.
        fetcher.fetchFollowList(FollowListType.AUID_PROFILE_FOLLOWING, fragment.currentUserId, 0, 0, fragment.page, fragment.pageSize,
                "", "", new FollowResultCallback(this, emitter));
    }
}
