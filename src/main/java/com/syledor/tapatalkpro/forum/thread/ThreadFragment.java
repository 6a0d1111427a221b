package com.syledor.tapatalkpro.forum.thread;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syledor.tapatalkpro.account.PostListAdapter;
import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import app.dialog.ForumDialogs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The posts of one topic, a page at a time. It starts at the first post, at the first unread
 * post, or at a given post, loads the next page when the list is scrolled to its end, and offers
 * the moderation dialogs on a long-pressed post.
 */
public class ThreadFragment extends BaseFragment implements EngineCallback,
        PostListAdapter.PostLongClickListener {
    /** Posts asked for per request. */
    private static final int PAGE = 20;

    public static final String START_FIRST = "first";
    public static final String START_UNREAD = "unread";
    public static final String START_POST = "post";
    public static final String START_LAST = "last";

    private ForumStatus forumStatus;
    private String topicId;
    private String postId;
    private String start;
    private PostListAdapter adapter;
    private ThreadView threadView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TapatalkEngine engine;
    private boolean done = true;
    private boolean appending;
    /** Index of the first shown post in the thread, and the thread's post count. */
    private int firstIndex;
    private int totalPosts;
    /** Set while the first answer is only used to learn the post count of the thread. */
    private boolean lastPage;

    public static ThreadFragment newInstance(String topicId, String postId, String start) {
        ThreadFragment fragment = new ThreadFragment();
        Bundle args = new Bundle();
        args.putString("topic_id", topicId);
        args.putString("post_id", postId);
        args.putString("start", start);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.thread_fragment_layout, container, false);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recyclerview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topicId = getArguments().getString("topic_id");
        postId = getArguments().getString("post_id");
        start = getArguments().getString("start", START_FIRST);
        forumStatus = ((ThreadActivity) getActivity()).getStatus();
        threadView = new ThreadView(getActivity());
        adapter = new PostListAdapter(getActivity(), forumStatus);
        adapter.setLongClickListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (done && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1
                        && firstIndex + adapter.getItemCount() < totalPosts) {
                    loadPage(firstIndex + adapter.getItemCount(), true);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshThread();
            }
        });
        engine = new TapatalkEngine(this, forumStatus, getActivity(), null);
        loadFirst();
    }

    public PostListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Loads the thread again from where it was first opened.
     */
    public void refreshThread() {
        if (engine != null) {
            loadFirst();
        }
    }

    private void loadFirst() {
        ArrayList<Object> params = new ArrayList<>();
        done = false;
        appending = false;
        refreshLayout.setRefreshing(true);
        if (START_POST.equals(start) && !StringUtils.isEmpty(postId)) {
            params.add(postId);
            params.add(PAGE);
            if (forumStatus.isSupportBBCode()) params.add(true);
            engine.call("get_thread_by_post", params);
        } else if (START_UNREAD.equals(start) && forumStatus.isLogin()) {
            params.add(topicId);
            params.add(PAGE);
            if (forumStatus.isSupportBBCode()) params.add(true);
            engine.call("get_thread_by_unread", params);
        } else if (START_LAST.equals(start)) {
            lastPage = true;
            loadPage(0, false);
        } else {
            loadPage(0, false);
        }
    }

    private void loadPage(int from, boolean append) {
        done = false;
        appending = append;
        ArrayList<Object> params = new ArrayList<>();
        params.add(topicId);
        params.add(from);
        params.add(from + PAGE - 1);
        if (forumStatus.isSupportBBCode()) params.add(true);
        engine.call("get_thread", params);
    }

    @Override
    public void onResponse(EngineResponse response) {
        if (getActivity() == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        HashMap map = response.getResponse() instanceof HashMap ? (HashMap) response.getResponse() : null;
        MapConfigReader reader = map == null ? null : new MapConfigReader(map);
        if (!response.isSuccess() || reader == null || !reader.getBoolean("result", true)) {
            String error = reader != null ? reader.getString("result_text", "") : response.getErrorMessage();
            if (!StringUtils.isEmpty(error)) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
            return;
        }
        totalPosts = reader.getInt("total_post_num", 0);
        if (lastPage) {
            lastPage = false;
            if (totalPosts > PAGE) {
                loadPage((totalPosts - 1) / PAGE * PAGE, false);
                return;
            }
        }
        ArrayList<PostData> posts = new ArrayList<>();
        Object[] list = map.get("posts") instanceof Object[] ? (Object[]) map.get("posts") : new Object[0];
        for (Object item : list) {
            posts.add(toPost((HashMap) item));
        }
        if (appending) {
            adapter.addPosts(posts);
            return;
        }
        if (getActivity().getTitle() == null || getActivity().getTitle().length() == 0) {
            getActivity().setTitle(reader.getString("topic_title", ""));
        }
        int position = reader.getInt("position", 1);
        firstIndex = (position - 1) / PAGE * PAGE;
        if (START_LAST.equals(start)) {
            position = totalPosts;
        }
        adapter.setPosts(posts);
        recyclerView.scrollToPosition(Math.max(0, position - 1 - firstIndex));
    }

    private static PostData toPost(HashMap map) {
        MapConfigReader reader = new MapConfigReader(map);
        PostData post = new PostData();
        post.postId = reader.getString("post_id", "");
        post.authorName = reader.getString("post_author_name", "");
        post.realName = reader.getString("post_author_name", "");
        post.postContent = reader.getString("post_content", "");
        post.canEdit = reader.getBoolean("can_edit", false);
        post.canDelete = reader.getBoolean("can_delete", false);
        post.isDeleted = reader.getBoolean("is_deleted", false);
        post.canApprove = reader.getBoolean("can_approve", false);
        post.isApprove = reader.getBoolean("is_approved", true);
        post.canBan = reader.getBoolean("can_ban", false);
        post.isBan = reader.getBoolean("is_ban", false);
        post.canMove = reader.getBoolean("can_move", false);
        return post;
    }

    /**
     * Offers to delete a post the user may delete; the first post of the topic warns that the
     * whole topic goes with it.
     */
    @Override
    public void onPostLongClick(PostData post, int position) {
        if (!post.canDelete) {
            return;
        }
        if (firstIndex == 0 && position == 0) {
            ForumDialogs.firstPostDeleteDialog(forumStatus, threadView, this, post).show();
        } else {
            ForumDialogs.deletePostDialog(forumStatus, threadView, this, post).show();
        }
    }

    /**
     * Bans the user by login name. Mode 2 also deletes all the user's posts, mode 1 only bans.
     */
    public void banUser(String name, String reason, int mode) {
        threadView.showLoading();
        new PostModerationApi(forumStatus, getActivity()).banUser(name, reason, mode, new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                threadView.hideLoading();
                if (getActivity() == null) {
                    return;
                }
                HashMap map = response.getResponse() instanceof HashMap ? (HashMap) response.getResponse() : null;
                if (map != null && !new MapConfigReader(map).getBoolean("result", true)) {
                    Toast.makeText(getActivity(), new MapConfigReader(map).getString("result_text", ""),
                            Toast.LENGTH_LONG).show();
                } else {
                    refreshThread();
                }
            }
        });
    }

    @Override
    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public boolean isCancelled() {
        return getActivity() == null;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
