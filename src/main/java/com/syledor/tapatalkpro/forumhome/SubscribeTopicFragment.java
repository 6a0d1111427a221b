/*
 * Shows the user's subscribed topics for the activity's forum as a paged, pull-to-refresh list.
 * onActivityCreated wires the adapter, the layout manager, the scroll, refresh and child-scroll
 * helpers, seeds the list from a cache and calls checkLoad. refreshTopics resets paging and calls
 * loadTopics, which fetches pageSize topics starting at loadedCount on an io thread and handles
 * the reply on the main thread; the scroll listener calls loadTopics again near the bottom. The
 * isRefreshing, isLoadingMore and reachedEnd flags, shared with the helper classes, stop requests
 * from overlapping or running past the end. Event-bus messages, card actions and moderation
 * callbacks edit or reload the list.
 */
package com.syledor.tapatalkpro.forumhome;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.LazyFragment;
import app.common.text.util.StringHelper;

import com.syledor.tapatalkpro.account.SubscribedTopicsApi;
import com.syledor.tapatalkpro.callback.SubscribeSyncApi;
import com.syledor.tapatalkpro.adapter.SubscribeTopicAdapter;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.forum.thread.OpenThreadBuilder;
import com.syledor.tapatalkpro.moderation.ModerationHandler;
import com.syledor.tapatalkpro.feedlist.TopicPreviewLoader;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.TopicAction;
import com.syledor.tools.DataChangeListener;
import com.syledor.tools.ForumEventListener;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubscribeTopicFragment extends LazyFragment implements ForumEventListener,
    TopicPreviewLoader.ResultCallback,
    SlidingMenuActivity.SlidingMenuListener,
    SubscribeTopicAdapter.TopicAdapterListener {

  private SlidingMenuActivity activity;
  public SubscribeTopicAdapter topicAdapter;
  private SubscribedTopicsApi topicLoader;
  private SubscribeSyncApi subscribeSyncer;
  private TopicPreviewLoader subscribeHelper;
  RecyclerView recyclerView;
  CustomizeLinearLayoutManager layoutManager;
  private ForumStatus forumStatus;
  private MultiSwipeRefreshLayout swipeRefreshLayout;
  private boolean isRefreshing;
  private String cacheKey = null;
  /**
   * Offset of the next page. refreshTopics resets it to 0, and each successful page adds its topic
   * count.
   */
  private int loadedCount = 0;
  private int pageSize = 20;
  /**
   * Taken from each successful result and broadcast with this forum's id; decrementUnreadCount
   * lowers it without a reload.
   */
  private int unreadCount = 0;
  /**
   * Starts true, so scrolling cannot request a page before the first load finishes. Only a
   * successful non-empty page clears it; after an error it stays set until the next refresh.
   */
  boolean isLoadingMore = true;
  /**
   * Set when the reply count is zero or the first page comes back short; refreshTopics clears it.
   */
  boolean reachedEnd = false;

  /**
   * Every topic received since the last refresh. The cache and preview results use this list, not
   * the adapter items.
   */
  private ArrayList<Topic> topics;
  /**
   * Set when a sliding-menu drag starts, so onSlideEnd knows to replay a touch-down.
   */
  boolean ignoreTouch = false;

  public SubscribeTopicFragment() {
    topics = new ArrayList<>();
  }

  private void sendUnreadCountUpdate() {
    EventMessage sc_status = new EventMessage("topic_updata_unread_count");
    sc_status.getParams().put("forumid", forumStatus.getId());
    sc_status.getParams().put("topic_unread_num", unreadCount);
    sc_status.getParams().put("topic_tab", "subscribe");
    ForumUtils.postEvent(sc_status);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A detached fragment returns here, leaving activity, topicAdapter and the other helpers null.
    if (getActivity() == null) {
      return;
    }

    activity = (SlidingMenuActivity) getActivity();
    swipeRefreshLayout.setColorSchemeResources(ThemeUtil.getRefreshColors());

    this.forumStatus = activity.getForumStatus();
    if (forumStatus != null) {
      // The cache key joins the forum URL, a fixed prefix and the user id, or the current user
      // name when the id is empty. It stays null when the activity has no forumStatus.
      cacheKey = StringUtils.isEmpty(
          forumStatus.getUserId()) ? forumStatus.getUrl() + "com.syledor.tapatalkpro.ics.forum"
          + ".SubscribeTopicFragment_alltopics_630" + forumStatus.getCurrentUserName()
          : forumStatus.getUrl() + "com.syledor.tapatalkpro.ics.forum"
              + ".SubscribeTopicFragment_alltopics_630" + forumStatus.getUserId();
    }

    topicAdapter = new SubscribeTopicAdapter(activity, this, forumStatus);
    topicAdapter.setAdapterListener(this);
    layoutManager = new CustomizeLinearLayoutManager(activity);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(topicAdapter);
    // The full-screen loading row stays until a cached list, a page or an error replaces it;
    // loadData checks for it.
    topicAdapter.showFullScreenLoading();
    recyclerView.addOnScrollListener(new SubscribeScrollListener(this));
    swipeRefreshLayout.setOnRefreshListener(new SubscribeRefreshListener(this));
    swipeRefreshLayout.setCanChildScrollUp(new ChildScrollChecker(this));
    topicLoader = new SubscribedTopicsApi(activity, forumStatus);
    subscribeHelper = new TopicPreviewLoader(activity, this);
    subscribeSyncer = new SubscribeSyncApi(activity, forumStatus);
    // Cached topics are shown at once, but only while topics is still empty, so a repeated call
    // does not add them twice. A miss or an empty list leaves the loading row in place.
    ArrayList<Topic> _topics = (ArrayList<Topic>) CacheManager2.getInstance(activity).get(cacheKey);
    if (_topics != null && _topics.size() != 0 && topics.size() <= 0) {
      topics.addAll(_topics);
      appendTopics(topics);
    }
    // Called after every helper exists, so a load it starts finds them ready.
    checkLoad();
  }

  @Override
  public void loadData() {
    // The pull spinner is asked for only when the full-screen loading row is gone. On the first
    // load that row already shows progress, so the spinner is not asked for.
    refreshTopics(topicAdapter != null && !topicAdapter.getItems().contains("full_screen_loading"));
  }

  @Override
  public void onCardAction(CardActionName action, Object obj, int position) {
    // Dispatches on the action's ordinal. The four cases open the author's profile, mark the topic
    // read and open the thread, show the topic action menu, or show a forum list dialog; any other
    // ordinal does nothing.
    switch (action.ordinal()) {
      case 45:
        if (obj instanceof Topic) {
          Topic topic = (Topic) obj;
          String authorId = topic.getAuthorId();
          String avatarUrl = topic.getIconUrl();
          String userName = topic.getDisplayUsername();
          FeedActions.openForumProfile(activity, userName, authorId, avatarUrl,
              forumStatus.tapatalkForum);
        }
        break;
      case 41:
        if (obj instanceof Topic) {
          Topic topic = (Topic) obj;
          // Only a topic still flagged new lowers the global unread count. The flag is then
          // cleared before the row redraws, so a second tap does not lower the count again.
          if (topic.getNewPost()) {
            StringHelper.postEvent("com.tapatalk.kontrolkalemicomforum|reduce_unread_topic");
          }

          forumStatus.addReadTopicMark(topic.getId());
          topic.setNewPost(false);
          try {
            topicAdapter.notifyItemChanged(position);
          } catch (Exception e) {
            e.printStackTrace();
          }

          OpenThreadBuilder builder = new OpenThreadBuilder(activity,
              forumStatus.getId(),
              forumStatus.isLogin() ? 6 : 1);
          builder.setTopic(topic);
          builder.setOpenFrom("account");
          builder.setTrackName(StringUtils.buildTrackName(false, "HomeSubscribeTopic_dialog"));
          builder.open();

          StringUtils.applyOpenAnimation(activity);
        }
        break;
      case 43:
        if (obj instanceof Topic) {
          new TopicAction(activity, forumStatus, (Topic) obj, new DataChangeListener() {
            @Override
            public void removeItem(Object t) {
              Topic topic = (Topic) t;
              if (topic != null) topicAdapter.updateTopic(topic);
            }

            @Override
            public void onDataChanged() {
              topicAdapter.notifyDataSetChanged();
            }
          }).show(3);
        }
        break;
      case 42:
        if (obj instanceof Topic) {
          FeedActions.showForumListDialog(activity, (Topic) obj, forumStatus, topicAdapter);
        }
        break;
    }
  }

  private void appendTopics(ArrayList<Topic> topics) {
    // Both loading rows are removed before the topics are added, so neither stays among the
    // topics.
    topicAdapter.removeLoadMore();
    topicAdapter.removeFullScreenLoading();
    topicAdapter.addTopics(topics);
  }

  /**
   * clicked controls the pull spinner. Logged out: the list becomes a "no_permission_view" marker
   * and no request is made. isRefreshing blocks overlapping refreshes and is cleared when the
   * answer arrives, whether a page, an empty or failed result, or an error.
   */
  final void refreshTopics(boolean clicked) {
    if (null != topicAdapter) {
      if (!forumStatus.isLogin()) {
        topicAdapter.getItems().clear();
        topicAdapter.getItems().add("no_permission_view");
        if (null != swipeRefreshLayout) {
          swipeRefreshLayout.setEnabled(true);
          swipeRefreshLayout.setRefreshing(false);
        }
        topicAdapter.notifyDataSetChanged();
        return;
      }
      if (isRefreshing) return;
      isRefreshing = true;
      swipeRefreshLayout.setRefreshing(clicked);
      reachedEnd = false;
      // With loadedCount at 0, loadTopics requests the first page, and its success path clears the
      // adapter and the backing list. isLoadingMore goes true, so the scroll listener cannot start
      // a parallel page meanwhile.
      loadedCount = 0;
      isLoadingMore = true;
      loadTopics();
    } else {
      if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
    }
  }

  public int getFragmentId() {
    return 1019;
  }

  @Override
  public void scrollToTop() {
    if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
  }

  public static SubscribeTopicFragment newInstance() {
    return new SubscribeTopicFragment();
  }

  public void loadTopics() {
    // During a pull refresh the spinner already shows progress, so the load-more row is added only
    // for paging or a silent refresh.
    if (!swipeRefreshLayout.isRefreshing()) {
      topicAdapter.showLoadMore();
    }

    // bindToLifecycle ends the subscription with the activity's lifecycle. The request runs on an
    // io thread, and every callback below runs on the main thread.
    topicLoader.getSubscribedTopics(loadedCount, pageSize)
               .compose(activity.bindToLifecycle())
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Subscriber<SubscribedTopicsApi.SubscribedTopicsResult>() {
                 @Override public void onCompleted() {

                 }

                 @Override public void onError(Throwable e) {
                   // Errors clear the spinner, the refresh flag and both loading rows, but leave
                   // isLoadingMore set, so scrolling does not retry.
                   isRefreshing = false;
                   if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                   topicAdapter.removeLoadMore();
                   topicAdapter.removeFullScreenLoading();
                 }

                 @Override public void onNext(SubscribedTopicsApi.SubscribedTopicsResult result) {
                   // Only a successful, non-empty reply counts as data. A successful but empty
                   // reply goes to the error-view branch below.
                   if (result.success && result.topics.size() > 0) {
                     if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                     topicAdapter.removeFullScreenLoading();

                     ArrayList<Topic> subTopics = new ArrayList<>();
                     // isRefreshing is still true on the first reply after refreshTopics, so that
                     // reply clears the backing list. Clearing the flag here lets later pages
                     // append.
                     if (isRefreshing) topics.clear();
                     isRefreshing = false;
                     ArrayList<String> ids = new ArrayList<>();

                     unreadCount = result.count;

                     sendUnreadCountUpdate();

                     // The first page also clears the adapter items, which drops the no-permission
                     // marker and stale rows before the new topics are added.
                     if (loadedCount == 0) {
                       topicAdapter.getItems().clear();
                       topics.clear();
                     }
                     if (unreadCount == 0) reachedEnd = true;

                     if (!StringUtils.isEmpty(result.topics)) {
                       for (Topic current : result.topics) {
                         ids.add(current.getId());
                         current.setSubscribe(true);
                         current.setCanSubscribe(true);
                         topics.add(current);
                         subTopics.add(current);
                       }
                       // Example: two full pages of 20 take loadedCount from 0 to 20 and then to
                       // 40, which becomes the next offset.
                       loadedCount += subTopics.size();
                     }

                     // Previews and subscription sync are requested only when plugin sync is
                     // enabled, for the ids on this page.
                     if (ids.size() > 0 && ThemeSettings.isPluginSyncEnabled(activity)) {
                       subscribeHelper.requestPreview(forumStatus.tapatalkForum.getId().toString(), ids);
                       subscribeSyncer.syncSubscriptions(forumStatus.tapatalkForum.getId(), forumStatus.tapatalkForum.getUserId(), ids, 1, "plugin_sync");
                     }
                     // With pageSize 20, a first page of 12 gives 12 < 20 and ends paging, while a
                     // full first page leaves it open. After a second page loadedCount exceeds 20,
                     // so later pages end only through the zero-count check.
                     if (topics.size() == 0 || loadedCount < 20) {
                       reachedEnd = true;
                     }
                     // Only the first page is cached, so the next start shows at most those
                     // topics.
                     if (loadedCount <= 20)
                       CacheManager2.getInstance(activity).put(cacheKey, topics, -1);

                     appendTopics(subTopics);
                     isLoadingMore = false;
                   } else {
                     isRefreshing = false;
                     if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                     topicAdapter.removeLoadMore();
                     topicAdapter.removeFullScreenLoading();
                     // The error view receives the reply's code, message and URL.
                     topicAdapter.showErrorView("page_topic_tab", result.code, result.errorMessage, result.resultUrl);
                   }
                 }
               });
  }

  public void decrementUnreadCount() {
    // The guard keeps the count at zero or above and skips the broadcast when it is already zero.
    if (unreadCount > 0) {
      unreadCount--;
      sendUnreadCountUpdate();
    }
  }

  @Override
  public void onResult(JSONObject object) {
    if (object == null) {
      return;
    }

    // Applies the preview JSON to every topic in the backing list, then redraws all rows once.
    for (int i = 0; i < topics.size(); i++) {
      if (subscribeHelper != null) {
        TopicPreviewLoader.applyTopicPreview(object, topics.get(i));
      }
    }

    if (topicAdapter != null) {
      topicAdapter.notifyDataSetChanged();
    }
  }

  @Override public void onSlideStart() {
    ignoreTouch = true;
  }

  @Override public void onSlideEnd() {
    // The refresh layout is enabled again when the slide ends. The flag is cleared before the
    // event is sent, so the replay happens at most once per slide.
    swipeRefreshLayout.setEnabled(true);
    if (ignoreTouch) {
      ignoreTouch = false;
      // sends a synthetic down event to the refresh layout
      long time = SystemClock.uptimeMillis();
      MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0);
      swipeRefreshLayout.onTouchEvent(event);
      event.recycle();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (recyclerView != null) {
      int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
      recyclerView.setPadding(padding, 0, padding, 0);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for this fragment's onPrepareOptionsMenu and onOptionsItemSelected to be called.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.home_subscribetab_layout, container, false);
    // The layout's root view must itself be a MultiSwipeRefreshLayout, and it is returned as the
    // fragment's view.
    swipeRefreshLayout = (MultiSwipeRefreshLayout) view;
    recyclerView = (RecyclerView) view.findViewById(R.id.subscribe_listview);
    return swipeRefreshLayout;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onEvent(EventMessage event) {
    switch (event.getAction()) {
      // Mark-all-read, subscription and title-change events reload quietly, with no spinner.
      case "com.tapatalk.kontrolkalemicomforum|home_markallread":
      case "com.tapatalk.kontrolkalemicomforum|subscribe_topic":
      case "com.tapatalk.kontrolkalemicomforum|update_topic_title":
        refreshTopics(false);
        break;
    }
    // Moderation results edit the adapter items directly. On SMF forums an updated topic is
    // removed, and a deleted topic is removed on SMF or when deleteType is 2. Otherwise the rows
    // only redraw.
    if (ModerationHandler.isModerationAction(event.getAction())) {
      ModerationHandler handler = new ModerationHandler();
      handler.handleModeration(event, topicAdapter.getItems(), new ModerationHandler.NoOpModerationListener() {
        @Override
        public void onModerationComplete() {
          topicAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean updateTopic(Topic topic, boolean isSub) {
          if (forumStatus.isSMF()) topicAdapter.getItems().remove(topic);
          topicAdapter.notifyDataSetChanged();
          return true;
        }

        @Override
        public boolean deleteTopic(Topic topic, boolean isAll, int deleteType) {
          if (forumStatus.isSMF() || deleteType == 2) {
            topicAdapter.getItems().remove(topic);
          }
          topicAdapter.notifyDataSetChanged();
          return true;
        }
      });
    } else if ("update_color".equals(event.getAction())) {
      // Expects the event to carry a forumid param; only this forum's colour change redraws the
      // list.
      if (event.getParams().get("forumid").equals(forumStatus.getId())) {
        topicAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 1001:// Refresh
        refreshTopics(true);
        return true;

      default:
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    menu.removeGroup(0);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (topicAdapter != null) topicAdapter.notifyDataSetChanged();
  }

  @Override public void stopRefreshing() {
    if (this.swipeRefreshLayout != null) {
      this.swipeRefreshLayout.setRefreshing(false);
    }
  }
}
