/*
 * Search tab that lists post results for a forum search and reuses the same adapter to show search
 * history when the query is empty. searchAdvancedPage and searchBasicPage both pass a search
 * observable through TopicResponseMapper to TopicSearchResultSubscriber, which fills the adapter
 * and advances the page. query, previousQuery, isLoading and page are shared with those helpers
 * and the base class, and every path ends with isLoading cleared so another load can start.
 * Clicking a history row rewrites the query and sets the activity's static isSubmitted flag.
 */
package com.syledor.tapatalkpro.forum.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.util.AdvancesearchContrast;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.ArrayList;

import rx.functions.Func1;

public class SearchTopicsFragment extends PagedSearchFragment {

    ForumSearchAdapter adapter;

    /**
     * An empty query shows history instead of searching. A non-empty query searches only when it
     * differs from the last one or more pages are being loaded.
     */
    @Override
    protected void searchAdvancedPage(int i) {
        if (StringUtils.isEmptyText(query)) {
            initList();
            isLoading = false;
        } else {
            if (!query.equals(previousQuery) || isLoadMore) {
                // Set before the request so a repeat of the same query is ignored.
                // TopicResponseMapper clears it after a wait-limit message, so that query can be
                // retried.
                previousQuery = query;
                hideNoData();
                recyclerView.setFootViewVisible(true);
                // A new search clears every item. A repeated search that isn't new keeps only the
                // history rows. Loading more keeps the results already shown.
                if (isNewSearch && !isLoadMore) {
                    adapter.clearItems();
                } else if (!isLoadMore) {
                    adapter.trimToHistory();
                }
                AdvancesearchContrast advancesearchContrast = new AdvancesearchContrast();
                // Searches post content rather than titles only.
                advancesearchContrast.SHOWPOSTS = true;
                advancesearchContrast.TITLEONLY = false;
                Func1 delegate = new TopicResponseMapper(this);
                searchAdvanced(advancesearchContrast)
                        .map(delegate)
                        .subscribe(new TopicSearchResultSubscriber(this));
            } else {
                // An unchanged query sends no request; if results are already shown on a new
                // search, the footer is refreshed, which drops the history rows.
                if (!adapter.isEmpty() && isNewSearch) {
                    updateFooter();
                }
                isLoading = false;
            }
        }
    }

    @Override
    protected void searchBasicPage(int i) {
        // The page argument is not used here; paging goes through the base class's search
        // observable.
        Func1 delegate = new TopicResponseMapper(this);
        getSearchObservable().map(delegate)
                .subscribe(new TopicSearchResultSubscriber(this));
    }


    static SearchTopicsFragment newInstance(String fid, String tid) {
        SearchTopicsFragment searchTopicsFragment = new SearchTopicsFragment();
        searchTopicsFragment.forumId = fid;
        searchTopicsFragment.threadId = tid;
        return searchTopicsFragment;
    }

    @Override
    void clearResults() {
        adapter.clearItems();
    }

    @Override
    void updateFooter() {
        // adapter is null until createAdapter runs, so calls made before then do nothing.
        if (adapter != null) {
            adapter.removeHistoryItems();
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        RecyclerViewExpandableItemManager expMgr =
                new RecyclerViewExpandableItemManager(null);
        CardClickListener cardClickListener = new CardClickListener() {
            @Override
            public void onItemClick(View view, final int index) {
                // The clear-history row clears both the stored and the shown history. A history
                // row (view type 1) puts its keyword into the search box and sets the static
                // submitted flag. Other view types are ignored.
                if (adapter.getGroupItemViewType(index)
                        == ForumSearchAdapter.clearHistoryType) {
                    searchActivity.clearSearchHistory();
                    adapter.removeHistoryItems();
                    adapter.notifyDataSetChanged();
                } else if (adapter.getGroupItemViewType(index) == 1) {
                    query = adapter.getHistoryKeyword(index);
                    searchActivity.setSearchKeyword(query);
                    ForumSearchActivity.isSubmitted = true;
                }
            }
        };
        CardClickListener closeClickListener = new CardClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // Removal by index is delegated to the activity; this listener doesn't touch the
                // adapter itself.
                searchActivity.removeHistoryItem(index);
            }
        };
        adapter = new ForumSearchAdapter(searchActivity, expMgr, this,
                cardClickListener, closeClickListener);
        adapter.setKeyword(query);
        return expMgr.createWrappedAdapter(adapter);
    }

    /**
     * Shows the activity's saved search history; called for an empty query and when the activity
     * is bound.
     */
    public void initList() {
        hideNoData();
        adapter.addHistoryItems(searchActivity.getSearchHistory());
    }

    @Override
    public void onCardAction(CardActionName actionName, Topic lastTopic) {
        // 47 opens the author's profile, 41 and 46 open the thread; other actions are not tracked
        switch (actionName.ordinal()) {
            case 47:
                FeedActions.openForumProfile(searchActivity,
                        lastTopic.getDisplayUsername(),
                        lastTopic.getAuthorId(),
                        lastTopic.getIconUrl(),
                        forumStatus.tapatalkForum);
                break;
            case 41:
                ForumOpener.openThread(searchActivity, lastTopic, forumStatus, "search",
                        "feed", 4);
                break;
            case 46:
                ForumOpener.openThread(searchActivity, lastTopic, forumStatus, "search",
                        "feed", 4);
                break;
            default:
                return;
        }
        TapatalkTracker.getInstance().trackKeyValue("Forum Search: Search Result Click",
                "Type", "Post");
    }

    @Override
    protected void bindActivity(ForumSearchActivity activity) {
        // The activity argument is not used; binding only fills the list with history.
        initList();
    }

    @Override
    public void showResults(ArrayList topicWithRepliesArrayList) {
        hideNoData();
        // The results go to prependHistoryItems, which places them relative to the existing
        // history rows instead of clearing those rows first.
        adapter.prependHistoryItems(topicWithRepliesArrayList);
    }

    @Override
    void updateItem(int pos) {
        adapter.removeItemAt(pos);
        // The full-list refresh redraws every row after the single removal.
        adapter.notifyDataSetChanged();
    }
}
