package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.syledor.tapatalkpro.action.directory.FeedLoader;
import com.syledor.tapatalkpro.activity.forum.more.SeeMorePopularActivity;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.WelcomeMessage;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.directory.feed.FeedCardAdapter;
import com.syledor.tapatalkpro.directory.email_invate.EmailContactActivity;
import com.syledor.tapatalkpro.directory.feed.view.vm.FeedGalleryVM;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.forum.createforum.ManageGroupActivity;
import com.syledor.tapatalkpro.forum.thread.OpenThreadBuilder;
import com.syledor.tapatalkpro.forum.createforum.ForumSettingsUpdater;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.json.ValueConverter;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The feed tab of a forum, inside the forum's screen: its cover card, its welcome message, the
 * cards of its subforums, the user's subscribed subforums, inbox and who is online (ForumHomeCards),
 * cards of its most recent, subscribed and unread discussions and of its home feed, then its
 * latest topics page by page as topic cards. The forum's owner edits the description and the
 * welcome message here, from the cover card and the next-steps card.
 */
public class ForumFeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        FeedCardAdapter.OnCardActionListener, FeedCardAdapter.OnCardItemListener, FeedCardAdapter.OnCardDataListener {

    private static final int PAGE_SIZE = 20;

    BaseActivity activity;
    ForumStatus forumStatus;
    FeedCardAdapter adapter;
    ForumSettingsUpdater settingsUpdater;
    boolean loading;
    /** The load running while loading is set. */
    private Subscription load;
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
        adapter.setItemListener(this);
        adapter.setDataListener(this);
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
        // The owner's next steps for the group: logo, cover, description, welcome message...
        if (forumStatus.tapatalkForum.isOwner()) {
            adapter.getItems().add("item_next_step_card");
        }
        if (forumStatus.tapatalkForum.enableWelcomeMessage()
                && !StringUtils.isEmpty(forumStatus.tapatalkForum.getWelcomeMessage())) {
            adapter.setPersonalizeConfig(welcomeMessage(forumStatus.tapatalkForum.getWelcomeMessage()));
            adapter.getItems().add("item_welcome_message");
        }
        new ForumHomeCards(this).add();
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
        // The indexes wait in a buffer while a section loads: concatMap takes only a few ahead.
        load = Observable.interval(0, 1, TimeUnit.MILLISECONDS)
                .take(sections.size())
                .onBackpressureBuffer()
                .concatMap((Func1) new ListIndexObservableFunc(this, sections))
                .cast(FeedItem.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<FeedItem>bindToLifecycle())
                .subscribe(new FeedLoadSubscriber(this));
    }

    /**
     * Starts again at once: a load still running (the guest's, before a login) is dropped, as what
     * the user may see has changed.
     */
    void reload() {
        if (load != null) {
            load.unsubscribe();
        }
        loading = false;
        onRefresh();
    }

    /**
     * Loads the next page of the forum's latest topics, shown as topic cards.
     */
    void loadMore() {
        loading = true;
        adapter.showTapatalkLoading();
        load = new TopicsApi(activity, forumStatus).getLatestTopicsPage(nextStart, PAGE_SIZE, nextCursor)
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
            // A section card taken off with "show less" stays off while its key says so.
            String key = dismissKey(item.getType());
            if (key == null || FeedLoader.shouldShowCard(activity, key)) {
                adapter.getItems().add(item);
            }
            // The first page of topic cards follows the last section card.
            hasMore = true;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The key FeedActions.showDismissCardDialog writes when the forum's section card of the type
     * (trending discussions, new articles, gallery) is taken off; null for the other cards.
     */
    private String dismissKey(int type) {
        String key = type == 2 ? "show_feed_forum_trending_card" : type == 3 ? "show_feed_new_articles_card"
                : type == 15 ? "show_feed_gallery_card" : null;
        return key == null ? null : key + forumStatus.getId();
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
            case ForumFeedNextStep_AddDescp:
                showDescriptionEditor();
                break;
            case ForumFeedNextStep_AddLogo:
            case ForumFeedNextStep_AddCover:
                ManageGroupActivity.start(activity, forumStatus.getId());
                break;
            case ForumFeedNextStep_NewTopic:
                startActivity(new Intent(activity, CreateTopicActivity.class)
                        .putExtra("tapatalk_forum_id", forumStatus.getId()));
                break;
            case ForumFeedNextStep_ShareContacts:
                startActivity(new Intent(activity, EmailContactActivity.class));
                break;
            case ForumFeedCoverCard_LoginAction:
                new ForumLoginHelper(activity).login(forumStatus, new ForumLoginHelper.LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success, ForumStatus status, String errorMessage,
                                              String resultText, boolean canPm) {
                        if (success) {
                            reload();
                        } else {
                            StringUtils.showMessage(activity, StringUtils.isEmpty(errorMessage)
                                    ? activity.getString(R.string.forum_login_helper_failed) : errorMessage);
                        }
                    }
                });
                break;
            case ForumFeedCoverCard_RegisterAction:
                ObJoinActivity.startJoin(activity, "sign_up", null);
                break;
            case ForumFeedCoverCard_JoinAction:
                ObJoinActivity.startJoin(activity, "data_from_join_forum", forumStatus.tapatalkForum.getName());
                break;
            case ForumFeedCoverCard_FollowAction:
                new ForumFollowManager(activity).follow(forumStatus.tapatalkForum);
                refreshHeader();
                break;
            case ForumFeedGalleryCard_SeeMoreAction:
                FeedGalleryActivity.start(activity, forumStatus.tapatalkForum);
                break;
            case FeedGalleryCard_ItemClickAction:
                if (data instanceof FeedGalleryVM) {
                    // A picture opens its thread at the post that holds it.
                    Topic topic = new Topic();
                    topic.setId(((FeedGalleryVM) data).getTopicId());
                    topic.setPostId(((FeedGalleryVM) data).getPostId());
                    new OpenThreadBuilder(activity, forumStatus.getId(), 4).setForum(forumStatus.tapatalkForum)
                            .setTopic(topic).start();
                }
                break;
            case ForumFeedWelcomeMessageCard_MoreAction:
                adapter.removeItemAt(position);
                break;
            case ForumFeedForumsCard_MoreAction:
            case ForumFeedSubscribeForumsCard_MoreAction:
            case ForumInboxCard_MoreAction:
            case ForumNotificationCard_MoreAction:
            case ForumCurrentlyOnlineCard_MoreAction:
            case ForumFeedForumUpdateCard_MoreAction:
            case ForumFeedMostRecentCard_MoreAction:
            case ForumFeedSubscribedDiscussionsCard_MoreAction:
            case ForumFeedUnreadDiscussionsCard_MoreAction:
            case TrendingCard_ForumFeed_ForumTrending:
            case TrendingCard_ForumFeed_NewArticles:
            case GalleryCard_MoreAction:
                // A section card's more: "show less" takes the card off the feed.
                FeedActions.showDismissCardDialog(activity, action, position,
                        String.valueOf(forumStatus.getId()), null, adapter);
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

    /**
     * A section card's view-all: the whole list the card shows the start of.
     */
    @Override
    public void onCardButton(CardActionName action, Object data, int position) {
        SlidingMenuActivity home = (SlidingMenuActivity) activity;
        switch (action) {
            case ForumFeedMostRecentCard_MoreAction:
                home.selectTab(SlidingMenuActivity.TAB_TOPICS);
                break;
            case ForumFeedSubscribedDiscussionsCard_MoreAction:
                home.selectTab(SlidingMenuActivity.TAB_SUBSCRIBED);
                break;
            case ForumFeedUnreadDiscussionsCard_MoreAction:
                home.selectTab(SlidingMenuActivity.TAB_UNREAD);
                break;
            case ForumCurrentlyOnlineCard_MoreAction:
                home.selectTab(SlidingMenuActivity.TAB_PEOPLE);
                break;
            case TrendingCard_ForumFeed_NewArticles:
                SeeMorePopularActivity.openWithForum(activity, forumStatus.tapatalkForum, 1,
                        forumStatus.tapatalkForum.getCms_url());
                break;
            default:
                break;
        }
    }

    /**
     * A row of a section card: a topic opens its thread, an article its page, a member their
     * profile; a member's follow button follows them.
     */
    @Override
    public void onCardOpen(CardActionName action, Object data, int position) {
        switch (action) {
            case TrendingCard_NestedItem_Topic_ClickAction:
                if (data instanceof Topic) {
                    new OpenThreadBuilder(activity, forumStatus.getId(), 1).setForum(forumStatus.tapatalkForum)
                            .setTopic((Topic) data).start();
                }
                break;
            case TrendingCard_NestedItem_Blog_ClickAction:
                if (data instanceof BlogListItem) {
                    ((BlogListItem) data).openBlog(activity, forumStatus.tapatalkForum, true);
                }
                break;
            case Forum_Feed_OnlineUser_ItemClickAction: {
                UserBean user = (UserBean) data;
                OpenForumProfileBuilder builder = new OpenForumProfileBuilder(activity, forumStatus.getId());
                builder.setUserId(String.valueOf(user.getFuid()));
                builder.setUserName(user.getForumUsername());
                builder.setTapatalkForum(forumStatus.tapatalkForum);
                builder.open();
                break;
            }
            case Forum_Feed_OnlineUser_FollowClickAction: {
                UserBean user = (UserBean) data;
                new FollowManager(activity, forumStatus).followUserByIds(forumStatus.getForumId(),
                        String.valueOf(user.getFuid()), String.valueOf(user.getAuid()), user.getForumUsername(),
                        ValueConverter.toInteger(forumStatus.getUserId()), forumStatus.getCurrentUserName(), false, null);
                break;
            }
            default:
                break;
        }
    }
}
