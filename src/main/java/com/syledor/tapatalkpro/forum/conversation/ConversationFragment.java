/*
 * Shows a forum's conversations with paging. A single loader method serves the first load,
 * pull-to-refresh, refresh_inbox events and scrolling to the end. A loading flag drops calls while
 * a request is running, and hasMore stops further paging after a short page. A page requested from
 * index 0 replaces the list; any other page is appended. A tap clears a conversation's new flag
 * locally and opens it. A long press can delete the conversation, and it is removed from the list
 * only after the server reports success.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syledor.tapatalkpro.action.forumpm.ForumPmAction;
import com.syledor.tapatalkpro.action.forumpm.ForumPmComposeAction;
import com.syledor.tapatalkpro.adapter.message.ConversationAdapter;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.ConversationLongClickListener;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A forum's conversations (get_conversations, 20 a page). A tap opens one; a long press offers
 * to leave it.
 */
public class ConversationFragment extends BaseFragment
        implements CardClickListener, ConversationLongClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sets both the request size and the end test. The first request asks for 0..19; with 20 rows
     * shown, the next asks for 20..39.
     */
    private static final int PAGE = 20;

    private ForumStatus forumStatus;
    private SwipeRefreshLayout refreshLayout;
    private ConversationAdapter adapter;
    /**
     * True from the call until the response arrives. A refresh made while a load-more is running
     * is dropped, not queued.
     */
    private boolean loading;
    /**
     * Blocks only loads that add a page. A full reload still runs and sets this again from its
     * result.
     */
    private boolean hasMore = true;

    /**
     * The forum is kept in the arguments bundle, so a fragment the system recreates still has it.
     */
    public static ConversationFragment newInstance(ForumStatus forumStatus) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putSerializable("forumstatus", forumStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on newInstance having set the arguments; a fragment made any other way has none
        // here and fails.
        forumStatus = (ForumStatus) getArguments().getSerializable("forumstatus");
        View view = inflater.inflate(R.layout.pm_list_layout, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConversationAdapter(getActivity(), forumStatus, this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires on every downward scroll while the last row is visible. The loading flag
                // keeps this to one request at a time.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadConversations(true);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, because the loader returns early when
        // getActivity is null.
        loadConversations(false);
    }

    @Override
    public void onRefresh() {
        loadConversations(false);
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        if (eventMessage != null && "refresh_inbox".equals(eventMessage.getEventName())) {
            loadConversations(false);
        }
    }

    private void loadConversations(boolean loadMore) {
        // A load-more after a short page, a call while a request is running, or a call with no
        // forum or no activity does nothing.
        if (loading || forumStatus == null || getActivity() == null || (loadMore && !hasMore)) {
            return;
        }
        loading = true;
        // The spinner is shown only for a full reload; a load-more shows none.
        refreshLayout.setRefreshing(!loadMore);
        // Captured once, so the response knows whether it is the first page even if the list
        // changed meanwhile.
        final int start = loadMore ? adapter.getItemCount() : 0;
        ArrayList<Object> params = new ArrayList<>();
        params.add(start);
        params.add(start + PAGE - 1);
        new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
            @Override
            public void onResponse(EngineResponse<HashMap> response) {
                // Cleared before the success check, so a failed request does not block later
                // loads.
                loading = false;
                refreshLayout.setRefreshing(false);
                if (!response.isSuccess() || response.getResponse() == null) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.pm_load_failed, Toast.LENGTH_SHORT).show();
                    }
                    // On failure the shown rows and hasMore are kept unchanged.
                    return;
                }
                ArrayList<Conversation> page = new ArrayList<>();
                Object list = response.getResponse().get("list");
                // Any other type of "list" gives an empty page. That sets hasMore to false and,
                // for a full reload, empties the list.
                if (list instanceof Object[]) {
                    for (Object item : (Object[]) list) {
                        if (item instanceof HashMap) {
                            page.add(Conversation.fromMap((HashMap) item));
                        }
                    }
                }
                // A full page keeps paging on. If the forum has exactly 20 conversations, one more
                // request returns an empty page and stops it.
                hasMore = page.size() == PAGE;
                if (start == 0) {
                    adapter.getItems().clear();
                }
                adapter.getItems().addAll(page);
                adapter.notifyDataSetChanged();
            }
        }, forumStatus, getActivity(), null).call("get_conversations", params);
    }

    @Override
    public void onItemClick(View view, int position) {
        Conversation conversation = (Conversation) adapter.getItem(position);
        // Only the local row is updated here; nothing is sent to the server.
        if (conversation.isNew_post()) {
            conversation.setNew_post(false);
            adapter.notifyItemChanged(position);
        }
        // The list position is passed on together with the conversation and the forum id.
        TkConversationActivity.startWithIndex(getActivity(), conversation, forumStatus.getId(), position);
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        final Conversation conversation = (Conversation) adapter.getItem(position);
        new AlertDialog.Builder(getActivity())
                .setTitle(conversation.getConv_subject())
                .setItems(new String[]{getString(R.string.delete_and_unfollow)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ForumPmComposeAction(forumStatus, getActivity()).delete(conversation.getConv_id(), true,
                                new ForumPmAction.ActionCallback() {
                                    @Override
                                    public void onActionDone(boolean success, String resultText) {
                                        if (success) {
                                            // The captured object is removed rather than the
                                            // captured position, so rows that shifted after a
                                            // reload are not hit.
                                            adapter.getItems().remove(conversation);
                                            adapter.notifyDataSetChanged();
                                        } else if (getActivity() != null) {
                                            // The text the delete action returns is shown as
                                            // given.
                                            Toast.makeText(getActivity(), resultText, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }).show();
    }
}
