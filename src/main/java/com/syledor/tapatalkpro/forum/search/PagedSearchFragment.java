/*
 * Shared paging logic for post and topic search lists backed by ForumSearchApi. onActivityCreated
 * first loads the forum status off the main thread. Only when it arrives are the list, adapter,
 * load-more listener and data source built and the subclass bound, so searches depend on that
 * finishing first. performSearch and the load-more listener both go through loadData, which blocks
 * overlapping requests with isLoading and dispatches to the subclass's advanced or basic page
 * search. The observable builders compute the page range, reset the paging cursor for fresh
 * searches and run handleResult on the main thread for each result.
 */
package com.syledor.tapatalkpro.forum.search;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.SearchResult;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.util.AdvancesearchContrast;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRecyclerView;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class PagedSearchFragment extends BaseSearchFragment implements CardActionListener {
    protected ForumSearchApi searchDataSource;
    protected ForumSearchActivity searchActivity;
    protected ForumStatus forumStatus;
    protected int searchType;
    /**
     * Page number starting at 1; a new search resets it to 1 and nextPage advances it.
     */
    protected int page;

    protected String forumId;
    protected String threadId;
    /**
     * Cursor from the last result; it is sent only while loading more and cleared for any other
     * request.
     */
    protected String pagingCursor;
    /**
     * Set by loadData and reset by initList; while it is true, further loadData calls return at
     * once.
     */
    protected boolean isLoading;
    /**
     * Copied from the forum status; it selects searchAdvancedPage over searchBasicPage.
     */
    private boolean advancedSearch;




    private void initList() {
        isLoading = false;
        setRefreshEnabled(false);
        page = 1;
        setCreated(true);
        CustomizeLinearLayoutManager layoutManager = new CustomizeLinearLayoutManager(searchActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(createAdapter());
        // Reaching the end of the list marks the request as load-more, so the cursor is kept.
        // loadData(false) leaves page unchanged, so advancing it with nextPage is up to the
        // subclass.
        recyclerView.setLoadingListener(new TkRecyclerView.RecyclerLoadingListener() {
            @Override
            public void onLoadMore() {
                isLoadMore = true;
                loadData(false);
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
        });

        // The data source is created last; no search can run before this point.
        this.searchDataSource = new ForumSearchApi(searchActivity, forumStatus);
    }


    private Observable<SearchResult> applyScheduling(Observable<SearchResult> 
observable) {
        // bindToLifecycle ends the subscription with the activity. The request runs on an io
        // thread, and handleResult runs on the main thread before the result goes on.
        return observable.compose(searchActivity.bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Action1() {
            @Override
            public void call(Object o) {
                SearchResult searchResult = (SearchResult)o;
                handleResult(searchResult);
            }
        })
        .filter(new Func1() {
            @Override
            public Object call(Object o) {
                return (SearchResult)o != null;
            }
        });
    }

    @Override
    public void loadData() {

    }

    protected void nextPage() {
        this.page++;
    }

    protected abstract RecyclerView.Adapter createAdapter();

    public int getSearchType() {
        return searchType;
    }

    protected Observable<SearchResult> getSearchObservable() {
        // Pages hold 20 items; the item range is inclusive
        int startItem = 0;
        int endItem = 19;
        // Example: page 3 gives items 40 to 59; the formula on page 1 would give the same 0 to 19
        // as the defaults.
        if (page != 1) {
            startItem = 20 * page - 20;
            endItem = 20 * page - 1;
        }
        // Outside load-more, any cursor from an earlier result is dropped, so the request carries
        // none.
        if (!isLoadMore)
        {
            pagingCursor = null;
        }
        return applyScheduling(searchDataSource.searchPosts(query, startItem, endItem, forumId, pagingCursor));
    }

    /**
     * Same range and cursor rules as getSearchObservable, but it searches topics instead of posts.
     */
    protected Observable<SearchResult> getAltSearchObservable() {
        int startItem = 0;
        int endItem = 19;
        if (page != 1) {
            startItem = 20 * page - 20;
            endItem = 20 * page - 1;
        }
        if (!isLoadMore)
        {
            pagingCursor = null;
        }
        return applyScheduling(searchDataSource.searchTopics(query, startItem, endItem, forumId, pagingCursor));
    }

    /**
     * Writes the thread, forum and keyword into the given parameter object in place; the page
     * number goes to the API as it is instead of an item range.
     */
    protected Observable<SearchResult> searchAdvanced(AdvancesearchContrast pm) {
        pm.THREADID = threadId;
        pm.FORUMID = forumId;
        pm.KEYWORD = query;
        if (!isLoadMore)
        {
            pagingCursor = null;
        }
        return applyScheduling(searchDataSource.advancedSearch(pm, page, pagingCursor));
    }

    protected void handleResult(SearchResult result) {
        // Hides the footer and stores the cursor for the next load-more request.
        recyclerView.setFootViewVisible(false);
        pagingCursor = result.getPagingCursor();
    }

    protected abstract void bindActivity(ForumSearchActivity searchActivity);

    @Override
    public void performSearch(String query, boolean isNewSearch) {
        this.query = query;
        this.isNewSearch = isNewSearch;
        isLoadMore = false;
        // Reopens loading more, which an earlier query may have closed.
        recyclerView.setNoMore(false);
        // A changed or empty query restarts from page 1, while repeating the last query keeps the
        // current page. Example: with previousQuery "a", a new "a" calls loadData(false).
        if(StringUtils.isEmpty(this.query) || !this.query.equals(previousQuery)) {
            loadData(true);
        } else {
            loadData(false);
        }
    }


    protected void loadData(boolean newSearch) {
        if(isLoading) {
            return;
        }
        if(newSearch) page = 1;
        isLoading = true;
        if(advancedSearch) {
            searchAdvancedPage(searchType);
        } else {
            searchBasicPage(searchType);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the type, forum id and thread id saved by onSaveInstanceState under the same
        // keys.
        if (savedInstanceState != null) {
            searchType = savedInstanceState.getInt("search_fragment_type");
            forumId = savedInstanceState.getString("subforum_id");
            threadId = savedInstanceState.getString("thread_id");
        }

        searchActivity = (ForumSearchActivity) getActivity();
        ForumStatusManager.getInstance().getForumStatus(this.searchActivity, this.searchActivity.getForum())
        .compose(searchActivity.bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed status load shows the error message and closes the activity.
                if(searchActivity != null) {
                    Toast.makeText(searchActivity, ((TkRxException) e).getMsg(), Toast.LENGTH_SHORT).show();
                    searchActivity.finish();
                }
            }

            @Override
            public void onNext(Object o) {
                ForumStatus forumStatus = (ForumStatus) o;
                // A null status closes the activity without building the list.
                if(forumStatus == null) {
                    searchActivity.finish();
                    return;
                }
                PagedSearchFragment.this.forumStatus = forumStatus;
                advancedSearch = PagedSearchFragment.this.forumStatus.isAdvancedSearch();
                initList();
                bindActivity(searchActivity);
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("subforum_id", forumId);
        outState.putString("thread_id", threadId);
        outState.putInt("search_fragment_type", searchType);
    }

    protected abstract void searchAdvancedPage(int searchType);

    protected abstract void searchBasicPage(int searchType);
}
