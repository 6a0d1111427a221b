package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.account.HomeFeedRepository;
import com.syledor.tapatalkpro.account.SubscribedTopicsApi;
import com.syledor.tapatalkpro.account.SubscribedTopicsApi.SubscribedTopicsResult;
import com.syledor.tapatalkpro.account.TopicsApi;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.WelcomeMessage;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.directory.feed.FeedCardAdapter;
import com.syledor.tapatalkpro.forum.createforum.ForumSettingsUpdater;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The feed tab of a forum, inside the forum's screen: its cover card, its welcome message and
 * cards of its most recent, subscribed and unread discussions and of its home feed, then its
 * latest topics page by page as topic cards. The forum's owner edits the description and the
 * welcome message here.
 */
public class ForumFeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        FeedCardAdapter.OnCardActionListener {

    private static final int PAGE_SIZE = 20;

    BaseActivity activity;
    ForumStatus forumStatus;
    FeedCardAdapter adapter;
    ForumSettingsUpdater settingsUpdater;
    boolean loading;
    boolean atBottom;
    boolean hasMore;
    boolean loadedOnce;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private View progressView;
    /** The offset of the next page of latest topics, and the cursor the server gave for it. */
    private int nextStart;
    private String nextCursor = "";

    public static ForumFeedFragment newInstance() {
        return new ForumFeedFragment();
    }

    /**
     * True once the last item of the list is on screen.
     */
    static boolean isAtBottom(ForumFeedFragment fragment) {
        int last = fragment.layoutManager.findLastVisibleItemPosition();
        return last != RecyclerView.NO_POSITION && last >= fragment.layoutManager.getItemCount() - 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ics_feed_layout, container, false);
        recyclerView = view.findViewById(R.id.feedfragment_listview);
        progressView = view.findViewById(R.id.fullscreen_progress_lay);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        forumStatus = ((SlidingMenuActivity) activity).getForumStatus();
        settingsUpdater = new ForumSettingsUpdater(activity, forumStatus);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedCardAdapter(activity, forumStatus);
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new FeedScrollListener(this));

        swipeRefreshLayout.setColorSchemeResources(ThemeUtil.getRefreshColors());
        swipeRefreshLayout.setOnRefreshListener(this);
        onRefresh();
    }

    /**
     * Starts again: the forum's own cards, then the section cards.
     */
    @Override
    public void onRefresh() {
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        nextStart = 0;
        nextCursor = "";
        hasMore = false;
        adapter.clearItems();
        adapter.getItems().add("item_sign_in_card");
        if (forumStatus.tapatalkForum.enableWelcomeMessage()
                && !StringUtils.isEmpty(forumStatus.tapatalkForum.getWelcomeMessage())) {
            adapter.setPersonalizeConfig(welcomeMessage(forumStatus.tapatalkForum.getWelcomeMessage()));
            adapter.getItems().add("item_welcome_message");
        }
        adapter.notifyDataSetChanged();
        progressView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        loadTopics();
    }

    /**
     * Loads the section cards one after the other: most recent, then, for a logged-in user,
     * subscribed and unread discussions, then the forum's home feed (notifications, gallery, new
     * articles, trending discussions).
     */
    void loadTopics() {
        loading = true;
        List<Observable<FeedItem>> sections = new ArrayList<>();
        TopicsApi topicsApi = new TopicsApi(activity, forumStatus);
        sections.add(topicsApi.getLatestTopicsPage(0, PAGE_SIZE, "")
                .map(new RecentFeedMapper(this)).cast(FeedItem.class));
        if (forumStatus.isLogin()) {
            sections.add(new SubscribedTopicsApi(activity, forumStatus).getSubscribedTopics(0, PAGE_SIZE)
                    .map(new SubscribedFeedMapper(this)).cast(FeedItem.class));
            if (forumStatus.isCanUnread()) {
                sections.add(new FeedActivity(activity, forumStatus).loadUnread());
            }
        }
        sections.add(new HomeFeedRepository(activity, forumStatus.tapatalkForum)
                .loadHomeFeed(String.valueOf(forumStatus.tapatalkForum.getId()))
                .flatMapIterable(new Func1<List<FeedItem>, Iterable<FeedItem>>() {
                    @Override
                    public Iterable<FeedItem> call(List<FeedItem> items) {
                        return items;
                    }
                }));
        Observable.interval(0, 1, TimeUnit.MILLISECONDS)
                .take(sections.size())
                .concatMap((Func1) new ListIndexObservableFunc(this, sections))
                .cast(FeedItem.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<FeedItem>bindToLifecycle())
                .subscribe(new FeedLoadSubscriber(this));
    }

    /**
     * Loads the next page of the forum's latest topics, shown as topic cards.
     */
    void loadMore() {
        loading = true;
        adapter.showTapatalkLoading();
        new TopicsApi(activity, forumStatus).getLatestTopicsPage(nextStart, PAGE_SIZE, nextCursor)
                .map(new FeedDelegateMapper(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<FeedItem>bindToLifecycle())
                .subscribe(new FeedLoadSubscriber(this));
    }

    /**
     * A page of latest topics as one type-6 item; it tells whether another page follows.
     */
    FeedItem buildFeedItems(SubscribedTopicsResult result) {
        FeedItem<List<Topic>> feedItem = new FeedItem<>(6);
        feedItem.setForumId(forumStatus.getId());
        if (!result.success) {
            hasMore = false;
            feedItem.setSuccess(false);
            feedItem.setErrorCode(result.code);
            feedItem.setErrorMessage(result.errorMessage);
            return feedItem;
        }
        List<Topic> topics = new ArrayList<>();
        if (StringUtils.isNotEmpty(result.topics)) {
            topics.addAll(result.topics);
        }
        nextStart += topics.size();
        nextCursor = result.cursor;
        hasMore = !topics.isEmpty() && nextStart < result.count;
        feedItem.setPayload(topics);
        return feedItem;
    }

    /**
     * A section card is added as it is; a page of topics adds one topic card per topic (a forum
     * feed card, with its photo when the topic has one).
     */
    void applyFeedItems(FeedItem item) {
        if (item.getType() == 6) {
            Object data = item.getData();
            if (data instanceof List) {
                for (Object o : (List) data) {
                    Topic topic = (Topic) o;
                    topic.setCardType(StringUtils.isEmpty(topic.getTopicImgUrl()) ? 103 : 101);
                    adapter.getItems().add(topic);
                }
            }
        } else {
            adapter.getItems().add(item);
            // The first page of topic cards follows the last section card.
            hasMore = true;
        }
        adapter.notifyDataSetChanged();
    }

    void finishLoading() {
        loading = false;
        loadedOnce = true;
        swipeRefreshLayout.setRefreshing(false);
        progressView.setVisibility(View.GONE);
        if (adapter.getItemCount() == 0) {
            adapter.showEmptyView("forum_feed_tab");
        }
    }

    /**
     * Shows the forum's new description on its cover card.
     */
    void refreshHeader() {
        int index = adapter.getItems().indexOf("item_sign_in_card");
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Shows the forum's new welcome message; an empty one removes its card.
     */
    void updateWelcomeMessage(String message) {
        int index = adapter.getItems().indexOf("item_welcome_message");
        if (StringUtils.isEmpty(message)) {
            if (index >= 0) {
                adapter.removeItemAt(index);
            }
            return;
        }
        adapter.setPersonalizeConfig(welcomeMessage(message));
        if (index < 0) {
            int cover = adapter.getItems().indexOf("item_sign_in_card");
            adapter.getItems().add(cover + 1, "item_welcome_message");
        }
        adapter.notifyDataSetChanged();
    }

    private WelcomeMessage welcomeMessage(String message) {
        // The text is its own id, so an edited message is built again.
        return new WelcomeMessage(String.valueOf(message.hashCode()), message);
    }

    /**
     * The owner's editor of the forum's description.
     */
    void showDescriptionEditor() {
        EditText editText = new EditText(activity);
        editText.setText(forumStatus.tapatalkForum.getDescription());
        new AlertDialog.Builder(activity)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DescriptionClickListener(this, editText))
                .setNegativeButton(R.string.cancel, new CloseKeyboardClickListener(this, editText))
                .create().show();
    }

    /**
     * The owner's editor of the forum's welcome message.
     */
    void showWelcomeMessageEditor() {
        EditText editText = new EditText(activity);
        editText.setText(forumStatus.tapatalkForum.getWelcomeMessage());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.welcome_message)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new WelcomeMessageClickListener(this, editText))
                .setNegativeButton(R.string.cancel, new CancelKeyboardClickListener(this, editText))
                .create().show();
    }

    @Override
    public void onCardAction(CardActionName action, Object data, int position) {
        switch (action) {
            case ForumFeedNextStep_AddWelcome:
                showWelcomeMessageEditor();
                break;
            case ForumFeedCoverCard_editGroup:
                showDescriptionEditor();
                break;
            case ForumFeedWelcomeMessageCard_MoreAction:
                adapter.removeItemAt(position);
                break;
            case DiscussionCard_ItemClickAction:
                FeedActions.openFeedItem(activity, data, position, 0, true);
                break;
            case DiscussionCard_MoreAction:
                if (data instanceof Topic) {
                    // Takes the topic off the forum's feed: it is marked read and left out.
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.showless)
                            .setPositiveButton(R.string.yes,
                                    new RemoveTopicClickListener(this, (Topic) data, position))
                            .setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null)
                            .create().show();
                }
                break;
            default:
                break;
        }
    }
}
