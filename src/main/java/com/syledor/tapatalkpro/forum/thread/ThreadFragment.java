package com.syledor.tapatalkpro.forum.thread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syledor.tapatalkpro.account.PostListAdapter;
import com.syledor.tapatalkpro.activity.forum.profile.BanUserActivity;
import com.syledor.tapatalkpro.api.GuestReplyPoster;
import com.syledor.tapatalkpro.api.RawPostSaver;
import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;
import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.forum.search.ForumSearchActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DataChangeListener;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import app.dialog.ForumDialogs;
import app.dialog.ModerationMenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The posts of one topic, a page at a time. It starts at the first post, at the first unread
 * post, or at a given post, loads the next page when the list is scrolled to its end, and offers
 * the post menu (edit and the moderation actions) on a long-pressed post. The reply bar at the
 * bottom replies to the topic (as a guest with a name when not logged in), and a post's Quote puts
 * the post, quoted, into it; a topic with a poll shows a poll bar that opens the poll. The screen's
 * menu searches the thread and opens the topic menu (subscribe, mark read, moderation).
 */
public class ThreadFragment extends BaseFragment implements EngineCallback,
        PostListAdapter.PostLongClickListener, PostListAdapter.PostQuoteListener, DataChangeListener {
    /** Posts asked for per request. */
    private static final int PAGE = 20;

    public static final String START_FIRST = "first";
    public static final String START_UNREAD = "unread";
    public static final String START_POST = "post";
    public static final String START_LAST = "last";

    private static final int MENU_SEARCH = 1;
    private static final int MENU_TOPIC = 2;

    private ForumStatus forumStatus;
    private String topicId;
    private String postId;
    private String start;
    private PostListAdapter adapter;
    private ThreadView threadView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView pollBar;
    private EditText replyText;
    private EditText guestName;
    /** The topic as the last get_thread answer describes it, poll included. */
    private Topic topic;
    private TapatalkEngine engine;
    private boolean done = true;
    private boolean appending;
    /** Index of the first shown post in the thread, and the thread's post count. */
    private int firstIndex;
    private int totalPosts;
    /** Index of the first post of the last get_thread page asked for; its answer gives no position. */
    private int pageFrom;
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
        pollBar = view.findViewById(R.id.thread_poll_bar);
        replyText = view.findViewById(R.id.quickqeply);
        guestName = view.findViewById(R.id.thread_guest_name);
        view.findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        pollBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreadPollActivity.start(getActivity(), forumStatus.getId(), topic);
            }
        });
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
        adapter.setQuoteListener(this);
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
        guestName.setVisibility(forumStatus.isLogin() ? View.GONE : View.VISIBLE);
        engine = new TapatalkEngine(this, forumStatus, getActivity(), null);
        setHasOptionsMenu(true);
        loadFirst();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem search = menu.add(0, MENU_SEARCH, 0, R.string.forumnavigateactivity_menu_search);
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        search.setIcon(ThemeManager.getInstance().getThemedIcon(getActivity(), R.drawable.ic_menu_search_dark));
        if (topic != null) {
            menu.add(0, MENU_TOPIC, 0, R.string.thread_menu_topic);
        }
    }

    /**
     * Search looks in this thread's posts; the topic menu is the one a topic card of the list opens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SEARCH) {
            ForumSearchActivity.startThreadSearch(getActivity(), forumStatus.tapatalkForum, topicId,
                    topic == null ? null : topic.getTitle());
            return true;
        }
        if (item.getItemId() == MENU_TOPIC && topic != null) {
            FeedActions.showForumListDialog(getActivity(), topic, forumStatus, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The topic menu changed the topic on the forum: the thread is loaded again.
     */
    @Override
    public void onDataChanged() {
        refreshThread();
    }

    /**
     * The topic menu would take the topic off a list; a thread shows it again as the forum has it.
     */
    @Override
    public void removeItem(Object item) {
        refreshThread();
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
        pageFrom = from;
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
        done = true;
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
        topic = Topic.createTopicBean(map, getActivity(), forumStatus);
        getActivity().invalidateOptionsMenu();
        if (topic != null && topic.getPoll() != null) {
            pollBar.setText(topic.getPoll().getTitle());
            pollBar.setVisibility(View.VISIBLE);
        } else {
            pollBar.setVisibility(View.GONE);
        }
        if (getActivity().getTitle() == null || getActivity().getTitle().length() == 0) {
            getActivity().setTitle(reader.getString("topic_title", ""));
        }
        int position = reader.getInt("position", pageFrom + 1);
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
        post.authorId = reader.getString("post_author_id", "");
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
        post.canLike = reader.getBoolean("can_like", false);
        post.isLiked = reader.getBoolean("is_liked", false);
        post.likeCount = reader.getInt("like_count", 0);
        post.canThank = reader.getBoolean("can_thank", false);
        Object[] attachments = map.get("attachments") instanceof Object[] ? (Object[]) map.get("attachments") : new Object[0];
        for (Object attachment : attachments) {
            post.attachments.add(new Attachment((HashMap) attachment));
        }
        return post;
    }

    /**
     * Offers the post menu of what the user may do with the post (ModerationMenuAdapter).
     */
    @Override
    public void onPostLongClick(final PostData post, final int position) {
        final ModerationMenuAdapter menu = new ModerationMenuAdapter(getActivity(), post, forumStatus);
        if (menu.getCount() == 0) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setAdapter(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPostMenuItem(menu.getItem(which), post, position);
                    }
                })
                .create().show();
    }

    /**
     * Runs the chosen post menu item, matched by its label as ModerationMenuAdapter builds it.
     * Delete warns on the first post of the topic that the whole topic goes with it.
     */
    private void onPostMenuItem(String item, PostData post, int position) {
        PostModerationApi api = new PostModerationApi(forumStatus, getActivity());
        if (item.equals(getString(R.string.QuickAction_Edit))) {
            editPost(post);
        } else if (item.equals(getString(R.string.ThreadActivity_dlgitem_delete))) {
            if (firstIndex == 0 && position == 0) {
                ForumDialogs.firstPostDeleteDialog(forumStatus, threadView, this, post).show();
            } else {
                ForumDialogs.deletePostDialog(forumStatus, threadView, this, post).show();
            }
        } else if (item.equals(getString(R.string.ThreadActivity_dlgitem_undelete))) {
            threadView.showLoading();
            api.undeletePost(post.postId, moderationCallback());
        } else if (item.equals(getString(R.string.ThreadActivity_dlgitem_approve))
                || item.equals(getString(R.string.ThreadActivity_dlgitem_unapprove))) {
            threadView.showLoading();
            api.approvePost(item.equals(getString(R.string.ThreadActivity_dlgitem_approve)), post.postId,
                    moderationCallback());
        } else if (item.equals(getString(R.string.ban) + " " + post.getRealName())) {
            Intent intent = new Intent(getActivity(), BanUserActivity.class);
            intent.putExtra("username", post.getRealName());
            intent.putExtra("tapatalk_forum_id", forumStatus.getId());
            intent.putExtra("isBan", false);
            startActivity(intent);
        } else if (item.equals(getString(R.string.move))) {
            threadView.showLoading();
            api.movePost(post.postId, moderationCallback());
        }
    }

    /**
     * Loads the post's raw text into an edit dialog and saves what the user submits.
     */
    private void editPost(final PostData post) {
        new PostModerationApi(forumStatus, getActivity()).getRawPost(post.postId, new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                if (getActivity() == null || !succeeded(response)) {
                    return;
                }
                final MapConfigReader reader = new MapConfigReader((HashMap) response.getResponse());
                final EditText input = new EditText(getActivity());
                input.setText(reader.getString("post_content", ""));
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.QuickAction_Edit)
                        .setView(input)
                        .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                threadView.showLoading();
                                new RawPostSaver(getActivity(), forumStatus, moderationCallback()).saveRawPost(
                                        post.postId, reader.getString("post_title", ""), input.getText().toString(), "");
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        });
    }

    /**
     * Puts the post, quoted as the forum gives it, into the reply bar.
     */
    @Override
    public void onPostQuote(PostData post) {
        new PostModerationApi(forumStatus, getActivity()).getQuotePost(post.postId, new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                if (getActivity() != null && succeeded(response)) {
                    replyText.append(new MapConfigReader((HashMap) response.getResponse()).getString("post_content", ""));
                    replyText.requestFocus();
                }
            }
        });
    }

    /**
     * Replies to the topic with the reply bar's text, as the user or, not logged in, as a guest
     * under the name given; the thread is loaded again once the forum has the reply.
     */
    private void sendReply() {
        threadView.showLoading();
        GuestReplyPoster poster = new GuestReplyPoster(getActivity(), forumStatus, new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                threadView.hideLoading();
                if (getActivity() != null && succeeded(response)) {
                    replyText.setText("");
                    refreshThread();
                }
            }
        });
        String forumId = topic == null ? "" : topic.getForumId();
        if (forumStatus.isLogin()) {
            poster.replyToPost(forumId, "", replyText.getText().toString(), topicId, new ArrayList<String>(), null, null);
        } else {
            poster.postAsGuest(forumId, topicId, replyText.getText().toString(), guestName.getText().toString());
        }
    }

    /**
     * Bans the user by login name. Mode 2 also deletes all the user's posts, mode 1 only bans.
     */
    public void banUser(String name, String reason, int mode) {
        threadView.showLoading();
        new PostModerationApi(forumStatus, getActivity()).banUser(name, reason, mode, moderationCallback());
    }

    /**
     * Hides the loading indicator and loads the thread again once the forum has done the action.
     */
    private AbstractEngineCallback moderationCallback() {
        return new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                threadView.hideLoading();
                if (getActivity() != null && succeeded(response)) {
                    refreshThread();
                }
            }
        };
    }

    /**
     * Whether the forum did what was asked; if not, shows its message.
     */
    private boolean succeeded(EngineResponse response) {
        HashMap map = response.getResponse() instanceof HashMap ? (HashMap) response.getResponse() : null;
        if (response.isSuccess() && map != null && new MapConfigReader(map).getBoolean("result", true)) {
            return true;
        }
        String error = map != null ? new MapConfigReader(map).getString("result_text", "") : response.getErrorMessage();
        if (!StringUtils.isEmpty(error)) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * A vote on the poll screen loads the thread (and its poll) again.
     */
    @Override
    public void onEvent(EventMessage eventMessage) {
        if ("com.tapatalk.kontrolkalemicomforum|poll_update".equals(eventMessage.getEventName())) {
            refreshThread();
        }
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
