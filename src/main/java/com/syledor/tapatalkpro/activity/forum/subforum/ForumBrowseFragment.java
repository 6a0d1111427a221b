/*
 * On activity creation the fragment takes the ForumStatus from the hosting SlidingMenuActivity and
 * wires a SubforumExpandableAdapter through an expandable item manager. It first shows the
 * top-level subforums already cached in DaoManager, then always asks the forum for fresh ones.
 * loadForums sends get_forum through requestSubforums, and onForums hands the reply to
 * storeSubforums, which replaces the cached subforums and returns the level-0 ones to show. When
 * there are none to show, it toasts the reply's error message. Pull-to-refresh runs the same load,
 * and the public static helpers need no fragment instance.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumOpener;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "browse" page of a forum's home: the forum's categories, each open on its subforums, fetched
 * with get_forum and kept in the local database. A tap opens the subforum, a long press its menu.
 */
public class ForumBrowseFragment extends BaseFragment implements SubforumExpandableAdapter.SubforumClickListener {
    /**
     * Null until onActivityCreated. The load, refresh and click paths all read it afterwards.
     */
    private ForumStatus forumStatus;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerViewExpandableItemManager expandableManager;
    private SubforumExpandableAdapter adapter;

    public static ForumBrowseFragment newInstance() {
        return new ForumBrowseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.forum_browse_layout, container, false);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recyclerview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity is not a SlidingMenuActivity.
        forumStatus = ((SlidingMenuActivity) getActivity()).getForumStatus();
        // With null no saved expansion state is restored.
        expandableManager = new RecyclerViewExpandableItemManager(null);
        adapter = new SubforumExpandableAdapter(getActivity(), forumStatus, expandableManager, true);
        adapter.setShowUnread(true);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The RecyclerView gets the manager's wrapper, not the adapter itself.
        recyclerView.setAdapter(expandableManager.createWrappedAdapter(adapter));
        expandableManager.attachRecyclerView(recyclerView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadForums();
            }
        });
        // Showing the cache first fills the page while the request runs. An empty cache skips
        // showForums and leaves the adapter unset until the reply.
        ArrayList<Subforum> topLevel = topLevel(DaoManager.getInstance().getSubforums(forumStatus.getForumId()));
        if (!topLevel.isEmpty()) {
            showForums(topLevel);
        }
        // Sent even when the cache was shown.
        loadForums();
    }

    /**
     * Keeps only entries whose level is exactly 0, skipping null levels. For example, levels 0, 1,
     * null, 0 give two entries. A null list gives an empty one.
     */
    private static ArrayList<Subforum> topLevel(java.util.List<Subforum> all) {
        ArrayList<Subforum> top = new ArrayList<>();
        if (all != null) {
            for (Subforum subforum : all) {
                if (subforum.getLevel() != null && subforum.getLevel() == 0) {
                    top.add(subforum);
                }
            }
        }
        return top;
    }

    private void showForums(ArrayList<Subforum> topLevel) {
        adapter.setSubforums(topLevel, true);
        adapter.refreshExpanded();
    }

    private void loadForums() {
        // Stays on until onForums turns it off.
        refreshLayout.setRefreshing(true);
        requestSubforums(forumStatus, getActivity(), new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                onForums(response);
            }
        });
    }

    /** Asks the forum for its subforums (get_forum); the callback has the answer for storeSubforums. */
    public static void requestSubforums(ForumStatus forumStatus, Context context, AbstractEngineCallback callback) {
        ArrayList<Object> params = new ArrayList<>();
        // When getForum() is true the call carries one boolean true parameter, otherwise none.
        if (forumStatus.getForum()) {
            params.add(true);
        }
        new TapatalkEngine(callback, forumStatus, context, null).call("get_forum", params);
    }

    private void onForums(EngineResponse response) {
        // The reply can arrive after the fragment left its activity. Then nothing is touched,
        // including the spinner.
        if (getActivity() == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        ArrayList<Subforum> top = storeSubforums(response, forumStatus);
        // A null result keeps the list already shown, with a toast only when the reply has a
        // message.
        if (top != null) {
            showForums(top);
        } else if (!StringUtils.isEmpty(response.getErrorMessage())) {
            Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the forum's subforums of a get_forum answer in the local database, in place of those
     * kept before; returns the top-level ones, or null when the forum gave none.
     */
    public static ArrayList<Subforum> storeSubforums(EngineResponse response, ForumStatus forumStatus) {
        Object result = response.getResponse(true);
        // The delete runs before the insert, so subforums the forum no longer has do not stay in
        // the cache.
        if (response.isSuccess() && result instanceof ArrayList) {
            // A non-PBS forum's reply comes parsed: every subforum, each with its level.
            ArrayList<Subforum> all = (ArrayList<Subforum>) result;
            DaoManager.getInstance().deleteSubforums(forumStatus.getForumId());
            DaoManager.getInstance().insertOrReplaceInTx(all);
            return topLevel(all);
        }
        // Any other failed or unexpected reply returns null and leaves the cache untouched.
        if (!response.isSuccess() || !(result instanceof Object[])) {
            return null;
        }
        ArrayList<Subforum> all = new ArrayList<>();
        ArrayList<Subforum> top = new ArrayList<>();
        for (Object item : (Object[]) result) {
            // Non-map items are skipped. Each map becomes a level-0 entry with an empty parent,
            // and the same all list is then stored as is.
            if (item instanceof HashMap) {
                top.add(AppHelpers.createSubforum((HashMap) item, forumStatus, 0, "", all));
            }
        }
        DaoManager.getInstance().deleteSubforums(forumStatus.getForumId());
        DaoManager.getInstance().insertOrReplaceInTx(all);
        return top;
    }

    @Override
    public void onCategoryClick(Subforum subforum) {
        // A category tap behaves exactly like a subforum tap.
        onSubforumClick(subforum);
    }

    @Override
    public void onSubforumClick(Subforum subforum) {
        // A null subforum is ignored.
        if (subforum != null) {
            new SubforumOpener((BaseActivity) getActivity(), forumStatus).openSubforum(subforum);
        }
    }

    @Override
    public void onSubforumLongClick(Subforum subforum) {
        // Whatever the action, every row is redrawn; forumId and action are not read.
        new SubforumActions(forumStatus, getActivity()).showSubforumMenu(getActivity(), subforum,
                new SubforumActionListener() {
                    @Override
                    public void onSubforumAction(String forumId, Subforum item, int action) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
