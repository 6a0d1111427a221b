/*
 * Base for the search result fragments: it holds the current and previous query plus the
 * new-search and load-more flags that subclasses set in performSearch, declares the hooks they
 * implement, and starts each fragment with both the loading indicator and the empty-state view
 * hidden.
 */
package com.syledor.tapatalkpro.forum.search;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.base.LazyRecyclerFragment;

import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public abstract class BaseSearchFragment extends LazyRecyclerFragment {

    protected String query;
    protected String previousQuery;
    protected boolean isNewSearch;
    protected boolean isLoadMore;


    abstract void clearResults();

    abstract void updateFooter();

    abstract void performSearch(String query, boolean isNewSearch);

    abstract void showResults(ArrayList results);

    /**
     * Puts the query into the search-empty string resource and shows the result as the empty-state
     * message with the empty-topic image.
     */
    protected void applySubtitle(String str) {
        String noDataStr = String.format(this.activity.getString(R.string.forum_search_search_empty), str);
        showNoData(noDataStr, R.drawable.empty_topic);
    }

    abstract void updateItem(int index);

    @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    hideLoading();
    hideNoData();
  }
}
