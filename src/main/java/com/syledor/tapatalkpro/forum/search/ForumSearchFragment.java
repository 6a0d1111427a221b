/*
 * Searches the subforums of the current forum by name, and shows search history when the query is
 * empty. performSearch chooses between showing history, keeping the last result and starting a new
 * query. searchSubforums runs SubforumQueryEmitter on an io thread and hands its list to
 * SearchResultSubscriber on the main thread, which appends it to the adapter. Row taps open a
 * subforum, clear the history or pass a history keyword back to the host ForumSearchActivity.
 */
package com.syledor.tapatalkpro.forum.search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.ArrayList;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumSearchFragment extends BaseSearchFragment {

    ForumStatus forumStatus;
    SubforumSearchResultAdapter adapter;
    private ForumSearchActivity searchActivity;
    private SubforumOpener subforumAdapter;

    @Override
    public void loadData() {

    }

    /**
     * Needs the adapter, which is only created in onActivityCreated.
     */
    @Override
    void clearResults() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    void updateFooter() {
        // Unlike clearResults, this tolerates being called before the adapter exists.
        if(adapter != null) adapter.removeHistoryItems();
    }

    public void searchSubforums() {
        Observable.create(new SubforumQueryEmitter(this), Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SearchResultSubscriber(this));
    }

    public void showAllSubforums() {
        hideNoData();
        adapter.showHistory(searchActivity.getSearchHistory());
        adapter.notifyDataSetChanged();
    }


    @Override
    public void performSearch(String query, boolean isNewSearch) {
        this.query = query;
        // An empty query shows the history rows instead of running a database search.
        if (StringUtils.isEmpty(this.query)) {
            showAllSubforums();
            return;
        }

        // A repeated query does not query the database again: the rows already shown stay, history
        // rows are dropped only on a new search, and the empty message comes back if nothing is
        // left. Example: with "news" already shown, submitting "news" again only removes the
        // history rows.
        if(this.query.equals(previousQuery)) {
            if(isNewSearch) adapter.removeHistoryItems();
            if(adapter.isEmpty()) applySubtitle(this.query);
            return;
        }
        // Storing the query here makes the next identical call take the shortcut above.
        previousQuery = this.query;
        this.isNewSearch = isNewSearch;
        this.isLoadMore = false;

        hideNoData();
        // The footer stays visible until SearchResultSubscriber hides it when the query result
        // arrives.
        recyclerView.setFootViewVisible(true);
        // isLoadMore was set to false just above, so a new search clears the adapter and any other
        // search trims it back to history.
        if (this.isNewSearch && !this.isLoadMore)
            adapter.clear();
        else if (!this.isLoadMore)
            adapter.trimToHistory();
        searchSubforums();
    }

    @Override
    public void showResults(ArrayList results) {
        hideNoData();
        adapter.addSubforums(results);
    }


    @Override
    void updateItem(int index) {
        adapter.removeItem(index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchActivity = (ForumSearchActivity) getActivity();
        forumStatus = searchActivity.getStatus();
        setRefreshEnabled(false);

        // The item manager wraps the adapter, and the RecyclerView is given the wrapped adapter,
        // not the raw one.
        RecyclerViewExpandableItemManager itemManager = new RecyclerViewExpandableItemManager(null);
        subforumAdapter = new SubforumOpener(searchActivity, forumStatus);

        adapter = new SubforumSearchResultAdapter(searchActivity, searchActivity.getStatus(), itemManager,
                new CardClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // View type 2 is a subforum row, 1 is a history keyword, and clearHistoryViewType
                        // is the clear row.
                        if (adapter.getGroupItemViewType(position) == 2) {
                            subforumAdapter.openSubforum(adapter.getSubforum(position));

                            TapatalkTracker.getInstance().trackKeyValue("Forum Search: Search Result Click", "Type", "Subforum");
                        } else if (adapter.getGroupItemViewType(position) ==
                                SubforumSearchResultAdapter.clearHistoryViewType) {
                            searchActivity.clearSearchHistory();
                            adapter.removeHistoryItems();
                            adapter.notifyDataSetChanged();
                        }
                        else if(adapter.getGroupItemViewType(position) == 1) {
                            searchActivity.setSearchKeyword(adapter.getHistoryItem(position));
                            // Raises the static isSubmitted flag on ForumSearchActivity after the
                            // keyword has been passed to it.
                            ForumSearchActivity.isSubmitted = true;
                        }
                    }
                },
                new CardClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Removes a single history entry, at the tapped position, through the host
                        // activity.
                        searchActivity.removeHistoryItem(position);
                    }
                });

        recyclerView.setAdapter(itemManager.createWrappedAdapter(adapter));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(searchActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        });


        // The list opens showing the history rows.
        showAllSubforums();
    }
}
