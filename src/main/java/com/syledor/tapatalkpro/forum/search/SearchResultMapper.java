/*
 * Turns a list of users into a SearchResult of type 4 tagged with the listener's keyword.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.directory.search.SearchResult;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.List;

import rx.functions.Func1;

class SearchResultMapper implements Func1 {
    final SearchResultListener parentListener;

    SearchResultMapper(SearchResultListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public Object call(Object userResult) {
        List users = (List) userResult;
        SearchResult searchResult = new SearchResult<>();
        searchResult.setKeyword(parentListener.keyword);
        searchResult.setType(4);
        // An empty list still yields a result, only with no items.
        if (StringUtils.isNotEmpty(users))
            searchResult.getItems().addAll(users);

        return searchResult;
    }
}
