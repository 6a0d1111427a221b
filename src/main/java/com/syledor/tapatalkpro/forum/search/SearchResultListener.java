package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.directory.search.SearchResult;

import rx.Observable;
import rx.functions.Func1;

/**
 * One branch of a member search, which keeps the keyword it searches for so its results can be
 * labelled with it.
 */
abstract class SearchResultListener implements Func1<Long, Observable<SearchResult<Object>>> {
    final String keyword;

    SearchResultListener(String keyword) {
        this.keyword = keyword;
    }
}
