/*
 * Turns a directory search response into a single SearchResult emission. The result is tagged with
 * the keyword, filled from InterestTagSearch.parseResultsFor, emitted once and completed.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.directory.search.SearchResult;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;

import okhttp3.Call;

import rx.Emitter;

class DirectorySearchCallback extends NetworkClient.ResponseCallback {
    final Emitter emitter;
    final InterestTagSearch tagSearch;
    final String keyword;

    DirectorySearchCallback(InterestTagSearch tagSearch, String keyword, Emitter emitter) {
        this.tagSearch = tagSearch;
        this.keyword = keyword;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Object data) {
        SearchResult result = new SearchResult();
        result.setKeyword(keyword);
        ArrayList results = result.getResults();
        results.addAll(InterestTagSearch.parseResultsFor(tagSearch, data, keyword));
        emitter.onNext(result);
        emitter.onCompleted();
    }

    @Override
    public void onFailure(Call call, Exception ex) {
        // A failed request emits null and completes instead of calling onError, so subscribers
        // must treat a null result as failure.
        emitter.onNext(null);
        emitter.onCompleted();
    }
}
