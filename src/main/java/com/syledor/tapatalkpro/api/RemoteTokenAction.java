/*
 * Rx emitter action that fetches a token for the fragment's current forum, using the fragment's
 * context and call method. It hands the result, together with the emitter, to
 * ActionResultListener. force is passed straight to the fetcher.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tools.DebugLog;
import com.syledor.tapatalkpro.action.directory.DynamicTokenFetcher;

import rx.Emitter;
import rx.functions.Action1;

class RemoteTokenAction implements Action1<Emitter<String>>{
    final ProfilePostsFragment fragment;
    final boolean force;

    RemoteTokenAction(ProfilePostsFragment fragment, boolean force){
        this.fragment = fragment;
        this.force = force;
    }

    @Override
    public void call(Emitter<String> emitter) {
        DebugLog.log("track_account", "signAction.start_getRemoteToken");
        DynamicTokenFetcher fetcher = new DynamicTokenFetcher(fragment.context, fragment.callMethod);
        if(fragment.tapatalkUserId != 0 && fragment.forumUserId != 0){
            int tapatalkUserId = fragment.tapatalkUserId;
            int forumUserId = fragment.forumUserId;
        }
        // Reads the fragment's forumStatus and its forum, so both must be set before the
        // observable is subscribed.
        fetcher.fetchToken(fragment.forumStatus.tapatalkForum.getId(), force, new ActionResultListener(this, emitter));
    }
}
