/*
 * Shows the topics a user started in a paged ListView hosted by ProfilePostsFragment, and opens a
 * topic's thread when its row is tapped. onCreateView binds the views and finds the host,
 * onActivityCreated builds the adapter and starts the first load, and onScroll asks for the next
 * page when the last row is visible. With advanced search, SearchTask fetches one page at a time;
 * otherwise one UserProfileApi call returns the list. Rows build up in topics, which updateList
 * sets as the adapter's items, while loading, hasMore and page stop scroll-triggered loads from
 * overlapping.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syledor.tapatalkpro.api.SearchTask;
import com.syledor.tapatalkpro.api.UserProfileApi;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NoTopicView;
import com.syledor.tapatalkpro.bean.SearchResult;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.adapter.TopicBaseAdapter;
import com.syledor.tapatalkpro.forum.thread.OpenThreadBuilder;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class StartPostsFragment extends BaseFragment implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ForumStatus forumStatus;
    private Activity activity;
    /**
     * Rows shown so far; it is kept between loads, grows as pages are appended and is cleared only
     * on reset.
     */
    private List<Object> topics = new ArrayList<Object>();
    private String userId;
    private String userName;
    /**
     * Set by reload from forumStatus, or false when there is no forum status.
     */
    private boolean advancedSearch = true;
    public ListView listView;
    public TopicBaseAdapter adapter;
    /**
     * True while a request is in flight, so onScroll does not start another.
     */
    private boolean loading = false;
    /**
     * Cleared by a short, empty or null page, or after a UserProfileApi load; while false,
     * scrolling requests no more pages.
     */
    private boolean hasMore = true;
    /**
     * Set by newInstance for this instance only; a page restored by the pager takes its parent.
     */
    private ProfilePostsFragment host;
    /**
     * One-based page number passed to SearchTask.
     */
    private int page = 1;
    /**
     * When true, an empty page after the first steps page back by one.
     */
    private boolean retryOnEmpty = false;
    private View footerView;
    public View loadingView;
    /**
     * A page with fewer rows than this is taken as the last one.
     */
    public int pageSize = 20;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        footerView = new TapaTalkLoading(activity);

        // Without a host, the user id and name come from forumStatus.tapatalkForum.
        if (host != null) {
            forumStatus = host.getForumStatus();
        }
        if (host != null) {
            if (host.getUserId() != null) {
                userId = host.getUserId();
            }
            userName = host.getUserName();
        } else {
            userId = forumStatus.tapatalkForum.getUserId();
            userName = forumStatus.tapatalkForum.getUserName();
        }
        adapter = new TopicBaseAdapter(host, forumStatus, forumStatus.getUrl(),
                userName, userId, loadingView, this);
        // topics is copied in as the starting rows.
        adapter.getItems().addAll(topics);
        // Older Android ListViews accept footers only if one was present at setAdapter, so the
        // footer is added before the adapter is set.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
        listView.setAdapter(adapter);
        // reload picks the request type and starts the first load with reset.
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // Only Topic rows open a thread; other rows such as NoTopicView are skipped, and any
            // exception is caught and logged below.
            if (adapter != null) {
                adapter.selectedPosition = position;
                if (adapter.getItems().get(position) instanceof Topic) {
                    if (forumStatus != null) {
                        Topic topic = (Topic) adapter.getItems().get(position);
                        // The topic is marked as not new, and the list is redrawn before the
                        // thread opens.
                        topic.setNewPost(false);
                        adapter.notifyDataSetChanged();
                        // The builder is given the forum id and 1, then the topic and the forum
                        // record, before it opens the thread.
                        OpenThreadBuilder builder = new OpenThreadBuilder(activity, forumStatus.getId(), 1);
                        builder.setTopic((Topic) adapter.getItems().get(position));
                        builder.setTapatalkForum(forumStatus.tapatalkForum);
                        builder.open();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static StartPostsFragment newInstance(ProfilePostsFragment parent) {
        StartPostsFragment fragment = new StartPostsFragment();
        fragment.host = parent;
        return fragment;
    }



    /**
     * reset true replaces the rows when the result arrives; false appends a page and shows
     * footerView as a loading row in the meantime.
     */
    private void loadTopics(boolean reset) {
        if (!reset && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        loading = true;
        if (advancedSearch) {
            // The author is selected by userId and userName; page and reset are passed through
            // unchanged.
            new SearchTask(activity, forumStatus).
                    search("", false, false, userId, userName,
                            "", "", page, reset, true,
                            new SearchTask.SearchCallback() {

                                @Override
                                public void onResult(SearchResult result) {
                                    loading = false;
                                    // An appended page removes its footer; a reset empties topics
                                    // so that only the new rows are shown.
                                    if (!reset) {
                                        if (listView.getFooterViewsCount() > 0) {
                                            listView.removeFooterView(footerView);
                                        }
                                    } else {
                                        topics.clear();
                                    }
                                    if (result != null) {
                                        // Topics win over post topics; a page smaller than
                                        // pageSize ends paging, for example 12 rows with pageSize
                                        // 20.
                                        if (result.getTopics() != null && result.getTopics().size() > 0) {
                                            List<Topic> tmptopics = result.getTopics();
                                            if (tmptopics.size() < pageSize) {
                                                hasMore = false;
                                            }
                                            topics.addAll(tmptopics);
                                        } else if (result.getPostTopics() != null && result.getPostTopics().size() > 0) {
                                            List<Topic> tmptopics = result.getPostTopics();
                                            if (tmptopics.size() < pageSize) {
                                                hasMore = false;
                                            }
                                            topics.addAll(tmptopics);
                                        } else {
                                            // An empty result ends paging, and page 1 shows a
                                            // NoTopicView row; every branch here goes on to
                                            // updateList, which hides the spinner.
                                            hasMore = false;
                                            if (page == 1) {
                                                topics.add(new NoTopicView());
                                            } else if (retryOnEmpty) {
                                                page--;
                                            }
                                        }
                                    } else {
                                        hasMore = false;
                                        if (page == 1) {
                                            topics.add(new NoTopicView());
                                        } else if (retryOnEmpty) {
                                            page--;
                                        }
                                    }
                                    updateList();
                                }
                            });
        } else {
            // This request takes no page, so one response is the whole list and paging stops.
            new UserProfileApi(activity, forumStatus).
                    getUserTopics(userName, userId,
                            new UserProfileApi.UserTopicCallback() {
                                @Override
                                public void onUserTopics(SearchResult result) {
                                    loading = false;
                                    hasMore = false;
                                    if (result != null) {
                                        // Only a non-empty list clears the old rows and calls
                                        // updateList; an empty or null result leaves the shown
                                        // rows and spinner as they are.
                                        if (result.getTopics() != null) {
                                            if (result.getTopics().size() > 0) {
                                                List<Topic> tmptopics = result.getTopics();
                                                if (reset) {
                                                    topics.clear();
                                                }
                                                for (Topic tmptopic : tmptopics) {
                                                    topics.add(tmptopic);
                                                }
                                                updateList();
                                            }
                                        }
                                    }
                                }
                            });
        }
    }


    /**
     * topics itself is set as the items each time; the adapter is built in onActivityCreated, so
     * this relies on that having run.
     */
    private void updateList() {
        host.getSwipeRefreshLayout().setRefreshing(false);
        adapter.setItems(topics);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Estimates the pixel scroll offset, treating all rows as the same height; for example
     * position 2, height 120 and top -30 give 30 + 240 = 270, and no children gives 0.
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A page rebuilt by the pager does not have the host that newInstance set, so it takes its
        // parent fragment here, before onActivityCreated reads from it.
        if (host == null && getParentFragment() instanceof ProfilePostsFragment) {
            host = (ProfilePostsFragment) getParentFragment();
        }
        View view = inflater.inflate(R.layout.startpost_layout, null);
        listView = (ListView) view.findViewById(R.id.startpost_listView);
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        // updateList hides this view after each load that reaches it.
        loadingView = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Swipe-to-refresh is enabled only at the top of the list and while no load is running.
        if (getScrollY(view) == 0 && !loading) {
            host.getSwipeRefreshLayout().setEnabled(true);
        } else {
            host.getSwipeRefreshLayout().setEnabled(false);
        }
        // The next page loads when the last row is visible and more pages exist; for example 8
        // visible rows starting at row 12 of 20 give 12 + 8 = 20.
        if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && hasMore) {
            if (!loading) {
                page++;
                loadTopics(false);
            }
        }
    }

    /**
     * Resets page to 1 and hasMore to true before a reset load, keeping the current
     * advancedSearch.
     */
    public void resetAndLoad() {
        hasMore = true;
        page = 1;
        loadTopics(true);
    }

    /**
     * Re-reads advancedSearch, then loads with reset; unlike resetAndLoad it leaves page and
     * hasMore as they are, and onActivityCreated calls it while page is still 1.
     */
    public void reload() {
        if (forumStatus != null) {
            advancedSearch = forumStatus.isAdvancedSearch();
        } else {
            advancedSearch = false;
        }
        loadTopics(true);
    }

}
