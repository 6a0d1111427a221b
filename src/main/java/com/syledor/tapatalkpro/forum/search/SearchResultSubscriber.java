/*
 * Main-thread step of the subforum search: it hides the footer, appends the result list to the
 * fragment's adapter and shows the empty message for the query when the adapter is still empty.
 */
package com.syledor.tapatalkpro.forum.search;

import java.util.ArrayList;

import rx.functions.Action1;

class SearchResultSubscriber implements Action1 {
    final ForumSearchFragment fragment;

    @Override
    public void call(Object o) {
        ArrayList result = (ArrayList)o;
        fragment.recyclerView.setFootViewVisible(false);
        fragment.adapter.addSubforums(result);
        if(fragment.adapter.isEmpty()) fragment.applySubtitle(fragment.query);
    }

    SearchResultSubscriber(ForumSearchFragment fragment) {
        this.fragment = fragment;
    }
}
