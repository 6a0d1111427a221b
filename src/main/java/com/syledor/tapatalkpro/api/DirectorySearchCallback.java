package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.directory.search.SearchResult;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;

import okhttp3.Call;

import rx.Emitter;

/**
 * Passes a search response to an rx Emitter. Failure emits null and then completes instead of
 * calling onError, so subscribers must handle a null result.
 */
class DirectorySearchCallback extends NetworkClient.ResponseCallback {
    final Emitter emitter;
    final InterestTagSearch.Callback owner;

    DirectorySearchCallback(InterestTagSearch.Callback owner, Emitter emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object data) {
        SearchResult result = new SearchResult();
        result.setKeyword(owner.keyword);
        ArrayList results = result.getResults();
        results.addAll(owner.tagSearch.parseResults(data, owner.keyword));
        emitter.onNext(result);
        emitter.onCompleted();
    }

    @Override
    public void onFailure(Call call, Exception ex) {
        emitter.onNext(null);
        emitter.onCompleted();
    }
}
