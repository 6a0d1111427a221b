/*
 * Connects an engine request made for a MemberListRepository to an Rx emitter, so the request ends
 * as a one-value stream.
 */
package com.syledor.tapatalkpro.callback;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import rx.Emitter;

class SubforumEngineCallback extends AbstractEngineCallback {
    final MemberListRepository owner;
    /**
     * Raw emitter type, so any value parseUserList returns is accepted.
     */
    final Emitter emitter;

    SubforumEngineCallback(MemberListRepository owner, Emitter emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse response) {
        // Emits whatever parseUserList returns, as a single value, and then completes the stream.
        this.emitter.onNext(this.owner.parseUserList(response));
        this.emitter.onCompleted();
    }
}
