package com.syledor.tapatalkpro.forum.pm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syledor.tapatalkpro.activity.directory.ics.BaseDirectoryFragment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.ConversationLongClickListener;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One box of a forum's private messages, the inbox or the sent box: the box ids come from
 * get_box_info, the messages from get_box, 20 a page. A tap opens the message; mark all read and
 * mark unread change the read state on the forum.
 */
public class PrivateMessageListFragment extends BaseDirectoryFragment
        implements SwipeRefreshLayout.OnRefreshListener, CardClickListener, ConversationLongClickListener {

    private static final int PAGE = 20;

    ForumStatus forumStatus;
    boolean isInbox;
    private String boxId;
    private boolean loading;
    private boolean hasMore = true;
    private SwipeRefreshLayout refreshLayout;
    private PrivateMessageAdapter adapter;

    public static PrivateMessageListFragment newInstance(boolean isInbox, ForumStatus forumStatus) {
        PrivateMessageListFragment fragment = new PrivateMessageListFragment();
        fragment.isInbox = isInbox;
        fragment.forumStatus = forumStatus;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pm_list_layout, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PrivateMessageAdapter(getActivity(), forumStatus, isInbox, this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMessages(true);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (forumStatus != null) {
            loadMessages(false);
        }
    }

    @Override
    public void onRefresh() {
        loadMessages(false);
    }

    @Override
    public void refresh() {
        loadMessages(false);
    }

    /** Loads the first page again, or the next page when loadMore. */
    public void loadMessages(final boolean loadMore) {
        if (loading || forumStatus == null || getActivity() == null || (loadMore && !hasMore)) {
            return;
        }
        loading = true;
        refreshLayout.setRefreshing(!loadMore);
        if (boxId == null) {
            new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
                @Override
                public void onResponse(EngineResponse<HashMap> response) {
                    boxId = findBoxId(response.getResponse());
                    if (boxId == null) {
                        loadFailed(response.getErrorMessage());
                        return;
                    }
                    loading = false;
                    loadMessages(loadMore);
                }
            }, forumStatus, getActivity(), null).call("get_box_info", new ArrayList<Object>());
            return;
        }
        final int start = loadMore ? countMessages() : 0;
        ArrayList<Object> params = new ArrayList<>();
        params.add(boxId);
        params.add(start);
        params.add(start + PAGE - 1);
        new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
            @Override
            public void onResponse(EngineResponse<HashMap> response) {
                if (!response.isSuccess() || response.getResponse() == null) {
                    loadFailed(response.getErrorMessage());
                    return;
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                ArrayList<PrivateMessage> page = new ArrayList<>();
                Object list = response.getResponse().get("list");
                if (list instanceof Object[]) {
                    for (Object item : (Object[]) list) {
                        if (item instanceof HashMap) {
                            page.add(PrivateMessage.fromMap((HashMap) item, boxId, isInbox));
                        }
                    }
                }
                hasMore = page.size() == PAGE;
                if (start == 0) {
                    adapter.getItems().clear();
                }
                adapter.getItems().addAll(page);
                adapter.notifyDataSetChanged();
            }
        }, forumStatus, getActivity(), null).call("get_box", params);
    }

    /** The id of this fragment's box in a get_box_info reply (box_type INBOX or SENT). */
    private String findBoxId(HashMap response) {
        if (response == null || !(response.get("list") instanceof Object[])) {
            return null;
        }
        for (Object item : (Object[]) response.get("list")) {
            if (item instanceof HashMap) {
                MapConfigReader box = new MapConfigReader((HashMap) item);
                if ((isInbox ? "INBOX" : "SENT").equals(box.getString("box_type", ""))) {
                    return box.getString("box_id", "");
                }
            }
        }
        return null;
    }

    private int countMessages() {
        int count = 0;
        for (Object item : adapter.getItems()) {
            if (item instanceof PrivateMessage) {
                count++;
            }
        }
        return count;
    }

    private void loadFailed(String message) {
        loading = false;
        refreshLayout.setRefreshing(false);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message == null || message.length() == 0
                    ? getString(R.string.pm_load_failed) : message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Marks every unread message of the list read on the forum. */
    public void markAllRead() {
        StringBuilder ids = new StringBuilder();
        for (Object item : adapter.getItems()) {
            if (item instanceof PrivateMessage && ((PrivateMessage) item).getMsgState() == 1) {
                ((PrivateMessage) item).setMsgState(2);
                ids.append(ids.length() > 0 ? "," : "").append(((PrivateMessage) item).getMsgid());
            }
        }
        if (ids.length() == 0) {
            return;
        }
        adapter.notifyDataSetChanged();
        ArrayList<Object> params = new ArrayList<>();
        params.add(ids.toString());
        new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
            @Override
            public void onResponse(EngineResponse<HashMap> response) {
            }
        }, forumStatus, getActivity(), null).call("mark_pm_read", params);
    }

    /** Marks the message at the index unread on the forum. */
    public void markUnread(int index) {
        if (index < 0 || index >= adapter.getItemCount() || !(adapter.getItem(index) instanceof PrivateMessage)) {
            return;
        }
        PrivateMessage message = (PrivateMessage) adapter.getItem(index);
        message.setMsgState(1);
        adapter.notifyItemChanged(index);
        ArrayList<Object> params = new ArrayList<>();
        params.add(message.getMsgid());
        new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
            @Override
            public void onResponse(EngineResponse<HashMap> response) {
            }
        }, forumStatus, getActivity(), null).call("mark_pm_unread", params);
    }

    @Override
    public void onItemClick(View view, int position) {
        PrivateMessage message = (PrivateMessage) adapter.getItem(position);
        if (isInbox && message.getMsgState() == 1) {
            message.setMsgState(2);
            adapter.notifyItemChanged(position);
        }
        PMContentActivity.launch(getActivity(), message, position, forumStatus.tapatalkForum);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (isInbox) {
            markUnread(position);
        }
    }
}
