/*
 * Rx emitter action that fetches a token for one forum asynchronously and turns the callback
 * result into a stream event. UserBindService.bind creates it with refresh set to true and chains
 * the token into the bind request.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.action.directory.DynamicTokenFetcher;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import rx.Emitter;
import rx.functions.Action1;

class DirectorySearchAction implements Action1<Emitter<String>>{
    final UserBindService service;
    final int forumId;
    final boolean refresh;

    DirectorySearchAction(UserBindService service, int forumId, boolean refresh){
        this.service = service;
        this.forumId = forumId;
        this.refresh = refresh;
    }

    @Override
    public void call(final Emitter<String> emitter) {
        DynamicTokenFetcher fetcher = new DynamicTokenFetcher(service.context, TapatalkEngine.CallMethod.ASNC);
        fetcher.fetchToken(forumId, refresh, new DynamicTokenFetcher.TokenCallback() {
            @Override
            public void onResult(boolean success, String token, boolean isFrieldsFound, String errCode) {
                // A failed fetch and an empty token both end the stream with an error carrying the
                // fetcher's error code. Otherwise exactly one token is emitted, then the stream
                // completes.
                if(!success || StringUtils.isEmpty(token)){
                    emitter.onError(new TkRxException(errCode));
                } else {
                    emitter.onNext(token);
                    emitter.onCompleted();
                }
            }
        });
    }
}
