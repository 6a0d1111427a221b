/*
 * Search page that looks up forum users by name and lists them with UserSearchAdapter.
 * performSearch sends the query through ForumPmAction, maps the reply with UidJoinMapper, and does
 * the work on an io thread. PmSearchSubscriber then fills the adapter or shows an empty state on
 * the main thread. onActivityCreated must run first, because it sets toolbarActivity, forumStatus
 * and adapter, which the search path and the adapter's click handling read. previousQuery drops a
 * repeat of the same query until a failure clears it.
 */
package com.syledor.tapatalkpro.forum.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.action.forumpm.ForumPmAction;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PmSearchFragment extends BaseSearchFragment {
    ForumToolbarActivity toolbarActivity;
    ForumStatus forumStatus;
    UserSearchAdapter adapter;

    /**
     * UserSearchAdapter casts this listener back to FragmentItemListener to reach the fragment's
     * status, activity and adapter.
     */
    public UserSearchAdapter.UserItemListener createItemListener() {
        return new FragmentItemListener(this);
    }

    // Lets the adapter reach this fragment when a row is clicked
    static class FragmentItemListener implements UserSearchAdapter.UserItemListener {
        final PmSearchFragment fragment;

        FragmentItemListener(PmSearchFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    protected void performSearch(final String query, boolean paging) {
        this.query = query;
        // A null query or a repeat of the last one stops here, so typing the same text twice sends
        // only one request.
        if (this.query == null || this.query.equals(previousQuery)) return;

        final String key = this.query;
        final String forumId = forumStatus.getForumId();

        hideNoData();
        clearResults();
        recyclerView.setFootViewVisible(true);
        // Asks for page 1 with up to 50 users and maps the reply through UidJoinMapper. The
        // subscription is bound to the fragment's lifecycle.
        new ForumPmAction(forumStatus, toolbarActivity)
                .searchUsers(key, 1, 50)
                .flatMap(new UidJoinMapper(this, forumId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new PmSearchSubscriber(this));

        // This is recorded right after the request starts, so an identical call made before the
        // reply arrives is also dropped.
        previousQuery = this.query;
    }

    @Override
    void updateItem(int updateIndex) {

    }

    @Override
    void showResults(ArrayList list) {

    }

    @Override
    void clearResults() {
        adapter.clearUsers();
    }

    @Override
    void updateFooter() {

    }

    /**
     * Searches run from performSearch; there is nothing to load when the page is first shown.
     */
    @Override
    public void loadData() {
    }

    public void resetPaging() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbarActivity = (ForumToolbarActivity) getActivity();
        forumStatus = toolbarActivity.getStatus();
        setRefreshEnabled(false);

        adapter = new UserSearchAdapter(toolbarActivity, createItemListener());
        CustomizeLinearLayoutManager llm = new CustomizeLinearLayoutManager(toolbarActivity);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first row gets a 12dp top gap; later rows keep the default offsets.
                if (parent.getChildAdapterPosition(view) == 0)
                    outRect.top = androidx.core.app.AppHelpers.dpToPx(toolbarActivity, 12.0F);
            }
        });
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        if (eventMessage == null) return;
        // A follow change elsewhere redraws all rows so their follow state is bound again.
        if ("com.tapatalk.kontrolkalemicomforum|update_follow_user".equals(eventMessage.getAction())) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
