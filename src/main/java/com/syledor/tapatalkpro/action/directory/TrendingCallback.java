/*
 * Completes a searchTrending request with exactly one TopicFeedState. On success
 * DirectorySearch.parseTrending builds the state, and on failure an empty state is used. In both
 * cases the keyword is stored in the error message field, so the keyword travels with every
 * emitted state.
 */
package com.syledor.tapatalkpro.action.directory;

import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.syledor.tools.json.NetworkClient;

import okhttp3.Call;

import rx.Emitter;

class TrendingCallback extends NetworkClient.ResponseCallback {
    final DirectorySearch owner;
    final String keyword;
    final Emitter emitter;

    @Override
    public void onSuccess(Object o) {
        TopicFeedState xmlFeedState = owner.parseTrending(o);
        if (xmlFeedState == null)
            xmlFeedState = new TopicFeedState();
        xmlFeedState.setErrorMessage(keyword);
        emitter.onNext(xmlFeedState);
        emitter.onCompleted();
    }


    @Override
    public void onFailure(Call call, Exception e) {
        TopicFeedState xmlFeedState = new TopicFeedState();
        xmlFeedState.setErrorMessage(keyword);
        emitter.onNext(xmlFeedState);
        emitter.onCompleted();
    }

    TrendingCallback(DirectorySearch owner, String keyword, Emitter emitter) {
        this.owner = owner;
        this.keyword = keyword;
        this.emitter = emitter;
    }
}
