/*
 * Shows forum search results as a paged list and, when no query is active, the search history.
 * searchAdvancedPage or searchBasicPage produces an Observable of SearchResult, and
 * applyScheduling subscribes to it: doOnNext decides whether the last page was reached, and onNext
 * either shows a no-data message or appends topics. Both onNext and onError reset isLoading. The
 * fields query, previousQuery, page, isNewSearch and isLoadMore belong to the parent class.
 * previousQuery stops the same query from being sent twice and is cleared on pause and on a wait
 * notice. The adapter holds history rows and result rows alike and is created in createAdapter;
 * every other method except updateFooter uses it without a null check.
 */
package com.syledor.tapatalkpro.forum.search;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.SearchResult;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.moderation.ModerationHandler;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.util.AdvancesearchContrast;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class ForumSearchResultFragment extends PagedSearchFragment {

    private SearchResultAdapter adapter;

    static ForumSearchResultFragment createInstance(String forumId, String threadId, int searchType) {
        ForumSearchResultFragment fragment = new ForumSearchResultFragment();
        fragment.searchType = searchType;
        new ArrayList<>();
        fragment.forumId = forumId;
        fragment.threadId = threadId;

        return fragment;
    }

    /**
     * Subscribes immediately and sets no schedulers here, so the callbacks run on whatever thread
     * the given observable emits on.
     */
    private void applyScheduling(Observable<SearchResult> observable) {
        observable.doOnNext(new Action1<SearchResult>() {
            @Override
            public void call(SearchResult searchResult) {
                // This is ceiling division by the page size of 20: a total of 45 gives 2 plus 1
                // for the remainder, so 3 pages. A total of 0 gives 0 pages, which the next check
                // lifts to 1.
                int totalPages = searchResult.getTotalCount() / 20;
                if (searchResult.getTotalCount() % 20 != 0) {
                    totalPages++;
                }
                if (searchResult.getTotalCount() < 20) {
                    totalPages = 1;
                }

                // Paging stops only when the current page equals the computed total exactly.
                if (page == totalPages) {
                    recyclerView.setNoMore(true);
                }
            }
        }).subscribe(new Subscriber<SearchResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // An error is shown only when nothing is listed yet. isLoading is reset in every
                // case.
                if (adapter.isEmpty()) {
                    applySubtitle(query);
                }
                isLoading = false;
            }

            @Override
            public void onNext(SearchResult res) {
                hideNoData();
                // The no-data view is used only when the server sends a message, reports failure
                // and returns no topics.
                if (!"".equals(res.getResultText()) && !res.isSuccess()
                        && (res.getTopics() == null || res.getTopics().size() == 0)) {
                    showNoData(res.getResultText(), R.drawable.empty_topic);
                } else {
                    // After a wait notice, clearing previousQuery lets the same query be sent
                    // again; any topics in the response are still added.
                    if (res.getResultText().toString().startsWith("This forum requires that you wait")) {
                        previousQuery = "";
                        Toast.makeText(searchActivity, res.getResultText().toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    adapter.setSearchKeyword(query);
                    adapter.addTopics(res.getTopics());
                    // If the first page comes back with nothing listed, the subtitle is applied
                    // just as it is on error.
                    if  (page == 1 && adapter.isEmpty()) {
                        applySubtitle(query);
                    }
                    // nextPage is reached only on this branch, so no-data responses and errors
                    // leave the page unchanged.
                    nextPage();
                }

                isLoading = false;
            }
        });
    }


    @Override
    void clearResults() {
        adapter.clearItems();
    }

    @Override
    void updateFooter() {
        if (adapter != null) {
            adapter.clearHistory();
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Rows of type 1 are history entries: tapping one makes it the query and marks the search
        // as submitted. The clear-history row wipes both the activity's history and the adapter's
        // history.
        adapter = new SearchResultAdapter(searchActivity, this, new CardClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                if (adapter.getItemViewType(position) == SearchResultAdapter.clearHistoryViewType) {
                    searchActivity.clearSearchHistory();
                    adapter.clearHistory();
                    adapter.notifyDataSetChanged();
                } else if (adapter.getItemViewType(position) == 1) {
                    query = adapter.getHistoryItem(position);
                    searchActivity.setSearchKeyword(query);
                    ForumSearchActivity.isSubmitted = true;
                }
            }
        }, new CardClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The second listener removes a single history entry through the activity.
                searchActivity.removeHistoryItem(position);
            }
        });

        adapter.setSearchKeyword(query);
        return adapter;
    }

    /**
     * Shows the stored history, headed by the clear row, in place of results.
     */
    public void initList() {
        hideNoData();
        adapter.addHistoryWithClear(searchActivity.getSearchHistory());
    }

    @Override
    public void onCardAction(CardActionName actionName, Topic data) {

        switch (actionName) {
            case DiscussionCard_ItemClickAction:
                // Opens the topic
                ForumOpener.openThread(searchActivity, data, forumStatus, "search", "feed", 4);

                // searchType 2 is reported as "Title", and every other value as "Topic".
                TapatalkTracker.getInstance().trackKeyValue("Forum Search: Search Result Click", "Type",
                        searchType == 2 ? "Title" : "Topic");
                break;
            case DiscussionCard_UserHeaderIconClickAction:
                // Opens poster profile
                String author = data.getAuthorName() != null ? data.getAuthorName() : data.getAuthorDisplayName();
                // The author argument falls back to the display name when getAuthorName is null.
                FeedActions.openForumProfile(searchActivity, author, data.getAuthorId(),
                        data.getIconUrl(), forumStatus.tapatalkForum);

                TapatalkTracker.getInstance().trackKeyValue("Forum Search: Search Result Click", "Type",
                        searchType == 2 ? "Title" : "Topic");
                break;
            case DiscussionCard_MoreAction:
                FeedActions.showForumListDialog(searchActivity, data, forumStatus, adapter);
                break;
        }
    }

    @Override
    protected void bindActivity(ForumSearchActivity activity) {
        initList();
    }

    @Override
    public void showResults(ArrayList list) {
        hideNoData();
        adapter.addHistory(list);
    }

    @Override
    void updateItem(int position) {
        adapter.removeHistoryItem(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(EventMessage message) {
        // Moderation changes the adapter's list in place, then refreshes it.
        if (ModerationHandler.isModerationAction(message.getEventName())) {
            ModerationHandler handler = new ModerationHandler();
            handler.handleModeration(message, adapter.getItems(), new ModerationHandler.NoOpModerationListener() {
                @Override
                public void onModerationComplete() {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public boolean updateTopic(Topic topic, boolean isApproved) {
                    // On SMF forums, a change in approval removes the topic from the results;
                    // elsewhere it stays and is only redrawn.
                    if (forumStatus.isSMF()) {
                        adapter.getItems().remove(topic);
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                }

                @Override
                public boolean deleteTopic(Topic topic, boolean isThreadDeletion, int deleteType) {
                    // A deletion removes the row on SMF forums or when deleteType is 2; other
                    // deletions only refresh.
                    if (forumStatus.isSMF() || deleteType == 2 ) {
                        adapter.getItems().remove(topic);
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing previousQuery makes the next search with the same query run again after the
        // fragment resumes.
        previousQuery = "";
    }

    @Override
    protected void searchAdvancedPage(int pageNo) {
        // An empty query shows the history instead of searching.
        if (StringUtils.isEmpty(query)) {
            initList();
            isLoading = false;
            return;
        }
        // Repeating the last query without load-more sends nothing; if it is a new search with
        // results already shown, the history rows are cleared.
        if (query.equals(previousQuery) && !isLoadMore)  {
            if (!adapter.isEmpty() && isNewSearch) {
                updateFooter();
            }
            isLoading = false;
            return;
        }

        previousQuery = query;
        hideNoData();
        recyclerView.setFootViewVisible(true);

        // A new search clears everything, a repeated non-load-more search keeps the leading
        // history, and load-more keeps every row so new results are appended.
        if (isNewSearch && !isLoadMore) {
            adapter.clearItems();
        } else if (!isLoadMore){
            adapter.keepLeadingHistory();
        }

        AdvancesearchContrast contrast = new AdvancesearchContrast();
        // pageNo 0 searches full text and 2 searches titles only.
        switch (pageNo) {
            case 0: {
                contrast.SHOWPOSTS = false;
                contrast.TITLEONLY = false;
            }
            break;

            case 2: {
                contrast.SHOWPOSTS = false;
                contrast.TITLEONLY = true;
            }
            break;

            default:
                // Any other pageNo returns here before a request is made.
                return;
        }
        applyScheduling(searchAdvanced(contrast));
    }

    @Override
    protected void searchBasicPage(int pageNo) {
        applyScheduling(getAltSearchObservable());
    }
}
