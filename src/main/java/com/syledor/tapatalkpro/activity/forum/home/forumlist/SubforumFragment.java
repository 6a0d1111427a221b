/*
 * Shows one subforum as a single scrolling list of child subforums, hidden-filtered sticky and
 * announcement topics, and a paged topic list with native ads placed between topics. It also adds
 * a follow-forum card, a new-topic button and an options menu for subscribing, muting, marking
 * read, searching and sharing. onActivityCreated loads the ForumStatus asynchronously, and its
 * onNext wires the views, builds the adapter and calls loadSubforumData, which calls loadTopics.
 * The topic callback posts a message to SubforumHandler, which rebuilds the list through
 * populateTopics and starts sticky, announcement and preview loads. The shared loading flag is set
 * while a load runs, and refresh() does nothing until the handler or the error path clears it.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.common.os.handler.DelayedRunner;
import app.base.BaseActivity;
import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.activity.directory.ics.BaseDirectoryFragment;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumActionHandler;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumActionHost;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumActions;
import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.ads.AdPlacementManager;
import com.syledor.tapatalkpro.ads.AdRequestSender;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.StickyTopicLoader;
import com.syledor.tapatalkpro.api.AnnouncementTopicLoader;
import com.syledor.tapatalkpro.api.TopicReadMarker;
import com.syledor.tapatalkpro.callback.MuteManager;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NewPostItem;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.AnnouncementDao;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.LocalSubscribeTopic;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.directory.feed.FeedHeader;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.moderation.ModerationHandler;
import com.syledor.tapatalkpro.feedlist.TopicPreviewLoader;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forum.search.ForumSearchActivity;
import com.syledor.tapatalkpro.forum.thread.ForumThreadHelper;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuHelper;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.link.ShareHelper;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.ForumCardView;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.SubforumConverter;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.syledor.tapatalkpro.view.FloatingActionButton;
import com.syledor.tools.ForumEventListener;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.tracking.AnalyticsLogger;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubforumFragment
	extends BaseDirectoryFragment implements ForumEventListener, ForumListAdapter.ActionListener, SubforumActionHost{
	/**
	 * Runs the steps that follow a topic load on the looper it was created on. It holds the
	 * fragment only weakly. Message 2 follows a first-page load, 4 follows a later page, 1 and 2
	 * start the announcement and sticky loads, and 3 finishes a first load.
	 */
	static class SubforumHandler extends Handler {
		private WeakReference<Activity> acRef;
		private WeakReference<SubforumFragment>   frRef;

        @Override
		public void handleMessage(final Message msg) {
			SubforumFragment fragment = frRef.get();
			// Case 0 does nothing.
			switch (msg.what) {
				case 0: 
					
					break;
				// When the forum has no announcements, message 3 is sent straight away, so the
				// first load still finishes and loading is cleared.
				case 1:
					if (fragment.forumStatus != null) {
						if (fragment.forumStatus.isAnnouncement()) {
							AnnouncementTopicLoader announcementLoader = new AnnouncementTopicLoader(fragment.forumStatus, fragment.hostActivity);
							announcementLoader.loadTopics(fragment.subforum.getSubforumId(), new AnnouncementLoadCallback(fragment));
						} else {
							fragment.handler.sendEmptyMessage(3);
						}
					}

					// Rebuilds from the start without ads, so the topics already loaded show while
					// the announcement request is still out.
					fragment.populateTopics(true, false);

					break;
				// Starts the sticky-topic request, then rebuilds the list at once with whatever
				// stickies are already held.
				case 2:
					if (fragment.forumStatus != null) {
						StickyTopicLoader topicLoader = new StickyTopicLoader(fragment.forumStatus, fragment.hostActivity);
						topicLoader.loadStickyTopics(fragment.subforum.getSubforumId(), new StickyLoadCallback(fragment));
					}

					fragment.populateTopics(true, false);

					break;
				case 3:
					// Clearing loading here is what lets refresh() run again.
					fragment.loading = false;
					 
					// The full rebuild here is the only place a first load gets its ads.
					// loadTopicDetails then asks for previews of every id that loadTopics queued.
					fragment.populateTopics(true, true);
					fragment.loadTopicDetails();

					break;
				// Appends a later page: populateTopics(false, …) adds only topicItems, which
				// loadTopics refilled with just the new page.
				case 4:
					fragment.loading = false;
					 
					fragment.populateTopics(false, true);

					break;

				default:
					 
			}

		}

		/**
		 * Both references are weak, so a message still queued does not keep a finished activity or
		 * fragment alive.
		 */
		public SubforumHandler(Activity activity, SubforumFragment SubforumFragment) {
			this.acRef = new WeakReference<Activity>(activity);
			this.frRef = new WeakReference<>(SubforumFragment);
		}
	}

	/**
	 * Created in onActivityCreated on the main thread, so its messages are handled on that thread.
	 */
	SubforumHandler handler;

	Subforum subforum;
	ForumStatus forumStatus;
	BaseActivity hostActivity;

	RecyclerView        recyclerView;


	private FloatingActionButton newTopicFab;


	public ForumListAdapter adapter;
	LinearLayoutManager layoutManager;

	/**
	 * Total topics the server reports, copied from TopicFeedState.getPosition() in
	 * applyTopicResponse. loadTopics compares loadedCount against it to set loadedAll.
	 */
	private int     totalTopicCount;
	private String  errorMessage;
	private String  errorDetail;
	/**
	 * Set when a load starts and cleared when it ends (handler messages 3 and 4, a failed load, or
	 * a sub-only subforum, which loads no topics); refresh() does nothing while it is set.
	 */
	boolean         loading                    = false;
	boolean         loadedAll                  = false;
	private boolean guestNewTopicEnabled       = false;

	/**
	 * Copied from TopicFeedState.isRefreshing() on each successful page.
	 */
	boolean hasNextPage                 = false;
	private boolean requiredPrefix             = false;
	private boolean canUpload                  = false;
	private int     errorCode                  = -1;
	/**
	 * Number of topics received since the last refresh. It is passed to TopicFeedLoader as the
	 * offset of the next page, and refresh() resets it to 0.
	 */
	private int     loadedCount                = 0;
	/**
	 * Prefix maps from the server, each read for "prefix_id" and "prefix_display_name" when a
	 * topic is created or a prefix dialog is built.
	 */
	private ArrayList<HashMap<String, Object>> prefixes   = new ArrayList<HashMap<String, Object>>();

	/**
	 * Holds only the most recently loaded page, because loadTopics clears it before adding a new
	 * page.
	 */
	private ArrayList<Object> topicItems = new ArrayList<Object>();
	/**
	 * Ids of topics that still need a preview. loadTopics adds to it and the preview result clears
	 * it.
	 */
	private ArrayList<String> pendingTopicIds = new ArrayList<String>();
	
	ForumCardView followForumCardView;
	View topShadow;
	
	private ForumManager followManager = new ForumManager();

	/**
	 * Both lists are filtered in populateTopics against the ids the user hid, and the filtered
	 * copies replace these fields.
	 */
	ArrayList<Topic> stickyTopics = new ArrayList<Topic>();
	ArrayList<Topic> announcements = new ArrayList<Topic>();
	private AnnouncementDao announcementDao = DaoManager.getAnnouncementDao();

	private TapatalkForum tapatalkForum;

	private SubforumActionHandler subforumPresenter;

	/**
	 * Created lazily by insertAds the first time there are enough items.
	 */
	private AdPlacementManager topicAd;
	/**
	 * List index just past the last inserted ad; 0 means no ad has been placed since the last
	 * rebuild from the start.
	 */
	private int adInsertPosition = 0;

	MultiSwipeRefreshLayout swipeRefreshLayout;
	private TopicPreviewLoader topicStatusLoader;
	private boolean hasForums = false;
	/**
	 * Children of this subforum, read from the subforum DAO on every loadSubforumData.
	 */
	private ArrayList<Subforum> subforums;

	public SubforumFragment() {
		new ArrayList<>();
	}

	/**
	 * Does nothing until a forum status with a TapatalkForum exists. A logged-in user sees the
	 * button only once an adapter exists and applyTopicResponse has set guestNewTopicEnabled. A
	 * guest sees it unless the subforum is sub-only, in which case the visibility is left as it
	 * was.
	 */
	private void updateFab() {
		if (forumStatus == null || forumStatus.tapatalkForum == null) {
			return;
		}
		if (forumStatus.isLogin()) {
			if (adapter != null && guestNewTopicEnabled) {
				newTopicFab.setVisibility(View.VISIBLE);
			} else {
				newTopicFab.setVisibility(View.GONE);
			}
		} else {
			if (subforum.isSubOnly()) {
				return;
			}
			newTopicFab.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the fields directly rather than through arguments. onSaveInstanceState writes them
	 * under "forum" and "tapatalkforum" so onActivityCreated can restore them after the fragment
	 * is recreated.
	 */
	public static SubforumFragment newInstance(Subforum subforum, TapatalkForum tapatalkForum) {
		SubforumFragment subforumFragment = new SubforumFragment();
		subforumFragment.subforum = subforum;
		subforumFragment.tapatalkForum = tapatalkForum;
		return subforumFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	/**
	 * Restores the subforum and forum, takes any cached status for the forum id, and creates the
	 * handler and layout manager. It then loads the status again through Rx. The list and the
	 * topic load are set up only in onNext, once that status arrives.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			subforum = (Subforum)savedInstanceState.getSerializable("forum");
			this.tapatalkForum = (TapatalkForum) savedInstanceState.get("tapatalkforum");
			 
		}
		// A cached status lets the action bar and analytics below run before the async load
		// completes. With no cached status they wait for onNext.
		if(forumStatus == null && !StringUtils.isEmpty(subforum.getTapatalkForumId())){
			forumStatus = ForumStatusManager.getInstance().getForumStatus(Integer.valueOf(subforum.getTapatalkForumId()));
		}
		hostActivity = (BaseActivity)getActivity();
		handler = new SubforumHandler(hostActivity, SubforumFragment.this);
		layoutManager = new LinearLayoutManager(hostActivity);
		if (subforum != null && forumStatus != null) {
			setActivity(hostActivity);
			SlidingMenuHelper.getSlidingMenu(getActivity());
			SlidingMenuHelper.getSlidingMenu(getActivity());
			forumStatus.tapatalkForum.getGa();
			StringUtils.initTracking();
			AnalyticsLogger.logForumAnalytics(forumStatus.tapatalkForum, "forums");
		}
		// The status is loaded on an io thread, delivered on the main thread, and bound to the
		// activity lifecycle, so a destroyed activity receives no callback.
		if(tapatalkForum != null) {
			if(tapatalkForum !=null) {
				ForumStatusManager.getInstance().loadForumStatus(hostActivity, tapatalkForum)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.compose(hostActivity.bindToLifecycle())
						.subscribe(new Subscriber() {
							@Override
							public void onCompleted() {
							}

							@Override
							public void onError(Throwable e) {
								// Nothing here can be set up without the status, so, as SubForumActivity does
								// when its forum fails to load, the error shows and the screen closes.
								if (!StringUtils.isEmpty(e.getMessage())) {
									Toast.makeText(hostActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
								}
								hostActivity.finish();
							}

							@Override
							public void onNext(Object o) {
								// The status from the load replaces any cached one before any view
								// is wired.
								forumStatus = (ForumStatus) o;
								if (subforum != null) {
									setActivity(hostActivity);
									swipeRefreshLayout.setColorSchemeResources(ThemeUtil.getRefreshColorSchemes());
									swipeRefreshLayout.setCanChildScrollUp(new ListScrollUpCallback(SubforumFragment.this));
									swipeRefreshLayout.setOnRefreshListener(new RefreshListener(SubforumFragment.this));
									ThemeUtil.applyFabTheme(hostActivity, newTopicFab);
									newTopicFab.setShowAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.show_from_bottom));
									newTopicFab.setHideAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.hide_to_bottom));
									newTopicFab.setOnClickListener(new NewTopicClickListener(SubforumFragment.this));
									if (guestNewTopicEnabled) {
										newTopicFab.setVisibility(View.VISIBLE);
									}
									updateFab();
									// setupAdapter must run before loadSubforumData, which writes
									// to adapter.getItems() and shows the loading views.
									setupAdapter();
									loadSubforumData(true);

									// Paging on scroll is wired only for a subforum with its own
									// topics that the user may read; sub-only or unreadable
									// subforums never load a second page.
									if (!subforum.isSubOnly() && (forumStatus.isGuestOkay() || forumStatus.isLogin())) {
										recyclerView.addOnScrollListener(new LoadMoreScrollListener(SubforumFragment.this));
									}
									// The presenter is created after the first load has started,
									// so menu actions that cast it need onNext to have run.
									subforumPresenter = new SubforumActions(forumStatus);
									((SubforumActions) subforumPresenter).setListener(SubforumFragment.this);
								}
							}
			});
			}
		}
	}

	/**
	 * The card switches to "following" at once and is hidden with its shadow 500 ms later. The
	 * follow request goes out only if the local repository does not already mark the forum as a
	 * favorite.
	 */
	final void followForum(){
		followForumCardView.setFollowingForUI(true);
		new DelayedRunner().runDelayed(new Runnable() {
			@Override
			public void run() {
				followForumCardView.setVisibility(View.GONE);
				topShadow.setVisibility(View.GONE);
			}
		}, 500L);
		boolean success = false;
		TapatalkForum currentTapatalkForum = ForumRepository.loadForum(forumStatus.getId());
		if (currentTapatalkForum != null) {
			success = currentTapatalkForum.isFavorite();
		}
		if(!success){
			// Forums at TTG stage 2 are followed through the login flow instead of
			// ForumFollowManager.
			if(forumStatus.isTtgStage2()){
				new ForumLoginHelper.Login(hostActivity, forumStatus).start();
			}else {
				ForumFollowManager followManager = new ForumFollowManager(hostActivity);
				// Site type 3 is tracked as "Blog"; every other type is tracked as "Forum".
				followManager.setTrackingInfo("ForumHome", (forumStatus.tapatalkForum.getSiteType() == 3 ? "Blog" : "Forum"), null, 0);
				followManager.follow(forumStatus.tapatalkForum);
			}
		}

	}

	/**
	 * Guests are sent to login unless both the forum status and the latest topic response allow
	 * guest topics. After a successful login the new status replaces the old one and newTopic runs
	 * again.
	 */
	final void newTopic(){
		if (!forumStatus.isLogin() && (!forumStatus.isEnableGuestNewTopic() || !guestNewTopicEnabled)) {
			new ForumLoginHelper(hostActivity).requestLogin(forumStatus, new ForumLoginHelper.LoginCallback() {
				@Override
				public void onLoginResult(boolean success, ForumStatus status, String error_msg, String result_text, boolean can_pm) {
					if(success){
						forumStatus = status;
						newTopic();
					}
				}
			});
			return;
		}
		if (adapter == null) {
			return;
		}
		// hasPrefixes() is true only for a required, non-empty prefix list, so an optional prefix
		// skips the dialog and is chosen inside CreateTopicActivity.
		if (hasPrefixes()) {
			buildPrefixDialog().show();
		} else {
			openCreateTopic(-1);
		}
	}

	/**
	 * A guest is asked to log in first, and on success this method runs again and followForum is
	 * called. A logged-in user also follows the parent forum if it is not yet a favorite, then the
	 * subforum subscription is updated through the presenter.
	 */
	private void subscribeSubforum() {
		boolean login = forumStatus.isLogin();
		StringUtils.isTrue(login);
		if (!login) {
			new ForumLoginHelper(hostActivity).requestLogin(forumStatus, new ForumLoginHelper.LoginCallback() {
				@Override
				public void onLoginResult(boolean success, ForumStatus status, String error_msg, String result_text, boolean can_pm) {
					if (success) {
						forumStatus = status;
						subscribeSubforum();
						followForum();
					}
				}
			});
			return;
		}
		// Subscribing to a subforum of a forum that is not yet followed follows the forum too,
		// through the TTG path when the status reports stage 2.
		if(!followManager.isFavorite(hostActivity, forumStatus.tapatalkForum.getId()))
		{
			if(forumStatus.isTtgStage2()){
				StringUtils.followTtgForum(hostActivity, forumStatus);
			}else{
				StringUtils.followForum(hostActivity, forumStatus.tapatalkForum, true);
			}
			followForum();
		}
		((SubforumActions) subforumPresenter).updateSubscription(subforum, true);
		TapatalkTracker.getInstance().trackGlobalSubscribe("SubForum", "SubForum");

	}

	/**
	 * Result code 3 is ignored entirely. Request code 1 is the create-topic screen started by
	 * openCreateTopic, and request code 2 with RESULT_OK resumes newTopic.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode != 3) {
			if (requestCode == 1 && data != null) {
				followForum();
				// The create-topic screen can ask to skip the reload by setting "noneedrefresh";
				// otherwise the list is rebuilt from the start.
				if (!data.getBooleanExtra("noneedrefresh", false)) {
					refresh(true);
				}

				if (forumStatus.isLogin()) {
					new ForumThreadHelper(hostActivity, forumStatus);
					StringUtils.isEmpty(subforum.getSubforumId());
				}
			} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
				newTopic();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}


	/**
	 * Reacts to app-wide events: login changes for this forum, moderation of listed topics,
	 * follow-status changes, and subforum updates.
	 */
	@Override
	public void onEvent(EventMessage eventMessage) {
		// A login event for this forum swaps in the status that the manager now holds and reloads,
		// since what a user may see depends on login.
		if ("com.tapatalk.kontrolkalemicomforum|login_request".equals(eventMessage.getEventName()) || "com.tapatalk.kontrolkalemicomforum|login_mode_request".equals(eventMessage.getEventName())){
			int callForumId = eventMessage.getInt("forumid");
			if (forumStatus != null && forumStatus.getId().equals(callForumId)) {
				forumStatus = ForumStatusManager.getInstance().getForumStatus(callForumId);
				refresh(true);
			}
		}else if (ModerationHandler.isModerationAction(eventMessage.getEventName())) {
			ModerationHandler moderationHandler = new ModerationHandler();
			// The moderation handler works directly on the adapter's item list; each callback
			// redraws the list after changing it.
			moderationHandler.handleModeration(eventMessage, adapter.getItems(), new ModerationHandler.NoOpModerationListener() {
				@Override public void onModerationComplete() {
					adapter.notifyDataSetChanged();
				}

				@Override
				public boolean deleteTopic(Topic topic, boolean needFlush, int forumId) {
					// A deleted topic leaves the list only for SMF forums or when the forum id
					// passed is 2. Otherwise it stays and the row is just redrawn.
					if (forumStatus.isSMF() || forumId == 2) {
						adapter.getItems().remove(topic);
					}
					adapter.notifyDataSetChanged();
					return true;
				}

				@Override
				public boolean stickTopic(Topic topic, boolean sticky) {
					// Sticking moves the topic from the normal topics into announcements, and
					// unsticking puts it back at the top of topicItems. Contains checks keep it
					// from appearing twice, and the full rebuild places it in its new section.
					if (sticky) {
						topicItems.remove(topic);
						if (!announcements.contains(topic)) {
							announcements.add(topic);
						}
					} else {
						if (!topicItems.contains(topic)) {
							topicItems.add(0, topic);
						}
						announcements.remove(topic);
					}
					populateTopics(true, true);
					return true;
				}
			});
		} else if ("com.tapatalk.kontrolkalemicomforum|update_forum_login_status".equals(eventMessage.getEventName())) {
			// Once the forum has become a favorite elsewhere, a follow card that is still showing
			// is collapsed through followForum.
			boolean success = false;
			TapatalkForum currentTapatalkForum = ForumRepository.loadForum(forumStatus.getId());
			if (currentTapatalkForum != null) {
				success = currentTapatalkForum.isFavorite();
			}
			if(success){
				if(followForumCardView.getVisibility() == View.VISIBLE){
					followForum();
				}
			}
		} else if ("com.tapatalk.kontrolkalemicomforum|update_subforum".equals(eventMessage.getEventName())) {
			String id = eventMessage.getString("subforumid");
			Subforum itemSubforum = DaoManager.getSubforumDao().getSubforum(forumStatus.getForumId(), id);
			if (itemSubforum == null) {
				return;
			}
			// onSubforumAction ignores the value, so this only refreshes the menu and the list
			// from the latest DAO state.
			onSubforumAction(forumStatus.getForumId(), itemSubforum, !itemSubforum.isSubscribe() ? 1 : 0);
		}
	}

	/**
	 * Starts CreateTopicActivity with request code 1, which onActivityResult handles. When
	 * prefixIndex is -1 no "prefixIndex" extra is sent.
	 */
	private void openCreateTopic(int prefixIndex) {
		Intent edittextIntent = new Intent(hostActivity, CreateTopicActivity.class);
		edittextIntent.setAction(Intent.ACTION_PICK);
		edittextIntent.putExtra("tapatalk_forum_id", forumStatus.getId());
		edittextIntent.putExtra("subforum_id", subforum.getSubforumId());
		edittextIntent.putExtra("forumname", subforum.getName());
		edittextIntent.putExtra("canUpload", canUpload);
		edittextIntent.putExtra("compose_channel", 3);
		// The no-prefix entry is added only when prefixes are optional. The dialog is built only
		// when they are required, so a dialog choice "which" indexes the same entry in this list:
		// choice 2 is prefixes.get(2) in both.
		if (prefixes.size() > 0) {
			ArrayList<HashMap<String, Object>> prefixList = new ArrayList<>();
			// an optional prefix gets a "no prefix" choice first
			if (!requiredPrefix) {
				HashMap<String, Object> noPrefix = new HashMap<>();
				String noPrefixText = hostActivity.getString(R.string.no_prefix);
				noPrefix.put("prefix_id", noPrefixText);
				noPrefix.put("prefix_name", noPrefixText);
				prefixList.add(noPrefix);
			}
			for (int i = 0; i < prefixes.size(); i++) {
				// Missing names or ids become empty strings here, read through MapConfigReader.
				MapConfigReader prefixReader = new MapConfigReader(prefixes.get(i));
				String prefixName = prefixReader.getString("prefix_display_name", "");
				String prefixId = prefixReader.getString("prefix_id", "");
				HashMap<String, Object> prefix = new HashMap<>();
				prefix.put("prefix_id", prefixId);
				prefix.put("prefix_name", prefixName);
				prefixList.add(prefix);
			}
			edittextIntent.putExtra("prefixes", prefixList);
			if (prefixIndex != -1) {
				edittextIntent.putExtra("prefixIndex", prefixIndex);
			}
		}
		CreateTopicActivity.startForResult(hostActivity, edittextIntent, forumStatus, 1);
	}

	/**
	 * These ids match the items added in onPrepareOptionsMenu, apart from 1001 and 1004. Any other
	 * id returns false so the activity can handle it.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int i = item.getItemId();
		if (i == 1003) {
			subscribeSubforum();
			return true;
		} else if (i == 1004) {
			if (adapter == null) {
				return true;
			}
			if (hasPrefixes()) {
				buildPrefixDialog().show();
			} else {
				openCreateTopic(-1);
			}
			return true;
		} else if (i == 1007) {
			if (subforumPresenter != null) ((SubforumActions) subforumPresenter).updateSubscription(subforum, false);
			return true;
		} else if (i == 1001 || i == 1008) {
			refresh(true);
			return true;
		} else if (i == 7008) {
			ForumSearchActivity.startSubforumSearch(hostActivity, forumStatus.tapatalkForum, subforum.getSubforumId(), subforum.getName());
			return true;
		} else if (i == 7002) {
			// Marking read clears the new-post flag on child subforums in the forum status and on
			// every Topic and NewPostItem in the list. The toast's exceptions are swallowed, and
			// the server refresh runs through the presenter.
			if (subforum != null) {
				if (subforums != null) {
					for(Subforum childSubforum: subforums) {
						forumStatus.removeNewpost(childSubforum.getSubforumId());
					}
				}
				for (int index = 0; index < adapter.getItems().size(); index++) {
					if (adapter.getItems().get(index) instanceof Topic) {
						((Topic) adapter.getItems().get(index)).setNewPost(false);
					}
					if (adapter.getItems().get(index) instanceof NewPostItem) {
						((NewPostItem) adapter.getItems().get(index)).setNewPost( false);
					}
				}
				adapter.notifyDataSetChanged();
				try {
					Toast.makeText(hostActivity, hostActivity.getString(R.string.mark_subforum_message, subforum.getName()), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					
				}
				((SubforumActions) subforumPresenter).refreshInBackground(subforum);
			}

			return true;
		}
			else if (i == 1080) {
			new MuteManager(hostActivity).muteSubforum(forumStatus.tapatalkForum, subforum);
			hostActivity.invalidateOptionsMenu();
			return true;
		} else if (i == 1088) {
			new MuteManager(hostActivity).unmuteSubforum(forumStatus.tapatalkForum, subforum);
			hostActivity.invalidateOptionsMenu();
			return true;
		}else if (i == 8009) {
			ShareHelper.shareSubforum(hostActivity, forumStatus, subforum);
			return true;
		}

		return false;
	}

	/**
	 * Has a side effect: an empty or null prefix list resets requiredPrefix to false. A required
	 * flag with no prefixes therefore reads as false, and newTopic opens the editor directly.
	 */
	public boolean hasPrefixes() {
		if (prefixes == null || prefixes.size() == 0) {
			this.requiredPrefix = false;
		}
		return requiredPrefix;
	}
	/**
	 * Reads "prefix_display_name" as UTF-8 bytes. The catch falls back to the platform charset if
	 * the encoding is refused.
	 */
	private AlertDialog buildPrefixDialog() {
		String[] prefixDisplays = new String[prefixes.size()];
		final String[] prefixIds = new String[prefixes.size()];
		for (int i = 0; i < prefixes.size(); i++) {
			HashMap<String, Object> prefixMap = prefixes.get(i);
			String prefixName = "";
			String prefixId = "";
			try {
				prefixName = new String((byte[]) prefixMap.get("prefix_display_name"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				prefixName = new String((byte[]) prefixMap.get("prefix_display_name"));
			}
			prefixId = (String) prefixMap.get("prefix_id");
			prefixDisplays[i] = prefixName;
			prefixIds[i] = prefixId;
		}
		AlertDialog dialog = new AlertDialog.Builder(hostActivity).setTitle(hostActivity.getString(R.string.string_prefixes)).setItems(prefixDisplays, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				openCreateTopic(which);
			}

		}).create();
		return dialog;
	}

	/**
	 * Both groups used here are removed before items are re-added, so repeated
	 * invalidateOptionsMenu calls do not duplicate entries.
	 */
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (getActivity() == null) {
			return;
		}
		menu.removeGroup(0);

		menu.removeGroup(4);
		if (this.forumStatus != null && this.subforum != null && !this.subforum.isSubOnly()) {
			// Search appears for a logged-in user with search rights, or for a guest when guest
			// search is on.
			if ((forumStatus.isLogin() ? this.forumStatus.isCanSearch() : this.forumStatus.isGuestSearch()) && getActivity() != null) {
				MenuItem menuItem = menu.add(0, 7008, 0, getString(R.string.forumnavigateactivity_menu_search));
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				menuItem.setIcon(ThemeManager.getInstance().getThemedIcon((ForumToolbarActivity)hostActivity, R.drawable.ic_menu_search_dark));
			}
		}
		if (subforum != null && !subforum.isSubOnly()) {
			menu.add(0, 1008, 1, getString(R.string.forumnavigateactivity_menu_refresh)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
	

		if (this.forumStatus != null && this.subforum != null && StringUtils.isFalse(this.subforum.isSubOnly())) {
			// Re-reads the subforum from the DAO so that the subscribe and mute items match
			// changes made elsewhere. The fresh copy replaces the field.
			Subforum loadSubforum = DaoManager.getSubforumDao().getSubforum(forumStatus.getForumId(), this.subforum.getSubforumId());
			if (loadSubforum != null) {
				this.subforum = loadSubforum;
			}
			if (subforum != null){
				if (this.subforum.isSubscribe()) {
					menu.add(0, 1007, 1, this.getString(R.string.ForumMenuAdapter_topic_menu_unsubscribe)).setIcon(ThemeManager.getInstance().getThemedIcon((ForumToolbarActivity)hostActivity, R.drawable.menu_subscribed)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					if (subforum != null) {
						if (!subforum.isMuteStatus()) {
							menu.add(0, 1080, 2, this.getString(R.string.notification_settings_mute)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
						} else {
							menu.add(0, 1088, 2, this.getString(R.string.unmute)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
						}
					}
				} else {
					menu.add(0, 1003, 1, this.getString(R.string.forumnavigateactivity_menu_subscribe)).setIcon(ThemeManager.getInstance().getThemedIcon((ForumToolbarActivity)hostActivity, R.drawable.menu_unsubscribed)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			}
		}

		if (forumStatus != null && forumStatus.isMarkSubForum() &&
				subforum != null && !subforum.isSubOnly()) {
			menu.add(0, 7002, 1, this.getString(R.string.forumnavigateactivity_menu_markread)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}

		// Share is offered only when the DAO has a stored copy of this subforum.
		if (forumStatus != null && this.subforum != null && StringUtils.isFalse(this.subforum.isSubOnly())) {
			Subforum tmpSubforum = DaoManager.getSubforumDao().getSubforum(forumStatus.getForumId(), this.subforum.getSubforumId());
			if (tmpSubforum != null) {
				subforum = tmpSubforum;
				menu.add(0, 8009, 1, this.getString(R.string.share)).setIcon(R.drawable.share_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}
	}

	/**
	 * Places ads starting at adInsertPosition, so a later call after paging continues past the ads
	 * already placed.
	 */
	public void insertAds() {
		// Lists of fewer than 5 items get no ads.
		if (adapter.getItems().size() < 5) {
			return;
		}
		if (topicAd == null) {
			topicAd = new AdPlacementManager(hostActivity,
					forumStatus,
					null,
					null,
					"topic_list");
			topicAd.setSubforums(SubforumConverter.toAdSubforums(forumStatus.getId(), subforum.getSubforumId()));
		}
		// The first ad is aimed at position 1. Later calls start one frequency after the previous
		// ad.
		int startPos = adInsertPosition == 0 ? 1 : (adInsertPosition + topicAd.getFrequency());
		int i = startPos;
		// i is a 1-based target; non-counting items before it push it further. For example, with
		// [forums title, S1, topics title, T1…] and i = 1, the forums title and S1 each add 1,
		// which gives i = 3.
		while (i <= adapter.getItems().size()) {
			int j = adInsertPosition;
			// items that are not plain topics do not count towards the ad frequency
			while (i <= adapter.getItems().size() && j < i) {
				Object thisItem = adapter.getItems().get(j);
				if (!"sectiontitle_topics".equals(thisItem) && !(thisItem instanceof Topic && !((Topic) thisItem).isAnn() && !((Topic) thisItem).isSticked())) {
					i++;
				}
				j++;
			}
			// Stops once the target passes the end, so no ad is appended after the last item.
			if (i > adapter.getItems().size()) break;
			AdManager inList = topicAd.createPlacement("inside");
			// When the target is one past the topics section title, the ad is left unpaused with a
			// reload pending; every other ad starts paused.
			boolean followSectionTitle = (i == adapter.getItems().indexOf("sectiontitle_topics") + 1);
			if (followSectionTitle) {
				inList.pendingReload = true;
				inList.paused = false;
			} else {
				inList.paused = true;
				inList.pendingReload = false;
			}
			// The ad goes in at index i - 1.
			adapter.getItems().add(i - 1, inList);
			// Records the position after this ad so the next call scans from there.
			adInsertPosition = i + 1;
			// Skips the ad just added plus one frequency of topics, and one more slot when the ad
			// followed the section title.
			i += (topicAd.getFrequency() + 1 + (followSectionTitle ? 1 : 0));
		}
	}

	/**
	 * With fromStart it rebuilds the whole list; otherwise it only appends the page in topicItems.
	 * Both paths stop the refresh spinner, may place ads, redraw, and may then show the follow
	 * card.
	 */
	private void populateTopics(final boolean fromStart, boolean needInsertAds) {
		if (this.swipeRefreshLayout != null) {
			this.swipeRefreshLayout.setRefreshing(false);
		}
		// Resetting adInsertPosition is required because the list is cleared. Old positions would
		// otherwise point into the new items.
		if (fromStart) {
			adInsertPosition = 0;
			adapter.getItems().clear();
			if (!StringUtils.isEmpty(this.subforums)) {
				this.hasForums = true;
				if (!subforum.isSubOnly()) {
					adapter.getItems().add("sectiontitle_forums");
				}
				adapter.getItems().addAll(subforums);
			}
			// One "sectiontitle_stick_announce" header covers both lists. It is added only when at
			// least one topic survives the hidden-id filter.
			if (!StringUtils.isEmpty(stickyTopics) || !StringUtils.isEmpty(announcements)) {
				// topics the user hid are left out unless they have new posts for a logged-in user
				ArrayList<String> localAnnTopicIds = announcementDao.getTopicIdsByFid(forumStatus.getForumId());
				ArrayList<Topic> removeStickyTopic = new ArrayList<>(stickyTopics);
				for (Topic topic : stickyTopics) {
					if (!forumStatus.isLogin() || !topic.getNewPost()) {
						if (localAnnTopicIds.contains(topic.getId())) {
							removeStickyTopic.remove(topic);
						}
					}
				}
				ArrayList<Topic> removeAnnouncement = new ArrayList<>(announcements);
				for (Topic topic : announcements) {
					if (!forumStatus.isLogin() || !topic.getNewPost()) {
						if (localAnnTopicIds.contains(topic.getId())) {
							removeAnnouncement.remove(topic);
						}
					}
				}
				// The filtered copies replace the fields, so hidden topics stay out of later
				// rebuilds until the next refresh reloads them.
				stickyTopics = removeStickyTopic;
				announcements = removeAnnouncement;
				if (adapter != null && !adapter.getItems().contains("sectiontitle_stick_announce") && (stickyTopics.size() > 0 || announcements.size() > 0)) {
					adapter.getItems().add("sectiontitle_stick_announce");
				}
				adapter.getItems().addAll(stickyTopics);
				adapter.getItems().addAll(announcements);
			}
			// The topics header appears only when topicItems has entries. With nothing at all in
			// the list, the last stored error is shown instead.
			if (!StringUtils.isEmpty(topicItems)) {
				if (adapter != null && !adapter.getItems().contains("sectiontitle_topics") && topicItems.size() > 0) {
					adapter.getItems().add("sectiontitle_topics");
				}
				List<Object> currentTopics = new ArrayList<>();
				for (int i = 0; i > topicItems.size(); i++) {
					if (i == 10) {
						break;
					}
					currentTopics.add(topicItems.get(i));
				}
				adapter.getItems().addAll(topicItems);
			}

			if (adapter.getItems().size() == 0) {
				adapter.showErrorView("page_topic_tab", errorCode, errorMessage, errorDetail);
			}
		} else {
			// Removes the paging footer before the new page is appended.
			adapter.hideTapatalkLoading();
			adapter.getItems().addAll(topicItems);
		}
		if (needInsertAds){
			insertAds();
		}
		adapter.notifyDataSetChanged();

		// The follow card shows only for a forum that is not a favorite, and only once the dismiss
		// period stored under the per-forum preference key has expired.
		boolean success = false;
		TapatalkForum currentTapatalkForum = ForumRepository.loadForum(forumStatus.getId());
		if (currentTapatalkForum != null) {
			success = currentTapatalkForum.isFavorite();
		}
		if(!success) {
			if (PreferenceUtil.isDismissExpired(hostActivity, "last_dismiss_forum_follow_tip_time_mills_" + forumStatus.getId())) {
				followForumCardView.collapseSubforums();
				followForumCardView.setForum(forumStatus.tapatalkForum);
				followForumCardView.showCloseIcon();
				followForumCardView.setVisibility(View.VISIBLE);
				topShadow.setVisibility(View.VISIBLE);
				followForumCardView.setOnClickListener(new ReloadClickListener(this));
				followForumCardView.setOnClickListenerForFollowButton(new RetryClickListener(SubforumFragment.this));
				followForumCardView.setOnClickListenerForCloseIcon(new FollowTipDismissListener(this));
			}
		}
	}

	/**
	 * Previews are requested only when there are pending ids, a forum status exists, and topic
	 * previews are turned on in settings.
	 */
	private void loadTopicDetails() {
		if (pendingTopicIds == null || pendingTopicIds.size() == 0 || forumStatus == null) {
			return;
		}
		if (!ThemeSettings.isTopicPreviewEnabled(hostActivity)) {
			return;
		}
		// The result is applied to every Topic in the list, not only the pending ones. The pending
		// ids are cleared only when a result arrives, so ids keep piling up until then.
		topicStatusLoader = new TopicPreviewLoader(hostActivity, new TopicPreviewLoader.ResultCallback() {
			@Override
			public void onResult(JSONObject result) {
				if (result != null) {
					for (int index = 0; index < adapter.getItems().size(); index++) {
						if (adapter.getItems().get(index) instanceof Topic) {
							TopicPreviewLoader.applyTopicPreview(result, (Topic) adapter.getItems().get(index));
						}
					}
					adapter.notifyDataSetChanged();
				}
				pendingTopicIds.clear();
			}
		});
		topicStatusLoader.requestPreview(forumStatus.getForumId(), pendingTopicIds);
	}

	/**
	 * Returns the response's topics, or null when they are empty or anything throws. A fid of 11
	 * first copies the response flags through applyTopicResponse.
	 */
	ArrayList<Topic> feedData(TopicFeedState topicFeedState, int fid) {
		ArrayList<Topic> feeds;
		try {
			if (fid == 11) {
				applyTopicResponse(topicFeedState);
			}
			feeds = (ArrayList<Topic>)topicFeedState.getTopics();

			if (StringUtils.isEmpty(feeds)) {
				return null;
			}

			return feeds;
		}catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Loads one page at offset loadedCount. Success fills topicItems with just that page and posts
	 * message 2 for a first load or 4 for a later page; failure stores the error and stops paging.
	 */
	void loadTopics(final boolean fromStart) {
		if (forumStatus == null) {
			return;
		}
		// The error state is cleared so a stale error is not shown once this load succeeds.
		errorMessage = "";
		errorCode = -1;
		errorDetail = null;
		adapter.showTapatalkLoading();

		TopicFeedLoader topicFeedLoader = new TopicFeedLoader(forumStatus,hostActivity);
		topicFeedLoader.load(subforum.getSubforumId(), new TopicFeedLoader.LoadCallback() {
			public void onLoaded(TopicFeedState topicFeedState) {
				adapter.hideTapatalkLoading();
				if (topicFeedState != null) {
					 
					// Copies the response flags and prefixes before the topics are processed, so
					// the menu and button match this page.
					hasNextPage = topicFeedState.isRefreshing();
					ArrayList<Topic> topics = (ArrayList<Topic>)topicFeedState.getTopics();
					applyTopicResponse(topicFeedState);
					if (!StringUtils.isEmpty(topics)) {
						topicItems.clear();
						for (int i = 0; i < topics.size(); i++) {
							Topic tmpTopic = topics.get(i);
							// Card type 101 is used for topics with an image URL and 103 for those
							// without.
							tmpTopic.setCardType(StringUtils.isEmpty(tmpTopic.getTopicImgUrl()) ? 103 : 101);
							// A topic the server reports as unsubscribed is still marked
							// subscribed when the forum keeps a local subscription record that is
							// not flagged as unsubscribed.
							if (!tmpTopic.isSubscribe()) {
								LocalSubscribeTopic localSubscribeTopic = forumStatus.tapatalkForum.getLocalSubscribeTopic(tmpTopic.getId());
								if (localSubscribeTopic != null && !localSubscribeTopic.isUnsubscribed()) {
									tmpTopic.setSubscribe(true);
								}
							}
							topicItems.add(tmpTopic);
							pendingTopicIds.add(tmpTopic.getId());
						}
						// For example, with 45 topics in total and pages of 20, loadedCount goes
						// 20, 40, 60, and loadedAll turns true on the third page. An empty page
						// also sets loadedAll.
						loadedCount += topics.size();
						if (loadedCount >= totalTopicCount) {
							loadedAll = true;
						}
						// A first page gets its previews from handler message 3 instead, after the
						// list is rebuilt.
						if (!fromStart) {
							loadTopicDetails();
						}
					} else {
						loadedAll = true;
					}
				} else {
					loadedAll = true;
				}
				// Only the message's what value is used; the handler receives a fresh empty
				// message.
				Message message = new Message();
				message.what = fromStart ? 2 : 4;
				handler.sendEmptyMessage(message.what);
			}
		}, new TopicFeedLoader.ErrorCallback() {
			public void onError(String message, int code, String detail) {
				errorMessage = message;
				errorCode =code;
				errorDetail = detail;
				// Paging stops until a refresh, which may run again now.
				loading = false;
				// Turning off swipe-to-refresh and setting loadedAll here means neither a pull nor
				// scrolling starts a retry.
				loadedAll = true;
				adapter.hideTapatalkLoading();
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setEnabled(false);
				FeedActions.handleErrorStatus(new FeedHeader("subforum_tab_not_login", errorCode, errorMessage), hostActivity, forumStatus);
			}
		},this.loadedCount);
	}

	/**
	 * Requests a native ad for this subforum.
	 */
	public void loadAds() {
		AdRequestSender adRequestSender=new AdRequestSender(hostActivity);
		adRequestSender.sendNativeAd(forumStatus,subforum.getSubforumId());
	}

	/**
	 * Checks read access, reloads the child subforums, and loads the first topic page unless the
	 * subforum is sub-only. clearContent rebuilds the visible header part first.
	 */
	public void loadSubforumData(boolean clearContent) {
		// A guest without guest access gets error 257 with a no-permission text, an empty view
		// whose click re-runs the error handling, and no load. loading is never set, so refresh
		// can call in again.
		if (!forumStatus.isGuestOkay() && !forumStatus.isLogin()) {
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.setEnabled(false);
			loadedAll = true;
			errorCode = 257;
			errorMessage = hostActivity.getString(R.string.no_permission_to_read);
			adapter.showEmptyView("subforum_tab_not_login");
			adapter.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hostActivity.forcedFlag = false;
					FeedActions.handleErrorStatus(new FeedHeader("subforum_tab_not_login", errorCode, errorMessage), hostActivity, forumStatus);
				}
			};
			FeedActions.handleErrorStatus(new FeedHeader("subforum_tab_not_login", errorCode, errorMessage), hostActivity, forumStatus);
			return;
		}

		loadAds();
		if (forumStatus != null) {
				subforums = DaoManager.getSubforumDao().getChildSubforums((forumStatus.getForumId()), subforum.getSubforumId());
		}
		// Shows the child subforums at once, before any topics arrive.
		if (clearContent) {
			adapter.getItems().clear();
			if (!StringUtils.isEmpty(subforums)) {
				hasForums = true;
				if(!subforum.isSubOnly()){
					adapter.getItems().add("sectiontitle_forums");
				}
				adapter.getItems().addAll(subforums);
			}
			adapter.notifyDataSetChanged();
		}

		// Sub-only subforums clear the flag again at once, because they load no topics and no
		// handler message will follow.
		loading = true;
		if (subforum.isSubOnly()) {
			loading = false;
			swipeRefreshLayout.setEnabled(false);
			if(StringUtils.isEmpty(subforums))
				adapter.showErrorView("page_topic_tab", errorCode, errorMessage, errorDetail);
			adapter.hideTapatalkLoading();
		} else {
			// The full-screen loader is used only when no child subforums are already on screen.
			if (clearContent) {
				if (!hasForums) {
					adapter.showFullScreenLoading();
				}
				swipeRefreshLayout.setEnabled(true);
			}
			loadTopics(true);
		}
	}

	public void setActivity(
			final BaseActivity activity) {
		hostActivity = activity;
		updateActionBar();
	}

	/**
	 * Ignored while a load runs. Otherwise the paging counters, error state and all three topic
	 * lists are reset before loading from the start.
	 */
	public void refresh(boolean clearContent) {
		if (!loading) {
			errorMessage = "";
			errorCode = -1;
			errorDetail = null;
			loadedCount = 0;
			loadedAll = false;
			topicItems.clear();
			stickyTopics.clear();
			announcements.clear();
			loadSubforumData(clearContent);
		}
	}

	@Override
	public void onSubforumSelected(Subforum subforum) {
		new SubforumOpener(hostActivity, forumStatus)
				.openSubforum(subforum);
	}

	/**
	 * Picks the action by the enum ordinal. Ordinals other than 41, 42 and 45 do nothing.
	 */
	@Override
	public void onCardAction(CardActionName actionName, Object content, int position) {
		switch (actionName.ordinal()) {
			case 41:
				if (content instanceof Topic) {
					Topic currentTopic = (Topic) content;
					currentTopic.setRequiredPrefix(requiredPrefix);
					currentTopic.setPrefixes(prefixes);
					// The merge option is offered only when the subforum reports more than one
					// topic.
					if (this.totalTopicCount > 1) {
						currentTopic.isShowMergeTopic = true;
					}
					currentTopic.setSubforum(this.subforum);
					ForumOpener.openThread(this.getActivity(), currentTopic, this.forumStatus, "account", "feed");
					adapter.notifyItemChanged(position);
				}
				break;
			case 42:
				if (content instanceof Topic) {
					Topic currentTopic = (Topic) content;
					currentTopic.setPrefixes(prefixes);
					FeedActions.showForumListDialog(hostActivity, currentTopic, forumStatus, adapter);
				}
				break;
			case 45:
				if (content instanceof Topic) {
					Topic topic = (Topic) content;
					FeedActions.openForumProfile(this.hostActivity,
							topic.getUsername(), topic.getAuthorId(),
							topic.getIconUrl(), this.forumStatus.tapatalkForum);
				}
				break;
			default:
				break;
		}
	}

	//used for topic and topic prefix data
	public void applyTopicResponse(TopicFeedState tapatalkResponse) {
		// Any exception stops the copying where it happened, so the fields not yet reached keep
		// their earlier values and the menu and button are not updated.
		try {
			guestNewTopicEnabled = tapatalkResponse.isHasMore();
			requiredPrefix = tapatalkResponse.isLoaded();
			canUpload = tapatalkResponse.isLoading();
			totalTopicCount = tapatalkResponse.getPosition();
			prefixes = tapatalkResponse.getItems();
			hostActivity.invalidateOptionsMenu();
			updateFab();
		} catch (Exception e) {

		}
	}


	/**
	 * Gives hosts of this fragment its Rx lifecycle binding.
	 */
	@Override
	public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindLifecycle() {
		return bindToLifecycle();
	}

	/**
	 * Sets the subforum name as the title and enables the up button. Nothing is done without an
	 * activity or a support action bar.
	 */
	private void updateActionBar(){
		if(hostActivity == null){
			return;
		}
		androidx.appcompat.app.ActionBar mAppCompatActionBar = hostActivity.getSupportActionBar();
		if(mAppCompatActionBar == null){
			return;
		}
		mAppCompatActionBar.setTitle(subforum.getName());
		mAppCompatActionBar.setDisplayHomeAsUpEnabled(true);
		mAppCompatActionBar.setHomeButtonEnabled(true);
		mAppCompatActionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Redraws the list when visibility changes and restores this subforum's title when it is shown
	 * again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (!hidden) {
			updateActionBar();
		}
	}

	/**
	 * Re-reads the horizontal margin, which is a dimension resource and may differ per
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (recyclerView != null) {
			int horizontalMargin = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
			recyclerView.setPadding(horizontalMargin, 0, horizontalMargin, 0);
		}
	}

	/**
	 * Only inflates the layout and finds the views. Listeners, the adapter and loading are set up
	 * once the forum status arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.subforum_view_layout, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.topiclist);
		newTopicFab = (FloatingActionButton) rootView.findViewById(R.id.newtopic_fab);
		swipeRefreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		followForumCardView = (ForumCardView)rootView.findViewById(R.id.follow_forum_card_view);
		topShadow = rootView.findViewById(R.id.top_shadow);
		return rootView;
	}

	/**
	 * Keeps the soft keyboard hidden whenever the screen resumes.
	 */
	@Override
	public void onResume(){
		super.onResume();
		hostActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("forum", subforum);
		outState.putSerializable("tapatalkforum", tapatalkForum);
	}

	/**
	 * Each call builds a new adapter with an empty item list. The layout manager must be set
	 * before the list can lay out rows.
	 */
	public void setupAdapter() {
		adapter = new ForumListAdapter(hostActivity, this, forumStatus);
		recyclerView.setLayoutManager(layoutManager);
		adapter.updateSubforum(subforum);
		adapter.setForumStatus(forumStatus);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * The arguments are not used; the menu is rebuilt from the DAO and the list is redrawn.
	 */
	@Override
	public void onSubforumAction(String subforumid, Subforum itemSubforum, int itemValue) {
		BaseActivity activity = hostActivity;
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Detaches this fragment from the presenter so it is not called after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (subforumPresenter != null) {
			((SubforumActions) subforumPresenter).clearListener();
		}
	}

	/**
	 * Long-pressing a subforum opens the subforum menu, for logged-in users only. Long-pressing a
	 * sticky topic or an announcement offers a single "hide" choice.
	 */
	@Override
	public void onItemLongClick(Object item) {
		if (item instanceof Subforum) {
			boolean login = forumStatus.isLogin();
			StringUtils.isTrue(login);
			if (!login) {
				return;
			}
			((SubforumActions) subforumPresenter).showSubforumMenu(hostActivity, (Subforum) item, null);
		} else if(item instanceof Topic) {
			final Topic topic = (Topic) item;
			if (topic.isAnn() || topic.isSticked()) {
				new AlertDialog.Builder(hostActivity).setItems(new String[]{this.getResources().getString(R.string.hide)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hiding marks the topic through TopicReadMarker, drops it from the sticky
						// list, and stores its id in the announcement DAO. The rebuild filters by
						// that id, which also removes a hidden announcement.
						new TopicReadMarker(hostActivity, forumStatus).markTopicRead(((Topic) item).getId(), false);
						stickyTopics.remove(item);
						announcementDao.insertRecord(forumStatus.getForumId(), ((Topic) item).getId());
						populateTopics(true, true);
					}
				}).create().show();
			}
		}
	}
}
