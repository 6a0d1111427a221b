/*
 * Lists a user's reply posts in a paged ListView inside a ProfilePostsFragment host, which
 * supplies the forum status, user id, user name and swipe-refresh layout. onCreateView binds the
 * views, onActivityCreated reads the host and starts the first load, onScroll asks for the next
 * page when the last row is visible, and reload starts again from page 1. With advanced search,
 * SearchTask fetches one page at a time; otherwise a single UserProfileApi request is made. Each
 * load collects its rows in topics before updateList hands them to the adapter.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syledor.tapatalkpro.api.SearchTask;
import com.syledor.tapatalkpro.api.UserProfileApi;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NoTopicView;
import com.syledor.tapatalkpro.bean.SearchResult;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.common.adapter.ProfileTopicAdapter;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileRepliesFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private Activity activity;
    private ListView listView;
    private ProfileTopicAdapter adapter;
    /**
     * Buffer for the rows of a single load; updateList hands it to the adapter and then empties
     * it.
     */
    private List<Object> topics = new ArrayList<>();
    private String userId;
    private String userName;
    private ForumStatus forumStatus;
    /**
     * Set by newInstance for this instance only; a page restored by the pager takes its parent.
     */
    private ProfilePostsFragment host;
    /**
     * Picks SearchTask (true) or UserProfileApi (false); onActivityCreated replaces it with the
     * forum status setting.
     */
    private boolean advancedSearch = true;
    /**
     * True while a request is in flight; onScroll checks it so a second page request does not
     * start on top of the first.
     */
    private boolean loading = false;
    /**
     * Cleared when a page returns fewer than pageSize rows, on an empty or null result, and after
     * any UserProfileApi load; once false, no more pages are requested.
     */
    private boolean hasMore = true;
    /**
     * One-based page number passed to SearchTask; onScroll increments it before each appended
     * load.
     */
    private int page = 1;
    /**
     * When true, an empty page after the first steps page back by one.
     */
    private boolean retryOnEmpty = false;
    private View footerView;
    public TapaTalkLoading loadingView;
    /**
     * A page with fewer rows than this is taken as the last one.
     */
    public int pageSize = 20;


    public static ProfileRepliesFragment newInstance(ProfilePostsFragment parent) {
        ProfileRepliesFragment fragment = new ProfileRepliesFragment();
        fragment.host = parent;
        return fragment;
    }

    /**
     * reset true replaces the list, for the first load or a refresh; false appends a page and
     * shows footerView as a loading row until the result arrives.
     */
    private void loadTopics(boolean reset) {
        if (!reset && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        loading = true;
        if (advancedSearch) {
            // The author is selected by userId and userName; page and reset are passed through
            // unchanged.
            new SearchTask(
                    activity,
                    forumStatus).search("", false, true, userId, userName, "", "", page, reset, false,
                    new SearchTask.SearchCallback() {

                        @Override
                        public void onResult(SearchResult result) {
                            loading = false;
                            // An appended page removes the footer it added, while a reset empties
                            // the buffer and the adapter's items before the new rows go in.
                            if (!reset) {
                                if (listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(footerView);
                                }
                            } else {
                                topics.clear();
                                if (adapter != null) {
                                    adapter.getItems().clear();
                                }
                            }
                            if (result != null) {
                                // Topics win over post topics, which are read only when topics are
                                // null or empty; for example 20 rows with pageSize 20 keeps
                                // hasMore true, while 7 rows clears it.
                                if (result.getTopics() != null && result.getTopics().size() > 0) {
                                    List<Topic> tmptopics = result.getTopics();
                                    if (tmptopics.size() < pageSize) {
                                        hasMore = false;
                                    }
                                    for (Topic tmptopic : tmptopics) {
                                        topics.add(tmptopic);
                                    }
                                    if (reset && adapter != null) {

                                        adapter.getItems().clear();
                                    }
                                    updateList();
                                    return;
                                } else if (result.getPostTopics() != null && result.getPostTopics().size() > 0) {
                                    List<Topic> tmptopics = result.getPostTopics();
                                    if (tmptopics.size() < pageSize) {
                                        hasMore = false;
                                    }
                                    for (Topic tmptopic : tmptopics) {
                                        topics.add(tmptopic);
                                    }
                                    if (reset && adapter != null) {
                                        adapter.getItems().clear();
                                    }
                                    updateList();
                                    return;
                                } else {
                                    // An empty result ends paging; on page 1 a NoTopicView row
                                    // marks the empty list, while a later empty page returns
                                    // without calling updateList.
                                    hasMore = false;
                                    if (page == 1) {
                                        topics.add(new NoTopicView());
                                        updateList();
                                        return;
                                    } else if (retryOnEmpty) {
                                        page--;
                                    }
                                }
                            } else {
                                // A null result is handled the same way as an empty one.
                                hasMore = false;
                                if (page == 1) {
                                    topics.add(new NoTopicView());
                                    updateList();
                                    return;
                                } else if (retryOnEmpty) {
                                    page--;
                                }
                            }
                        }
                    });
        } else {
            // This request takes no page, so one response is the whole list and hasMore is cleared
            // whatever comes back.
            new UserProfileApi(activity, forumStatus).getUserReplyPosts(
                    userName, userId, new UserProfileApi.UserTopicCallback() {
                        @Override
                        public void onUserTopics(SearchResult result) {
                            loading = false;
                            hasMore = false;
                            if (result != null) {
                                if (result.getTopics() != null && result.getTopics().size() > 0) {
                                    List<Topic> tmptopics = result.getTopics();
                                    for (Topic tmptopic : tmptopics) {
                                        topics.add(tmptopic);
                                    }
                                }
                            }
                            // With reset the old adapter rows are dropped, and updateList runs
                            // even when no topics came back.
                            if (reset && adapter != null) {
                                adapter.getItems().clear();
                            }
                            updateList();
                        }
                    });
        }
    }

    /**
     * Stops the host's refresh spinner, then either builds the adapter on first use or passes the
     * buffered rows to the existing one.
     */
    private void updateList() {
        host.getSwipeRefreshLayout().setRefreshing(false);
        if (adapter == null) {
            // Older Android ListViews accept footers only if one was present when setAdapter was
            // called, so the footer is added before setAdapter and removed right after.
            adapter = new ProfileTopicAdapter(host, forumStatus.getUrl(), userName, userId, listView, this);
            adapter.setItems(topics);
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            listView.setAdapter(adapter);
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
        } else {
            adapter.updateItems(topics);
            adapter.notifyDataSetChanged();
        }

        // Emptying the buffer after the handover means the next load collects only its own rows.
        topics.clear();

        loadingView.setVisibility(View.GONE);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Estimates the pixel scroll offset from the first visible child, treating all rows as the
     * same height; for example position 3, row height 100 and child top -40 give 40 + 300 = 340,
     * and no children gives 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = -c.getTop();

        return top + firstVisiblePosition * c.getHeight();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // footerView is created here, and loadTopics relies on it.
        activity = getActivity();
        footerView = new TapaTalkLoading(activity);

        // userId keeps its previous value unless the host returns a non-null one.
        if (host != null) {
            forumStatus = host.getForumStatus();
        }
        if (host != null) {
            if (host.getUserId() != null) {
                userId = host.getUserId();
            }
            forumStatus = host.getForumStatus();
            userName = host.getUserName();
        }
        // advancedSearch has to be set before the first load, which uses it to choose the request
        // type.
        advancedSearch = forumStatus.isAdvancedSearch();
        loadTopics(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page rebuilt by the pager does not have the host that newInstance set, so it looks it
        // up as the parent fragment here, before onActivityCreated reads from it.
        if (host == null && getParentFragment() instanceof ProfilePostsFragment) {
            host = (ProfilePostsFragment) getParentFragment();
        }
        View view = inflater.inflate(R.layout.replies_layout, null);
        listView = (ListView) view.findViewById(R.id.replies_list);
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        listView.setOnScrollListener(this);
        loadingView = (TapaTalkLoading) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Swipe-to-refresh is enabled only at the very top of the list and while no load is
        // running.
        if (getScrollY(view) == 0 && !loading) {
            host.getSwipeRefreshLayout().setEnabled(true);
        } else {
            host.getSwipeRefreshLayout().setEnabled(false);
        }

        // The next page loads when the last row is visible and more pages exist; for example 10
        // visible rows starting at row 10 of 20 give 10 + 10 = 20.
        if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && hasMore) {
            if (!loading) {
                page++;
                loadTopics(false);
            }
        }
    }

    /**
     * Starts paging again from page 1 with reset, so the old rows are replaced when the result
     * arrives.
     */
    public void reload() {
        hasMore = true;
        page = 1;
        loadTopics(true);
    }
}
