/*
 * Maps each keyword to a one-shot Observable that runs the server user search and emits the users
 * grouped by forum name, then completes. It records the keyword on the activity first. An answer
 * is discarded as null once the search box holds other text.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.action.directory.UserGroupSearch;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.ApiResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Searches users by name on the server, grouped by forum. A result for a keyword that is no
 * longer in the search box is dropped (null), like the local search.
 */
class RemoteSearchFunc implements Func1<String, Observable<LinkedHashMap<String, ArrayList<UserBean>>>> {
    final SearchFollowUserActivity activity;

    RemoteSearchFunc(SearchFollowUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public Observable<LinkedHashMap<String, ArrayList<UserBean>>> call(final String keyword) {
        // BUFFER keeps the single result if it arrives before the subscriber asks for it.
        return Observable.create(new Action1<Emitter<LinkedHashMap<String, ArrayList<UserBean>>>>() {
            @Override
            public void call(final Emitter<LinkedHashMap<String, ArrayList<UserBean>>> emitter) {
                // Stored on the activity before the request goes out, so code reading
                // searchKeyword sees the keyword now in flight.
                activity.searchKeyword = keyword;
                final UserGroupSearch search = new UserGroupSearch(activity);
                // The search asks for page 0, the first page.
                search.searchUsers(keyword, 0, new UserGroupSearch.UserSearchCallback() {
                    @Override
                    public void onResult(ApiResponse apiResponse, String searched) {
                        // The comparison ignores case: with "Ann" in the box, a result for "ann"
                        // is kept, but once the box holds "Anna" it is dropped.
                        boolean current = activity.searchEditText.getText().toString().equalsIgnoreCase(searched);
                        // Emits null both for a stale keyword and for a missing response, so
                        // subscribers must treat null as nothing to show.
                        emitter.onNext(current && apiResponse != null ? search.parseUserGroups(apiResponse) : null);
                        // Completing right after the single value ends this keyword's stream.
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
