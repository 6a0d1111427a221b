/*
 * Connects the list's load-more event to loadPeople, which fetches the next page and ignores calls
 * while a load runs.
 */
package com.syledor.tapatalkpro.forum.home.people;

import com.syledor.tapatalkpro.util.toolkit.TkRecyclerView;

class PeopleRefreshListener implements TkRecyclerView.RecyclerLoadingListener {

    final PeopleFragment fragment;

    PeopleRefreshListener(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.loadPeople();
    }
}
