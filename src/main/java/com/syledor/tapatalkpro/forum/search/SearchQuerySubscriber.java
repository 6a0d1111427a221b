/*
 * Forwards each query from the activity's query stream to the current search fragment. That
 * fragment must implement SearchQueryListener, or the cast fails. Errors and completion are
 * ignored.
 */
package com.syledor.tapatalkpro.forum.search;

import rx.Subscriber;

class SearchQuerySubscriber extends Subscriber<String> {
    final ForumSearchListActivity activity;

    SearchQuerySubscriber(ForumSearchListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(String s) {
        ((ForumSearchListActivity.SearchQueryListener) activity.searchFragment).onQueryChanged(s);
    }
}
