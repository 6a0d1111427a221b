package com.syledor.tapatalkpro.inbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syledor.tapatalkpro.forumdb.ForumManager;
import app.base.BaseActivity;
import lib.chatsdk.core.prefs.PreferenceStore;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.ralberia.chatsdk.dao.BLinkData;
import com.ralberia.chatsdk.dao.BLinkDataDao;
import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.Query;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.ForumRedirectLoader;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.MessageDao;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.PushNotificationDao;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.chat.api.GetRequest;
import com.syledor.tapatalkpro.chat.api.RoomListLoader;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.plugin.FirebaseChatManager;
import com.syledor.tapatalkpro.chat.plugin.chatsync.LastMessageListener;
import com.syledor.tapatalkpro.chat.task.PriorityTask;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.pm.MessageLoader;
import com.syledor.tapatalkpro.forum.pm.MessageTask;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.net.TaskQueue;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.LoadingDialog;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.SpaceItemDecoration;
import com.syledor.tapatalkpro.view.TimeOutAbleSwipeRefreshLayout;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.request.BaseUrls;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RunnableFuture;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class InboxFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, InboxListener,
        AccountEntryActivity.TabActionListener {

    private View rootView;
    private RecyclerView recyclerView;
    private TimeOutAbleSwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private LoadingDialog loadingDialog;
    InboxAdapter adapter;
    private List<TapatalkForum> forums;

    private static final int MSG_LOAD_DATA = 0;
    private static final int MSG_CHECK_MESSAGE_SHOW = 1;
    private static final int MSG_DISMISS_LOADING = 2;

    private ChatManager chatManager;
    private View emptyView;
    private InboxHandler handler;
    private MessageLoader messageLoader;
    private ForumRedirectLoader conversationUpdater;
    List<CachedMessage> currentItems = new ArrayList<>();
    private volatile boolean isRefreshing;
    volatile boolean isEmpty;
    volatile boolean isLoadingMore;

    private int loadedCount = 0;
    private View messageTabLayout;
    private HashMap<String, CachedMessage> roomCache = new HashMap<>();
    /** The chat server's rooms-updated mark the room list was last fetched for. */
    private String fetchedRoomsVersion = "";

    private View markReadButton;
    BaseActivity activity;
    private LoadMoreScrollListener scrollListener;

    private boolean hasSynced = false;
    // Set once the initial load has been started
    private boolean playServicesDialogShown = false;
    private boolean touchPending = false;
    private boolean isSyncing = false;
    private boolean firstResume = true;
    BMessage pendingMessage = null;

    /**
     * Decides between a full refresh and a chat-only sync using the time saved by onRefresh. A
     * full refresh runs when no time is stored, when the stored time is in the future, or when
     * more than 1800 seconds have passed. For example, a refresh 31 minutes ago gives 1860 s >
     * 1800, so onRefresh runs; one 10 minutes ago gives 600 s, so only syncData runs.
     */
    private void refreshIfStale() {
        long now = System.currentTimeMillis();
        long lastTime = PreferenceUtil.getPrefs(activity).getLong(PreferenceUtil.LAST_INBOX_REFRESH_TIME, 0L);
        // A stored time later than now, for example after the device clock was set back, counts as
        // stale rather than leaving the inbox unrefreshed.
        if (lastTime == 0 || lastTime > now || (now - lastTime) / 1000 > 60 * 30) {
            onRefresh();
        } else {
            syncData();
        }
    }

    /**
     * Checks Google Play Services once and loads the inbox when the list is still empty.
     */
    private void tryInitialLoad() {
        if (activity == null || playServicesDialogShown) return;

        // The preference is written only when the Play Services check returns false. From then on
        // the check is skipped on every later call.
        if (!PreferenceUtil.getPrefs(activity).getBoolean("showed_google_play_services_dialog", false)) {
            if (!ChatManager.getInstance().ensureGooglePlayServices(activity, true)) {
                PreferenceUtil.getPrefs(activity)
                        .edit()
                        .putBoolean("showed_google_play_services_dialog", true)
                        .apply();
            }
        }

        // The load runs once, and only while the list is empty. With items already shown, the flag
        // stays false and the check is repeated on the next visibility change.
        if (adapter.getItemCount() > 0) return;
        playServicesDialogShown = true;
        loadConversations();
    }

    /**
     * A ViewStub can be inflated only once. The inflated view is kept in emptyView, and an inflate
     * failure leaves it null so no empty view is shown.
     */
    final void showEmptyView() {
        if (emptyView == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
            try {
                emptyView = viewStub.inflate();
            } catch (Exception ignore) {

            }
        }

        if (emptyView != null) {
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            emptyView.setPadding(padding, 0, padding, 0);
            emptyView.setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.message_icon)).setImageResource(R.drawable.empty_inbox);
            ((TextView) emptyView.findViewById(R.id.message_text)).setText(R.string.no_pm);
            emptyView.setBackgroundResource(ThemeSettings.isLightTheme(emptyView.getContext()) ? R.color.background_gray_l : R.color.background_gray_d);
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }


    /**
     * Opens the tapped item and clears its unread state first. The item is saved and the badge
     * recounted before the screen starts, so the inbox reflects the read state on return.
     */
    @Override
    public void onUnreadChanged(int position) {
        if (position < 0 || position >= adapter.getItemCount()) return;
        Object o = adapter.getItems().get(position);
        if (o instanceof CachedMessage) {
            CachedMessage item = (CachedMessage) o;
            switch (item.getMsgType()) {
                case InboxFragment.ITEM_TYPE_CONVERSATION:
                    if (item.isConvNewPost()) {
                        item.setConvNewPost(false);
                        adapter.notifyDataSetChanged();
                        DaoManager.getMessageDao().insertOrReplace(item);
                        updateUnreadBadge();
                    }

                    Conversation topic = new Conversation();
                    topic.setConv_id(item.getMsgId());
                    topic.setNew_post(item.isConvNewPost());
                    topic.setConv_subject(item.getSubject());

                    int count;
                    try {
                        // The forum id is parsed as an int. A missing or non-numeric id falls back
                        // to 0.
                        count = Integer.valueOf(item.getFid());
                    } catch (Exception e) {
                        count = 0;
                    }

                    TkConversationActivity.startWithConfig(activity, topic, count, true);
                    TapatalkTracker.getInstance().trackKeyValue("global_inbox_card_clicked", "type", "msg");
                    break;

                case InboxFragment.ITEM_TYPE_PM:
                    if (item.getPmState() != 0) {
                        item.setPmState(0);
                        adapter.notifyDataSetChanged();
                        DaoManager.getMessageDao().insertOrReplace(item);
                        updateUnreadBadge();
                    }
                    PrivateMessage mPrivateMsg = new PrivateMessage();
                    mPrivateMsg.setMsgid(item.getMsgId());
                    mPrivateMsg.setMsgState(Integer.parseInt("0"));
                    mPrivateMsg.setInbox(true);
                    mPrivateMsg.setMsgSubject(item.getSubject());

                    TapatalkForum mForum = new ForumManager().getForumById(activity, item.getFid());
                    PMContentActivity.start(activity, mPrivateMsg, mForum, true);
                    TapatalkTracker.getInstance().trackKeyValue("global_inbox_card_clicked", "type", "msg");
                    break;

                default:
                    BThread thread = item.getThread();
                    if (thread == null) {
                        Toast.makeText(activity, activity.getString(R.string.network_error_param), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(activity, ChatRoomChatActivity.class);
                        // The thread is loaded again by entity id before it is handed to the chat
                        // screen.
                        intent.putExtra("bthread", (BThread) DaoCore.fetchOrCreateEntity(BThread.class, thread.getEntityID()));
                        // The same request code must be used wherever the activity result is
                        // handled.
                        activity.startActivityForResult(intent, 62056);
                        if (item.isChatUnread()) {
                            item.setChatUnread(false);
                            adapter.notifyDataSetChanged();
                            DaoManager.getMessageDao().insertOrReplace(item);
                            updateUnreadBadge();
                        }
                        TapatalkTracker.getInstance().trackKeyValue("global_inbox_card_clicked", "type", "chat");
                    }
                    break;
            }
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemHidden(int position) {
        if (position < 0 || position >= adapter.getItemCount()) return;
        Object object = adapter.getItems().get(position);

        if (object instanceof CachedMessage) {
            CachedMessage cachedMessage = (CachedMessage) object;
            switch (cachedMessage.getMsgType()) {
                case ITEM_TYPE_PM:
                case ITEM_TYPE_CONVERSATION:
                    new ForumManager(activity, 5, null, "channle_notificationtabsubscription").start();
                    AlertDialog.Builder menuBuilder = new AlertDialog.Builder(activity);
                    menuBuilder.setPositiveButton(activity.getString(R.string.yes), new ConversationDeleteListener(this, cachedMessage, position));
                    menuBuilder.setNegativeButton(activity.getString(R.string.no), new DismissClickListener(this));
                    menuBuilder.setTitle(cachedMessage.getMsgType() == InboxFragment.ITEM_TYPE_CONVERSATION ? activity.getString(R.string.delete_and_unfollow) : activity.getString(R.string.forumnavigateactivity_dlg_item_delete));
                    menuBuilder.create().show();
                    break;

                case ITEM_TYPE_CHATROOM:
                    final BThread room = cachedMessage.getThread();
                    if (room == null) {
                        Toast.makeText(activity, activity.getString(R.string.network_error_param), Toast.LENGTH_LONG).show();
                        break;
                    }
                    AlertDialog.Builder menu = new AlertDialog.Builder(activity);
                    menu.setTitle(String.format("%s %s", cachedMessage.getName(), activity.getString(R.string.chatroom)));
                    ArrayList<String> tagsChatRoom = new ArrayList<>();
                    // Mute state is kept per room in preferences under "mute_room_" plus the room
                    // entity id, so the menu shows Unmute for muted rooms.
                    if (PreferenceUtil.getPrefs(activity).getBoolean("mute_room_" + room.getEntityID(), false)) {
                        tagsChatRoom.add(activity.getString(R.string.unmute));
                    } else {
                        tagsChatRoom.add(activity.getString(R.string.notification_settings_mute));
                    }
                    if (androidx.core.app.AppHelpers.isForumRoomId(room.getEntityID())) {
                        tagsChatRoom.add(activity.getString(R.string.hide));
                    }
                    if (!androidx.core.app.AppHelpers.isForumRoomId(room.getEntityID())) {
                        tagsChatRoom.add(activity.getString(R.string.delete_reason_dialog_title));
                    }
                    if (!androidx.core.app.AppHelpers.isForumRoomId(room.getEntityID()) && !room.getType().equals("1to1")) {
                        tagsChatRoom.add(activity.getString(R.string.delete_and_leave));
                    }
                    // Menu entries are matched by their text, both here and in MenuAdapter. The
                    // labels must stay identical to these resource strings for the icons and
                    // clicks to match.
                    menu.setAdapter(new MenuAdapter(tagsChatRoom), new MuteDeleteDialogClick(this, tagsChatRoom, room, position, cachedMessage));
                    menu.create().show();
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set before anything else below, because the handler, adapter, loaders
        // and preferences all use it.
        activity = (BaseActivity) getActivity();

        handler = new InboxHandler(this);
        // Opening from a push clears stored chat notifications.
        if (activity.getIntent().getBooleanExtra("isFromPush", false)) {
            DaoManager.getPushNotificationDao().deleteChatNotifications();
        }
        chatManager = ChatManager.getInstance();
        adapter = new InboxAdapter(activity, this);

        // The adapter must exist first because the sticky layout manager is built on it.
        layoutManager = new StickyLayoutManager(activity, adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(true));
        recyclerView.setAdapter(adapter);

        messageLoader = new MessageLoader(activity);
        conversationUpdater = new ForumRedirectLoader(activity);
        // hasSynced starts from the activity's value. Otherwise it is set by the
        // update_msg_tab_after_auinfo event, and until then onRefresh and load-more do nothing.
        if (activity instanceof AccountEntryActivity)
            hasSynced = ((AccountEntryActivity) (activity)).auInfoSynced;

        getForums(true);
        updateUnreadBadge();
        refreshIfStale();
        if (getUserVisibleHint()) {
            tryInitialLoad();
        }
        scheduleChatTask();
        recyclerView.setBackgroundColor(ThemeUtil.getThemeColor(activity,
                ContextCompat.getColor(activity, R.color.gray_e8),
                ContextCompat.getColor(activity, R.color.dark_bg_color)));
    }

    /**
     * Handles events by name. Unknown names are ignored, and a null event returns at once.
     */
    @Override
    public void onEvent(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        switch (eventMessage.getEventName()) {
            case "com.tapatalk.kontrolkalemicomforum|update_msg_tab_after_auinfo": {
                getForums(true);
                // Only the first auinfo update after startup triggers the stale check. Later ones
                // only reload the forum list.
                if (!hasSynced) {
                    hasSynced = true;
                    refreshIfStale();
                }
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|refresh_home_tab_msg": {
                // Both values are unboxed directly, so the event must carry them.
                boolean finished = (Boolean) eventMessage.getData().get("app_home_message_task_finished");
                // While the first page is still loading, rows cached so far are shown whenever a
                // forum reported messages.
                if (!finished && loadedCount == 0) {
                    int size = (Integer) eventMessage.getData().get("key_sendbox_list_size_per_forum");
                    if (size > 0) {
                        loadConversations();
                    }
                }

                // A finished load grows the page by 20, stops the spinner and clears both loading
                // flags before reloading the list.
                if (finished) {
                    String pageMessage = "Total finished,before clear,page:" + loadedCount;
                    String sizeMessage = "Total finished,before clear,list size+" + adapter.getItemCount();
                    loadedCount += 20;
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                    isRefreshing = false;
                    isLoadingMore = false;
                    loadConversations();
                }
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|refresh_chatroom": {
                syncData();
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|new_chat_message": {
                // Retrieve the passed-in BMessage from the event extras
                HashMap<String, Object> extras = eventMessage.getData();
                // pendingMessage keeps the last message passed in. An event without one reuses the
                // previous message.
                if (extras.containsKey("bmessage")) {
                    pendingMessage = (BMessage) extras.get("bmessage");
                }

                String roomid = eventMessage.getString("roomid");
                BThread r_result = DaoCore.fetchOrCreateEntity(BThread.class, roomid);
                // A message whose thread has a type is applied directly. Otherwise the room list
                // is loaded from the server with the message entity id.
                if (pendingMessage.getThread() != null && !StringUtils.isEmpty(pendingMessage.getThread().getType())) {
                    if (pendingMessage != null) {
                        pendingMessage.setThread(r_result);
                    }
                    new UpdateMsgTask(this).execute(new BMessage[]{pendingMessage});
                } else {
                    RoomListLoader loader = new RoomListLoader(activity, TapatalkEngine.CallMethod.SNC);
                    loader.loadRooms(
                            ServiceUrls.listRoomUrl(activity, pendingMessage.getEntityID()),
                            new RoomUpdateHandler(this));
                }
                break;
            }
            case "reconnect_firebase": {
                fetchChatRooms();
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|delete_chatroom": {
                String[] room_id = (String[]) eventMessage.getData().get("threadid");
                deleteMessages(room_id);
                loadConversations();
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|del_or_logout_forum": {
                Object forum_id = eventMessage.getData().get("forumid");
                // Only String forum ids are handled. The rows are hidden first and then deleted
                // for the current user and that forum.
                if (forum_id instanceof String) {
                    getForums(true);
                    String forumId = (String) forum_id;
                    deleteMessages(androidx.core.app.AppHelpers.getForumRoomId(forumId));
                    DaoManager.getMessageDao().queryBuilder()
                            .where(MessageDao.Properties.Tid.eq(String.valueOf(UserSession.getInstance().getAuid())),
                                    MessageDao.Properties.Fid.eq(forumId))
                            .buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                    loadConversations();
                }
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|refresh_hidestatus_chatroom": {
                HashMap<String, Object> extras = eventMessage.getData();

                String room_id = (String) extras.get("chat_room_id");
                Integer visibleStatus = (Integer) extras.get("chat_room_visible_status");
                // Returns from onEvent entirely when the room id or status is missing.
                if (StringUtils.isEmpty(room_id) || visibleStatus == null) return;

                try {
                    QueryBuilder<CachedMessage> queryBuilder = DaoManager.getMessageDao().queryBuilder();
                    CachedMessage cachedMessage = queryBuilder
                            .where(MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                                    MessageDao.Properties.Fid.eq(room_id),
                                    MessageDao.Properties.Fuid.eq(UserSession.getInstance().getAuid()),
                                    MessageDao.Properties.Msg_id.eq(room_id),
                                    MessageDao.Properties.Msg_type.eq(2)
                            ).unique();
                    if (cachedMessage != null) {
                        cachedMessage.setChatRoomVisibleStatus(visibleStatus);
                        DaoManager.getMessageDao().insertOrReplaceInTx(new CachedMessage[]{cachedMessage});
                    }
                    loadConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|mark_chatroom_read": {
                String mark_read_roomId = eventMessage.getString("roomid");
                // Only rooms already in roomCache are marked read here. The badge is recounted
                // either way.
                if (roomCache != null && roomCache.containsKey(mark_read_roomId)) {
                    CachedMessage messageForNewMark = roomCache.get(mark_read_roomId);
                    messageForNewMark.setChatUnread(false);
                    DaoManager.getMessageDao().insertOrReplaceInTx(new CachedMessage[]{messageForNewMark});
                    adapter.notifyDataSetChanged();
                }
                updateUnreadBadge();
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|load_user_last_message": {
                HashMap<String, Object> extras = eventMessage.getData();
                if (extras.containsKey("bmessage")) {
                    BMessage lastSeenMessage = (BMessage) extras.get("bmessage");
                    new UpdateMsgTask(this).execute(new BMessage[]{lastSeenMessage});
                }
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|load_chatroom_message": {
                MapConfigReader configReader = new MapConfigReader(eventMessage.getData());
                String last_msgid = configReader.getString("last_msgid", "");
                String room = configReader.getString("roomid", "");
                BMessage lastMessage = null;
                if (!StringUtils.isEmpty(last_msgid)) {
                    lastMessage = DaoCore.fetchOrCreateEntity(BMessage.class, last_msgid);
                }
                // A deleted or recalled message is no room's last one, as for LastMessageListener.
                if (lastMessage != null && lastMessage.getStatus() != 1) {
                    BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, room);
                    DebugLog.log("chatfirst", thread.getName() + " load message finished");
                    lastMessage.setThread(thread);
                    new UpdateMsgTask(this).execute(new BMessage[]{lastMessage});
                }
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|load_newchatroom": {
                MapConfigReader configReader = new MapConfigReader(eventMessage.getData());
                DebugLog.log("firebase", "receive UserDetailsChange() called");
                String newVersion = configReader.getString("rooms_updated", "");
                // The room list is fetched again only when the rooms_updated value differs from
                // the one it was last fetched for (the listener has stored the new one on the
                // current user already).
                if (!fetchedRoomsVersion.equals(newVersion)) {
                    fetchedRoomsVersion = newVersion;
                    fetchChatRooms();
                }
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|leave_delete_conversation": {
                String conversation_id = (String) eventMessage.getData().get("conversation_id");
                String forumId = (String) eventMessage.getData().get("forumid");
                deleteMessage(conversation_id, forumId, InboxFragment.ITEM_TYPE_CONVERSATION);
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|delete_pm": {
                String pm_id = (String) eventMessage.getData().get("pm_id");
                String forumId = (String) eventMessage.getData().get("forumid");
                deleteMessage(pm_id, forumId, InboxFragment.ITEM_TYPE_PM);
                break;
            }
            case "refresh_inbox": {
                loadConversations();
                updateUnreadBadge();
                break;
            }
            case "com.tapatalk.kontrolkalemicomforum|update_message_list": {
                Object object = eventMessage.getObject("message");
                int message_list_update_type = eventMessage.getInt("message_list_update_type");
                if (object != null && object instanceof CachedMessage) {
                    CachedMessage message = (CachedMessage) object;
                    // Rows are matched on fid and msg id against the same fields of the listed
                    // items. For type 0 the row is removed; any other type copies the PM state.
                    String message_tid = message.getFid();
                    String message_fid = message.getMsgId();
                    int message_type = message.getPmState();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (adapter.getItem(i) instanceof CachedMessage) {
                            CachedMessage cachedMessage = (CachedMessage) adapter.getItem(i);
                            String locale_tid = cachedMessage.getFid();
                            String locale_fid = cachedMessage.getMsgId();
                            if (locale_tid.equals(message_tid) && message_fid.equals(locale_fid)) {
                                if (message_list_update_type == 0) {
                                    adapter.getItems().remove(i);
                                    adapter.notifyItemRemoved(i);
                                } else {
                                    cachedMessage.setPmState(message_type);
                                    adapter.notifyItemChanged(i);
                                }
                                // Only the first match is changed. Stopping here also avoids
                                // stepping over the shifted index after a removal.
                                break;
                            }
                        }
                    }
                }
                updateUnreadBadge();
                break;
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes sync only when the last sync time is missing, in the future, or older than
        // 1800 seconds. The first resume always syncs.
        if (!firstResume) {
            long now = System.currentTimeMillis();
            long lastTime = PreferenceUtil.getPrefs(activity).getLong(PreferenceUtil.LAST_SYNC_TIME, 0L);
            if (lastTime == 0 || lastTime > now || (now - lastTime) / 1000 > 60 * 30) {
                firstResume = false;
                syncData();
            }
        } else {
            firstResume = false;
            syncData();
        }

        if (activity != null) {
            String forums_id = PreferenceUtil.getPrefs(activity).getString(PreferenceUtil.PENDING_MESSAGE_FORUM_IDS, "");
            // The pending forum ids are cleared before the tasks are queued, so each id is
            // processed only once.
            PreferenceUtil.getPrefs(activity).edit().putString(PreferenceUtil.PENDING_MESSAGE_FORUM_IDS, "").apply();
            String[] forums = forums_id.split(",");
            TaskQueue taskQueue = new MainThreadCallback(this);

            for (String forum_id : forums) {
                TapatalkForum mtkforum = new ForumManager().getForumById(activity, forum_id);
                if (mtkforum != null) {
                    ForumStatus mForumStatus = new ForumStatus(activity);
                    mForumStatus.tapatalkForum = mtkforum;
                    // Each pending forum loads its first 20 messages, from offset 0.
                    MessageTask mtask = new MessageTask(mForumStatus, activity, 0, 20);
                    taskQueue.enqueue(mtask);
                    taskQueue.resume();
                }
            }
        }
    }

    /**
     * Check whether the loaded auid and userid is correct
     */
    private void syncData() {
        // Clear chat room data, ensure freshness
        roomCache.clear();
        if (isSyncing) return;
        // Guard repeat logins by tracking pending state
        isSyncing = true;

        // Chat is initialised again when it is not logged in, or when the stored authentication id
        // belongs to another account than the current auid.
        if (!chatManager.isLoggedIn() ||
                !PreferenceStore.preferences.getString("authentication-id", "").equals(String.valueOf(UserSession.getInstance().getAuid()))) {
            chatManager.initChat(activity, true, new SyncCallback(this));
        } else {
            // Make sure Google Play Services is installed before fetching the chat rooms
            if (!chatManager.ensureGooglePlayServices(activity, false)) {
                isSyncing = false;
                return;
            }
            fetchChatRooms();
        }
    }


    final private static int ITEM_TYPE_CHATROOM = 2;
    final private static int ITEM_TYPE_CONVERSATION = 0;
    /**
     * These values are stored in the Msg_type column of cached rows and are used in every query
     * here. Changing one makes existing rows fall outside the inbox queries.
     */
    final private static int ITEM_TYPE_PM = 1;

    /**
     * Loads the inbox items from the local database and shows them.
     */
    final void loadConversations() {
        final InboxFragment fragmentReference = this;
        Observable<List<CachedMessage>> getDataObservable = Observable.create(new Action1<Emitter<List<CachedMessage>>>() {
            @Override
            public void call(Emitter<List<CachedMessage>> listEmitter) {
                List<CachedMessage> result;

                ArrayList<String> tapatalkuids = new ArrayList<>();
                int i = 0;

                // Collect the user ids of the forums, skipping chat-only sites
                for (TapatalkForum mtkforum : fragmentReference.getForums(false)) {
                    if (mtkforum.getSiteType() == 3)
                        continue;
                    tapatalkuids.add(mtkforum.getUserId());
                    i++;
                    // i counts ids already added, so the loop stops after 956 ids. MarkReadTask
                    // uses the same cap, so both queries see the same set of forums.
                    if (i > 955) {
                        break;
                    }
                }
                fragmentReference.fetchUserStatus(tapatalkuids);

                // Number of listed chat rooms, added to the page limit below
                long listTotleItem = DaoManager.getMessageDao().queryBuilder().whereOr(
                        DaoManager.getMessageDao().queryBuilder().and(
                                MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                                MessageDao.Properties.Msg_type.eq(InboxFragment.ITEM_TYPE_CHATROOM),
                                MessageDao.Properties.Is_chat_room_deleted.notEq(true),
                                new WhereCondition.PropertyCondition(MessageDao.Properties.Msg_id, " NOT LIKE ?", "forum-group-chat-%"),
                                MessageDao.Properties.Content.notEq("")),
                        DaoManager.getMessageDao().queryBuilder().and(
                                MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                                MessageDao.Properties.Msg_type.eq(InboxFragment.ITEM_TYPE_CHATROOM),
                                MessageDao.Properties.Is_chat_room_deleted.notEq(true),
                                MessageDao.Properties.Msg_id.like("forum-group-chat-%"),
                                MessageDao.Properties.Chat_Room_Visible_Status.notIn(1, 2),
                                MessageDao.Properties.Content.notEq("")
                        )).count();

                // The page limit is the page size plus the number of listed chat rooms, so at
                // least that many conversations and PMs fit whatever the room count. For example,
                // 5 rooms with loadedCount 0 give a limit of 25. The conditions here must stay
                // identical to the count query above, or the extra room slots will not match the
                // rooms actually returned.
                QueryBuilder<CachedMessage> queryBuilder = DaoManager.getMessageDao().queryBuilder();
                List<CachedMessage> messageList = queryBuilder.whereOr(
                        queryBuilder.and(
                                MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                                MessageDao.Properties.Fuid.in(tapatalkuids),
                                MessageDao.Properties.Msg_type.in(ITEM_TYPE_CONVERSATION, ITEM_TYPE_PM)),
                        queryBuilder.and(
                                MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                                MessageDao.Properties.Msg_type.eq(InboxFragment.ITEM_TYPE_CHATROOM),
                                MessageDao.Properties.Is_chat_room_deleted.notEq(true),
                                new WhereCondition.PropertyCondition(MessageDao.Properties.Msg_id, " NOT LIKE ?", "forum-group-chat-%"),
                                MessageDao.Properties.Content.notEq("")),
                        queryBuilder.and(
                                MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                                MessageDao.Properties.Msg_type.eq(InboxFragment.ITEM_TYPE_CHATROOM),
                                MessageDao.Properties.Is_chat_room_deleted.notEq(true),
                                MessageDao.Properties.Msg_id.like("forum-group-chat-%"),
                                MessageDao.Properties.Chat_Room_Visible_Status.notIn(1, 2),
                                MessageDao.Properties.Content.notEq("")
                        )).limit(fragmentReference.loadedCount == 0 ? (int) (20 + listTotleItem) : (int) (fragmentReference.loadedCount + listTotleItem))
                        .orderDesc(MessageDao.Properties.TimeStamp).list();

                // currentItems is rewritten on the io thread. onCompleted reads it afterwards on
                // the main thread to decide whether to show the placeholder.
                result = new ArrayList<>();
                fragmentReference.currentItems.clear();

                if (!StringUtils.isEmpty(messageList)) {
                    result.addAll(messageList);
                    fragmentReference.currentItems.addAll(messageList);
                }
                listEmitter.onNext(result);
                listEmitter.onCompleted();

            }
        }, Emitter.BackpressureMode.BUFFER);
        final InboxFragment inboxFragment = this;
        getDataObservable
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CachedMessage>>() {
                    @Override
                    public void onCompleted() {

                        // onNext always runs first and has already filled the adapter. On an empty
                        // result this swaps the items for the "no_private_messages" placeholder,
                        // which is why adapter items are checked with instanceof elsewhere.
                        if (StringUtils.isEmpty(inboxFragment.currentItems)) {
                            inboxFragment.adapter.getItems().clear();
                            adapter.getItems().add("no_private_messages");
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<CachedMessage> list) {
                        inboxFragment.adapter.getItems().clear();
                        inboxFragment.adapter.getItems().addAll(list);
                        if (isLoadingMore) {
                            removeLoadingFooter();
                        }

                        adapter.notifyDataSetChanged();

                        if (list.size() > 0) {
                            isEmpty = false;
                            if (emptyView != null) emptyView.setVisibility(View.GONE);

                            if (getActivity() != null) {
                                getActivity().invalidateOptionsMenu();
                            }

                        } else {
                            isEmpty = true;
                            showEmptyView();
                        }
                    }
                });
    }

    final void updateUnreadBadge() {

        final AccountEntryActivity accountEntryActivity = (AccountEntryActivity) activity;
        List<TapatalkForum> forumList = getForums(false);

        new Thread(new UnreadCountTask(forumList)).start();
    }

    /** The row stored for the chat room, or null. */
    CachedMessage storedRoomRow(String roomId) {
        List<CachedMessage> stored = DaoManager.getMessageDao().queryBuilder().where(
                MessageDao.Properties.Msg_type.eq(ITEM_TYPE_CHATROOM),
                MessageDao.Properties.Tid.eq(String.valueOf(UserSession.getInstance().getAuid())),
                MessageDao.Properties.Msg_id.eq(roomId)).limit(1).list();
        return stored.isEmpty() ? null : stored.get(0);
    }

    private CachedMessage buildChatRoomItem(final BThread room) {
        final CachedMessage item = new CachedMessage();

        List<BMessage> messages;
        item.setMsgType(ITEM_TYPE_CHATROOM);
        item.setThread(room);
        item.setTid(String.valueOf(UserSession.getInstance().getAuid()));
        item.setFid(room.getEntityID());
        item.setFuid("" + UserSession.getInstance().getAuid());
        item.setMsgId(room.getEntityID());
        // The deleted flag is taken from the room only when its user-hide value is 2. Otherwise
        // the item is not deleted.
        item.setChatRoomDeleted(room.getUserHide() == 2 ?
                room.isDeleted() : false);

        item.setName(room.getName());
        item.setLogo(room.getLogo());

        BLinkData infoData = DaoCore.fetchEntityWithProperties(BLinkData.class,
                new Property[]{BLinkDataDao.Properties.UserId,
                        BLinkDataDao.Properties.ThreadId},
                chatManager.getCurrentUser().getId(), room.getId());

        // For invitegroup rooms with link data, messages are read starting from the value in that
        // link data instead of 0.
        if (infoData != null && "invitegroup".equals(room.getType())) {
            messages = BThread.getMessagesForThreadForEntityID(room.getId(),
                    infoData.getLastSeenTime().longValue(), 0);
        } else {
            messages = BThread.getMessagesForThreadForEntityID(room.getId(), 0, 0);

        }

        String messageStr = "";
        if (messages.size() > 0) {
            // most recent message
            BMessage ms = messages.get(0);
            // The newest message is at index 0. When it is a special type and an older one exists,
            // the preview shows the second message instead.
            if (chatManager.isSpecialMessageType(ms) && messages.size() > 1) {
                ms = messages.get(1);
            }

            if (!StringUtils.isEmpty(ms.getEntityID())) {
                item.setLastMessageId(ms.getEntityID());
            }
            // See the matching line in UpdateMsgTask: seconds are stored in the Date so chat rows
            // sort against each other.
            item.setTimeStamp(new Date(ms.getDate().getTime() / 1000));

            // Type 2 messages are shown as the photo label instead of their text.
            if (ms.getType() != 2) {
                messageStr = ms.getText();
            } else {
                messageStr = activity.getString(R.string.chat_photo);
            }

        } else {
            messageStr = activity.getString(R.string.chat_no_msg);
        }
        item.setContent(messageStr);
        // A room is unread whenever it has any unread messages.
        item.setChatUnread(room.getUnReadMessages().size() > 0);

        item.setChatRoomVisibleStatus(room.getUserHide());
        return item;
    }

    private void fetchUserStatus(ArrayList<String> tapatalkUids) {
        new UnreadCountTask(((AccountEntryActivity) activity)).countUnreadMessages(tapatalkUids);
    }

    private void deleteMessages(Object... threadid) {
        DaoManager.getMessageDao().markChatRoomsDeleted(threadid);
    }

    /**
     * Synchronized on the class because this is called from the io thread in loadConversations,
     * from the MarkReadTask thread, and from the main thread. The list is reloaded when forced, or
     * when it is null or empty.
     */
    private List<TapatalkForum> getForums(boolean b) {
        synchronized (InboxFragment.class) {
            if (b || forums == null || forums.size() == 0) {
                forums = new ForumManager().getForumsWithFlag(activity);
            }
            return forums;
        }
    }


    /**
     * Only acts when the last adapter item is a CachedMessage. Failures are caught and printed.
     */
    private void removeLoadingFooter() {
        try {
            if (adapter.getItem(adapter.getItemCount() - 1) instanceof CachedMessage) {
                adapter.addLoadingFooter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels inbox-related notifications and removes their stored rows. It holds the activity
     * weakly and does nothing once the activity is gone.
     */
    private static class ClearNotificationsTask extends PriorityTask {

        private WeakReference<Activity> activityRef;

        ClearNotificationsTask(Activity activity, int priority) {
            super(priority);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            super.run();

            Activity activity = activityRef.get();
            if (activity == null) return;
            // Clear cached notifications
            try {
                NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm == null) return;

                PushNotificationDao pushDao = DaoManager.getPushNotificationDao();
                ArrayList<String> types = new ArrayList<String>();
                types.add("pm");
                types.add("conv");
                types.add("chat_summary");
                types.add("ttchat");
                ArrayList<PushNotification> lists = (ArrayList<PushNotification>) pushDao.queryByTypes(types);
                if (lists != null) {
                    for (int i = 0; i < lists.size(); i++) {
                        PushNotification notify = lists.get(i);
                        // Each stored notification is cancelled under three key combinations.
                        // Cancelling an id that has no notification has no effect.
                        nm.cancel((notify.getForum_chat_id() + notify.getDid() + notify.getType()).hashCode());
                        nm.cancel((notify.getForum_chat_id() + notify.getRoom_type() + notify.getType()).hashCode());
                        nm.cancel((notify.getForum_chat_id() + notify.getDid() + notify.getPid() + notify.getType()).hashCode());
                        pushDao.deleteById(notify.getId());
                    }
                }
                pushDao.deleteChatNotifications();
                // pm, conv and chat pushes share this one notification
                nm.cancel("message_keyid".hashCode());
            } catch (Exception ignored) {

            }

        }
    }

    private void scheduleChatTask() {
        // Clear previous chat notifications
        ClearNotificationsTask task = new ClearNotificationsTask(activity, 2);
        // Runs on the chat executor with priority 2, off the main thread.
        RunnableFuture runnableFuture = ChatExecutor.getInstance().getExecutor().newTaskFor(task, null);
        ChatExecutor.getInstance().execute(runnableFuture);
    }

    /**
     * Stops the refresh indicator when the first page has no messages.
     */
    private void stopRefreshIfEmpty() {
        // Loads the next 20 messages from loadedCount. The spinner stops only when the first page
        // returns nothing, and the empty view appears only if the adapter is also empty.
        int count = messageLoader.loadMessages(loadedCount, 20);
        if (count == 0 && loadedCount == 0) {
            swipeRefreshLayout.setRefreshing(false);
            isRefreshing = false;
            if (adapter.getItemCount() == 0) {
                showEmptyView();
            }
        }
    }

    /**
     * Loads the chat rooms from the server.
     */
    private void fetchChatRooms() {
        RoomListLoader roomLoader = new RoomListLoader(activity);
        roomLoader.loadRooms(
                ServiceUrls.listRoomUrl(activity, null),
                new RoomListLoader.RoomMapCallback() {
                    @Override
                    public void onRoomsLoaded(HashMap<String, CachedMessage> roomMap) {
                        // Either way, unset pending state
                        isSyncing = false;
                        // A null room map (no answer) leaves roomCache and the list unchanged;
                        // an empty one still lists the rooms again, whose names or messages the
                        // loader has stored. isSyncing is still cleared above.
                        if (roomMap != null) {
                            roomCache.putAll(roomMap);
                            loadConversations();
                        }

                        // Listen for the user's last message
                        int userId = UserSession.getInstance().getAuid();
                        // An auid of -1 means no user, so no last-message listener is attached.
                        if (userId != -1) {
                            String path = "https://chat-backend.example/production/users/" +
                                    userId + "/lastMessage";
                            Query query = com.google.firebase.database.FirebaseDatabase.getInstance().getReferenceFromUrl(path).orderByPriority()
                                    .startAt(com.google.firebase.database.ServerValue.TIMESTAMP.get("timestamp"));
                            FirebaseChatManager.getInstance().attachRootListener(query, new LastMessageListener());
                        }
                    }
                });
    }

    // Delete a message from the local cache and reload the list
    public void deleteMessage(String id, String tid, int type) {
        try {
            DaoManager.getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                            MessageDao.Properties.Fid.eq(tid),
                            MessageDao.Properties.Msg_type.eq(type),
                            MessageDao.Properties.Msg_id.eq(id)
                    ).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            loadConversations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        if (!hasSynced) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        boolean isOnline = androidx.core.app.AppHelpers.isNetworkConnected(activity);
        if (isOnline) {
            if (hasSynced && !isRefreshing) {
                getForums(true);
                PreferenceUtil.getPrefs(activity).edit().putLong(PreferenceUtil.LAST_INBOX_REFRESH_TIME, System.currentTimeMillis()).apply();
                isRefreshing = true;
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
                // Resetting to 0 makes the next load start again from the first page of 20.
                loadedCount = 0;
                stopRefreshIfEmpty();
                syncData();
                return;
            }
            if (adapter.getItemCount() == 0) {
                showEmptyView();
            }
        } else if (adapter.getItemCount() == 0) {
            showEmptyView();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void disableSwipeRefresh() {
        // touchPending records that a disable happened, so enableSwipeRefresh sends its synthetic
        // event only once per disable.
        swipeRefreshLayout.setEnabled(false);
        touchPending = true;
    }

    @Override
    public void enableSwipeRefresh() {
        swipeRefreshLayout.setEnabled(true);

        if (touchPending) {
            // Send a touch event to the refresh layout after it was disabled
            touchPending = false;

            // The event is obtained from the pool and must be recycled after use.
            long time = SystemClock.uptimeMillis();
            MotionEvent upEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
            swipeRefreshLayout.onTouchEvent(upEvent);
            upEvent.recycle();
        }
    }

    @Override
    public void onRefreshRequested() {
        // A finishing activity gets no dialog and no mark-read work.
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog == null) loadingDialog = new LoadingDialog(activity, R.string.processing);
            loadingDialog.show();
            // mark all items read in the background
            new Thread(new MarkReadTask(this)).start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
        }
        if (emptyView != null) {
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            emptyView.setPadding(padding, 0, padding, 0);
        }
        if (messageTabLayout != null) {
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            messageTabLayout.setPadding(padding, messageTabLayout.getPaddingTop(), padding, messageTabLayout.getPaddingBottom());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_layout_message, container, false);
        messageTabLayout = rootView.findViewById(R.id.message_tab_layout);
        swipeRefreshLayout = (TimeOutAbleSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.enableTimeOut();
        swipeRefreshLayout.setColorSchemeResources(
                ThemeUtil.getRefreshColorSchemes());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        scrollListener = new LoadMoreScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);

        markReadButton = rootView.findViewById(R.id.mark_read);
        markReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshRequested();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove pending handler messages so the fragment is not leaked
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null)
            activity = (BaseActivity) getActivity();
        if (isVisibleToUser && activity != null) {
            scheduleChatTask();
        }
        tryInitialLoad();
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void cancelLoaders() {
        if (messageLoader != null) {
            messageLoader.cancel();
        }
        if (conversationUpdater != null) {
            conversationUpdater.cancel();
        }
    }

    /**
     * Turns one incoming chat message into a room item on a background thread, then saves and
     * shows it on the main thread. The fragment is held weakly, so a destroyed or detached
     * fragment ends the task.
     */
    static class UpdateMsgTask extends AsyncTask {

        private WeakReference<InboxFragment> fragmentRef;

        UpdateMsgTask(InboxFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            BMessage[] messages = (BMessage[]) params;
            if (fragmentRef == null) return null;
            InboxFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()) return null;
            if (messages == null || messages.length == 0) return null;

            // Only the first message of the array is used. The callers always pass a one-element
            // array.
            BMessage message = messages[0];

            CachedMessage item = null;
            if (message.getThread() != null)
                item = fragment.roomCache.get(message.getThread().getEntityID());
            // A room the last listing found unchanged is not in roomCache: its stored row is updated.
            if (item == null && message.getThread() != null) {
                item = fragment.storedRoomRow(message.getThread().getEntityID());
            }
            StringBuilder previewMshBuilder = new StringBuilder();

            DebugLog.log("firebase", "updateNewMsgUI called!");
            if (item != null) {
                // room already exists
                if (item.getChatRoomVisibleStatus() == 1 && item.isChatRoomDeleted()) {
                    item.setChatRoomDeleted(false);
                }
                item.setSpannedContent((Spanned) null);
                DebugLog.log("firebase", "Inbox has this room: " + message.getEntityID());
                // Check if this message has been added to the item object
                if (!StringUtils.isEmpty(item.getLastMessageId()) && item.getLastMessageId().equals(message.getEntityID())) {
                    DebugLog.log("firebase", "this chat msg already exist!");
                    return null;

                } else {
                    // set last message entity id
                    if (!StringUtils.isEmpty(message.getEntityID())) {
                        item.setLastMessageId(message.getEntityID());
                    }

                    boolean unread = message.getThread().getUnReadMessages().size() > 0;
                    item.setChatUnread(unread);
                    // The Date holds seconds in its millisecond field, the same as
                    // buildChatRoomItem. For example, 1,700,000,000,000 ms is stored as new
                    // Date(1,700,000,000). Both paths must keep this unit so chat rows sort
                    // consistently against each other by TimeStamp.
                    item.setTimeStamp(new Date(message.getDate().getTime() / 1000));
                    item.setChatRoomVisibleStatus(message.getThread().getUserHide());

                    if (item.isChatRoomDeleted() != message.getThread().isDeleted()) {
                        item.setChatRoomDeleted(message.getThread().isDeleted());
                    }

                    if (message.getType() == 2) {
                        if (fragment.activity != null) {
                            previewMshBuilder.append(fragment.activity.getString(R.string.chat_photo));
                        }
                    } else {
                        previewMshBuilder.append(message.getText());
                    }
                    item.setContent(previewMshBuilder.toString());
                }
            } else {
                // New message arrives
                DebugLog.log("firebase", "new msg " + message.getEntityID());
                // return if thread object is null
                if (message.getThread() == null) return null;
                // A new message for a deleted thread hides the room's cached rows instead of
                // creating an item.
                if (message.getThread().isDeleted()) {
                    // delete room from cache table
                    fragment.deleteMessages(message.getThread().getEntityID());
                    return null;
                }

                // build room item
                item = fragment.buildChatRoomItem(message.getThread());
                if (item == null) return null;

                // set last message entity id
                if (!StringUtils.isEmpty(message.getEntityID())) {
                    item.setLastMessageId(message.getEntityID());
                }

                // A room without a name is only shown for private chats; load the sender if unknown
                if (StringUtils.isEmpty(item.getName())) {
                    // Only 1to1 rooms may appear without a name. Other unnamed rooms are dropped,
                    // and the user load below fetches the sender when no name is known yet.
                    if (!"1to1".equals(message.getThread().getType())) {
                        return null;
                    }
                    if (message.getSenderName() == null && message.getSender() != null
                            && StringUtils.isEmpty(message.getSender().getName())) {
                        fragment.chatManager.loadUsers(message.getSender().getEntityID(), null);
                    }
                }
                // Set status for a new message
                item.setChatUnread(true);
            }

            // Own messages and messages of the open room are not unread
            if (message.getSender() != null && !StringUtils.isEmpty(message.getSender().getEntityID())) {
                if (message.getSender().getEntityID().equals(String.valueOf(UserSession.getInstance().getAuid()))) {
                    item.setChatUnread(false);
                }
            }
            // A message in the room the user status currently names is also kept read.
            if (ChatManager.getInstance().getUserStatus() != null && message.getThread() != null &&
                    ChatManager.getInstance().getUserStatus()
                            .equals(message.getThread().getEntityID())) {
                item.setChatUnread(false);
            }

            return item;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The item is saved to the database and put in roomCache under its msg id, which
            // equals the room entity id. Later lookups by thread id then find it, and the list is
            // rebuilt from the database.
            CachedMessage item = (CachedMessage) result;
            if (item != null && fragmentRef != null && fragmentRef.get() != null) {
                // A new room's row that a listing of the rooms stored meanwhile is the fuller one:
                // it is kept instead of a second row.
                synchronized (RoomListLoader.class) {
                    CachedMessage stored = item.getId() == null ? fragmentRef.get().storedRoomRow(item.getMsgId()) : null;
                    if (stored != null) {
                        item = stored;
                    } else {
                        DaoManager.getMessageDao().insertOrReplace(item);
                    }
                }
                InboxFragment fragment = fragmentRef.get();
                fragment.roomCache.put(item.getMsgId(), item);
                fragment.loadConversations();
            }
        }
    }

    /**
     * Posts results from background threads onto the main thread. The fragment is held weakly, and
     * any exception in a message is caught and printed.
     */
    private static class InboxHandler extends Handler {
        WeakReference<InboxFragment> fragmentRef;

        InboxHandler(InboxFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (fragmentRef == null || fragmentRef.get() == null) {
                    return;
                }
                InboxFragment fragment = fragmentRef.get();
                switch (msg.what) {
                    case MSG_LOAD_DATA:
                        List<CachedMessage> listItems = (List<CachedMessage>) msg.obj;
                        fragment.adapter.getItems().clear();
                        fragment.adapter.getItems().addAll(listItems);
                        if (fragment.isLoadingMore) {
                            fragment.removeLoadingFooter();
                        }

                        fragment.adapter.notifyDataSetChanged();

                        if (listItems.size() > 0) {
                            fragment.isEmpty = false;
                            if (fragment.emptyView != null) fragment.emptyView.setVisibility(View.GONE);
                            if (fragment.getActivity() != null) {
                                fragment.getActivity().invalidateOptionsMenu();
                            }

                        } else {
                            fragment.isEmpty = true;
                            fragment.showEmptyView();
                        }
                        break;
                    case MSG_CHECK_MESSAGE_SHOW:

                        // msg.obj must be a boxed Long.
                        long totoalUnReadCount = (long) msg.obj;
                        if (totoalUnReadCount > 0) {
                            fragment.isEmpty = false;
                            if (fragment.emptyView != null) fragment.emptyView.setVisibility(View.GONE);
                            if (fragment.getActivity() != null) {
                                fragment.getActivity().invalidateOptionsMenu();
                            }
                        }

                        long localCount = PreferenceUtil.getPrefs(fragment.activity).getLong(PreferenceUtil.INBOX_UNREAD_COUNT, 0);
                        // update newMarker status on inbox tab
                        ((AccountEntryActivity) fragment.activity).updateInboxBadge(totoalUnReadCount);

                        // do not record unread count if swipeRefreshLayout is loading
                        if (!fragment.isRefreshing && !fragment.isLoadingMore) {
                            PreferenceUtil.getPrefs(fragment.activity).edit().putLong(PreferenceUtil.INBOX_UNREAD_COUNT, totoalUnReadCount).apply();
                            if (localCount != totoalUnReadCount) {
                                String url = ServiceUrls.addIntSettingUrl(fragment.activity,
                                        "inbox_badge", Long.valueOf(totoalUnReadCount).intValue());
                                ForumOpener.fetchRemote((Context) fragment.activity, url, null);
                            }
                        }
                        break;
                    case MSG_DISMISS_LOADING:
                        // Reloads the list before dismissing the dialog that onRefreshRequested
                        // showed.
                        fragment.loadConversations();
                        fragment.loadingDialog.dismiss();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Continues the sync after a chat login. A null fragment leaves fragmentRef null, so both
     * callbacks do nothing.
     */
    private static class SyncCallback implements ChatManager.LoginListener {

        private WeakReference<InboxFragment> fragmentRef;

        SyncCallback(InboxFragment fragment) {
            if (fragment == null) {
                return;
            }
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLoginSuccess() {
            if (fragmentRef == null) {
                return;
            }
            InboxFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.fetchChatRooms();
        }

        @Override
        public void onLoginFailure() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            // Clears isSyncing so a later syncData can try the login again.
            fragmentRef.get().isSyncing = false;
        }
    }

    /**
     * Enables pull-to-refresh at the top of the list and starts load-more near the end.
     */
    private static class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        WeakReference<InboxFragment> fragmentRef;

        LoadMoreScrollListener(InboxFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (fragmentRef.get() == null) {
                return;
            }
            InboxFragment fragment = fragmentRef.get();

            // The refresh layout is only enabled when the list is at the top
            int scollY = 0;

            LinearLayoutManager layoutManager = fragment.layoutManager;
            View v = layoutManager.getChildAt(0);
            if (v != null) {
                int firstPos = fragment.layoutManager.findFirstVisibleItemPosition();
                int top = -v.getTop();
                scollY = top + v.getHeight() * firstPos + androidx.core.app.AppHelpers.dpToPx(fragment.activity, 46.0f);
            }

            if (scollY == 0 && !fragment.isLoadingMore) {
                fragment.swipeRefreshLayout.setEnabled(true);
            }

            // Load-more runs only when scrolling down, after the first sync, outside a refresh,
            // with at least 20 items, and once the last item is visible.
            if (dy <= 0) return;
            if (!fragment.hasSynced || fragment.isRefreshing) return;

            if (fragment.adapter == null || fragment.adapter.getItemCount() < 20) return;
            int lastVisibleItem = fragment.layoutManager.findLastVisibleItemPosition();
            if (!fragment.isLoadingMore && lastVisibleItem == fragment.adapter.getItemCount() - 1) {
                // isLoadingMore blocks repeat triggers until a finished home-tab load clears it.
                // Pull-to-refresh stays disabled until then.
                fragment.isLoadingMore = true;
                fragment.swipeRefreshLayout.setEnabled(false);

                fragment.removeLoadingFooter();
                fragment.stopRefreshIfEmpty();
            }
        }

    }

    /**
     * Runs on a plain thread. It marks every unread conversation, PM and chat room read locally
     * and on the server, then asks the handler to reload the list and dismiss the dialog.
     */
    private static class MarkReadTask implements Runnable {

        WeakReference<InboxFragment> fragmentRef;

        MarkReadTask(InboxFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            if (fragmentRef == null || fragmentRef.get() == null) return;

            InboxFragment fragment = fragmentRef.get();

            List<String> tapatalkuids = new ArrayList<>();
            int i = 0;

            // Collect the user ids of the forums
            for (TapatalkForum temp : fragment.getForums(false)) {
                tapatalkuids.add(temp.getUserId());
                i++;
                if (i > 955)
                    break;
            }

            // All unread conversations, private messages and chat rooms
            QueryBuilder<CachedMessage> queryBuilder = DaoManager.getMessageDao().queryBuilder();
            List<CachedMessage> messageList = queryBuilder.whereOr(
                    queryBuilder.and(
                            MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                            MessageDao.Properties.Fuid.in(tapatalkuids),
                            MessageDao.Properties.Msg_type.in(ITEM_TYPE_CONVERSATION, ITEM_TYPE_PM),
                            queryBuilder.or(MessageDao.Properties.Conv_new_post.eq(true), MessageDao.Properties.Pm_state.eq(1))),
                    queryBuilder.and(
                            MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                            MessageDao.Properties.Msg_type.eq(ITEM_TYPE_CHATROOM),
                            MessageDao.Properties.Is_chat_room_deleted.notEq(true),
                            MessageDao.Properties.Is_chat_unread.eq(true),
                            MessageDao.Properties.Content.notEq(""))
            ).orderDesc(MessageDao.Properties.TimeStamp).list();

            new GetRequest(fragment.activity).request(BaseUrls.buildUrlWithDefaults(
                    fragment.activity,
                    "https://api.forumapp.example/api/firebase/mark_room_read?" +
                            "au_id=" + UserSession.getInstance().getAuid()
                            + "&"
                            + "token=" + UserSession.getInstance().getToken()
                            + "&"
                            + "all=1"), null);

            // Mark all items read
            for (CachedMessage message : messageList) {
                switch (message.getMsgType()) {
                    case ITEM_TYPE_CHATROOM:
                        message.setChatUnread(false);
                        break;

                    case ITEM_TYPE_CONVERSATION:
                        message.setConvNewPost(false);
                        break;

                    case ITEM_TYPE_PM:
                        message.setPmState(0);
                        break;
                }
                fragment.conversationUpdater.loadForumRedirect(message);
            }

            // All changes are saved in one transaction before the main thread is told to reload.
            DaoManager.getMessageDao().insertOrReplaceInTx(messageList);
            fragment.handler.sendEmptyMessage(MSG_DISMISS_LOADING);
        }
    }

    /**
     * Chooses the icon by comparing the entry text with the resource strings. An entry that
     * matches none gets no icon.
     */
    private class MenuAdapter extends ArrayAdapter<String> {

        MenuAdapter(ArrayList<String> entries) {
            super(activity, R.layout.newforummenuitem, entries);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String entryItem = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.newforummenuitem, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.entryitem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(entryItem);

            int draw = 0;
            TextView tv = holder.titleView;
            if (entryItem.equals(activity.getString(R.string.notification_settings_mute))) {
                draw = ThemeUtil.getThemeDrawable(activity, R.drawable.bubble_mute, R.drawable.bubble_mute_dark);
            } else if (entryItem.equals(activity.getString(R.string.unmute))) {
                draw = ThemeUtil.getThemeDrawable(activity, R.drawable.bubble_unmute, R.drawable.bubble_unmute_dark);
            } else if (entryItem.equals(activity.getString(R.string.delete_reason_dialog_title))) {
                draw = ThemeUtil.getThemeDrawable(activity, R.drawable.bubble_delete, R.drawable.bubble_delete_dark);
            } else if (entryItem.equals(activity.getString(R.string.delete_and_leave))) {
                draw = ThemeUtil.getThemeDrawable(activity, R.drawable.bubble_leave, R.drawable.bubble_leave_dark);
            } else if (entryItem.equals(activity.getString(R.string.hide))) {
                draw = ThemeUtil.getThemeDrawable(activity, R.drawable.ic_menu_public, R.drawable.ic_menu_public_dark);
            }
            tv.setCompoundDrawablesWithIntrinsicBounds(draw, 0, 0, 0);

            return convertView;
        }

        private class ViewHolder {
            TextView titleView;
        }
    }

    /**
     * Counts the unread conversations, private messages (of the given forum accounts) and chat
     * rooms and hands the total to the handler, which shows it on the inbox tab.
     */
    private class UnreadCountTask implements Runnable {

        private List<TapatalkForum> forumList;

        UnreadCountTask(List<TapatalkForum> forumList) {
            this.forumList = forumList;
        }

        UnreadCountTask(AccountEntryActivity accountEntryActivity) {
        }

        @Override
        public void run() {
            ArrayList<String> tapatalkuids = new ArrayList<>();
            for (TapatalkForum forum : forumList) {
                tapatalkuids.add(forum.getUserId());
            }
            countUnreadMessages(tapatalkuids);
        }

        void countUnreadMessages(ArrayList<String> tapatalkuids) {
            QueryBuilder<CachedMessage> queryBuilder = DaoManager.getMessageDao().queryBuilder();
            long count = queryBuilder.whereOr(
                    queryBuilder.and(
                            MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                            MessageDao.Properties.Fuid.in(tapatalkuids),
                            MessageDao.Properties.Msg_type.in(ITEM_TYPE_CONVERSATION, ITEM_TYPE_PM),
                            queryBuilder.or(MessageDao.Properties.Conv_new_post.eq(true), MessageDao.Properties.Pm_state.eq(1))),
                    queryBuilder.and(
                            MessageDao.Properties.Tid.eq(UserSession.getInstance().getAuid()),
                            MessageDao.Properties.Msg_type.eq(ITEM_TYPE_CHATROOM),
                            MessageDao.Properties.Is_chat_room_deleted.notEq(true),
                            MessageDao.Properties.Is_chat_unread.eq(true))
            ).count();
            handler.obtainMessage(MSG_CHECK_MESSAGE_SHOW, count).sendToTarget();
        }
    }
}
