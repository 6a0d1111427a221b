/*
 * Shows one chat room's messages, composer and room menu, and handles sending text and images to
 * it. onCreateView binds the views, and onActivityCreated reads the arguments or saved state and
 * settles the room and forum id. It then checks Google Play services and logs in to chat, which
 * leads to initRoom. initRoom either fetches room info first (onRoomInfoLoaded) or goes straight
 * to subscribeRoomUpdates and setupChatRoom; setupChatRoom loads cached messages and then syncs
 * the latest ones from the server. Sending inserts a local BMessage and later marks it delivered
 * or cancelled, and onResume registers a listener that appends incoming messages. The thread,
 * adapter, messageItems, userCache, userStatus and roomOption fields are shared by all of these
 * steps.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import chat.sdk.core.error.DeferredFailure;
import base.chat.core.util.ChatIds;
import app.base.ForumToolbarActivity;

import com.ralberia.chatsdk.dao.BLinkData;
import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.network.events.Event;
import com.ralberia.chatsdk.network.events.TypedEvent;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.syledor.tapatalkpro.api.ChatMessageRepository;
import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.account.NotificationRepository;
import com.syledor.tapatalkpro.activity.directory.ics.BaseDirectoryFragment;
import com.syledor.tapatalkpro.activity.forum.newtopic.UploadFileInfo;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumInitiateData;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UsageStats;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.chat.api.AddRoomRequest;
import com.syledor.tapatalkpro.chat.api.GetRequest;
import com.syledor.tapatalkpro.chat.api.RoomListLoader;
import com.syledor.tapatalkpro.chat.api.RoomUserLoader;
import com.syledor.tapatalkpro.chat.api.UserRepository;
import com.syledor.tapatalkpro.chat.plugin.ChatUserStatus;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.chat.task.PriorityTask;
import com.syledor.tapatalkpro.forumdb.ChatRoomThreads;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forum.sso.SsoStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.favforum.ShareData;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ui.ChatEmptyTipLayout;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tapatalkpro.view.TtfTypeEditText;
import com.syledor.tools.AvatarUrlBuilder;
import com.syledor.tools.DebugLog;
import com.syledor.tools.image.imagedownload.ImageDownloadManager;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.tracking.AnalyticsLogger;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Instances are built through the static factories, so every input travels in the argument bundle
 * and survives re-creation. onActivityCreated must run before any chat callback, because those
 * callbacks read the thread and activity fields set there.
 */
public class ChatRoomFragment extends BaseDirectoryFragment {
    /**
     * Set in onActivityCreated by casting getActivity(); every later call assumes the host is a
     * ForumToolbarActivity.
     */
    ForumToolbarActivity activity;
    private androidx.appcompat.app.ActionBar actionBar = null;
    /**
     * Rebuilt on every onResume and registered under the tag "MessageTAG" plus the room entity id.
     * onDestroy removes it by that same tag.
     */
    private Event messageListener;
    private LinearLayout rootLayout;
    /**
     * Supplies the two user names for the forum tip message and the tracking tag for the first
     * 1to1 send; null when the caller passed none.
     */
    private TapaTalkToChatBean tapaChatBean;
    private boolean hideMenuInRoom;
    private View backgroundView;
    /**
     * The forum this room belongs to. It comes from arguments, saved state or a lookup by the id
     * inside a "forum-group-chat-" room id, and is used for analytics, follow actions and the
     * guest reply text.
     */
    TapatalkForum forum;
    /**
     * Starts from the arguments (0 when absent). onActivityCreated replaces it with the forum id
     * parsed from the room id whenever the room id is a forum room id.
     */
    int forumId;
    /**
     * When true, setupChatRoom first asks the server to add the user to the room and only loads
     * messages after that succeeds.
     */
    private boolean shareLink = false;
    /**
     * Hidden as soon as a text or image is sent; dismissing it by hand also stores the current
     * time under a per-room preference key.
     */
    ChatEmptyTipLayout emptyTipLayout;
    public boolean isFromSuperCourtRoom = false;
    /**
     * Set in showMessages once any loaded message in a 1to1 room was sent by the current user. It
     * is never reset, so the leave message is no longer offered after that.
     */
    private boolean userHasSpoken = false;
    /**
     * Guards the "global_pm_send" tracking call so it fires at most once per fragment instance.
     */
    private boolean trackedSend = false;
    private ProgressDialog progressDialog;
    ChatMessageRepository messageLoader;
    /**
     * The list handed to the adapter's constructor and to setMessages. showMessages replaces it
     * with freshly converted items, onPreviousMessagesLoaded prepends older pages to it, and the
     * delete event removes items from it before notifying the adapter.
     */
    List<ChatMessage> messageItems = new ArrayList<>();
    /**
     * The room being shown. It can be replaced after creation by onRoomInfoLoaded, by resetChat,
     * and by the ThreadEvent branch of the message listener when the stored room has a name.
     */
    BThread thread;
    ChatMessageAdapter adapter;
    private ClipboardManager clipboardManager;
    private RecyclerView recyclerView;
    CustomizeLinearLayoutManager layoutManager;
    TtfTypeEditText inputEditText;
    PtrClassicFrameLayout pullToRefresh;
    View loadingView;
    private ImageView sendButton, sendImageButton;
    private LinearLayout noDataLayout;
    private LinearLayout quickReplyLayout;
    private View guestReplyLayout;
    private TextView guestReplyText;
    /**
     * The user's chat status in this room, from the arguments, from a per-forum preference or from
     * InitiateDataCallback. BANNED switches updateInputVisibility to the ban notice, and only
     * MEMBER together with a joined room lifts the URL restriction in sendText.
     */
    private ChatUserStatus userStatus;
    private LinearLayout memberOnlyTips;
    private TextView notLoginText;

    /**
     * Still shown by onActivityCreated for rooms opened from an abnormal forum while the per-forum
     * "has shown" preference flag is false.
     */
    @Deprecated
    View unpublishedTip;
    @Deprecated
    private TextView unpublishedText;

    /**
     * Ensures autoFollowIfNeeded issues at most one follow request per fragment instance.
     */
    private boolean autoFollowDone = false;
    /**
     * Recomputed from the forum favourites in onPrepareOptionsMenu. It starts true, so the like
     * event and the menu item do not try to follow a forum before the menu has been prepared once.
     */
    private boolean isFollowed = true;

    /**
     * Stays -1 until onActivityCreated reads it from the host's forum or from the room.
     * InitiateDataCallback overwrites it, and onEvent and onRoomInfoLoaded compare it with 1.
     */
    private int roomOption = -1;

    private ForumManager forumManager = new ForumManager();

    /**
     * Watches the composer and reacts only when exactly one "@" has just been typed outside a 1to1
     * room.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // (start, start + count) is the text just inserted. Typing a single "@" at position 5
            // gives start=5 and count=1. Pasting "a@" does not match. One-to-one rooms are excluded.
            if ("@".equals(s.subSequence(start, start + count).toString())
                    && !"1to1".equals(thread.getType())) {
                StringUtils.trace();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * Creates a room that only knows its forum id; onActivityCreated later builds the forum room
     * thread from that id.
     */
    public static ChatRoomFragment newInstance(int forumId, boolean hideMenuInRoom) {
        return newInstanceWithArgs(null, null, null, null, null, 
                null, null, null,
                null, forumId, hideMenuInRoom);
    }

    /**
     * Creates a room for a known thread, carrying the status, origin flags, forum, share flag and
     * message-jump values through the argument bundle.
     */
    public static ChatRoomFragment newInstanceForThread(BThread thread, ChatUserStatus userStatus,
                                                        boolean sendFromSuperCourtRoom, boolean fromAbnormalForum,
                                                        TapatalkForum tapatalkForum, boolean sharelink,
                                                        String chatMsgId, long chatMsgTime, TapaTalkToChatBean tapaChatBean) {
        return newInstanceWithArgs(thread, userStatus, sendFromSuperCourtRoom, fromAbnormalForum,
                tapatalkForum, sharelink, chatMsgId, chatMsgTime, tapaChatBean,
                null, null);
    }

    /**
     * A null boxed argument leaves its key out of the bundle entirely, so onActivityCreated falls
     * back to its defaults (false, 0 or null) for that key. For example, newInstance passes only
     * forumId and hideMenuInRoom, so the thread key is absent and thread stays null.
     */
    private static ChatRoomFragment newInstanceWithArgs(BThread thread, ChatUserStatus status,
                               Boolean isFromSuperCourtRoom, Boolean fromAbnormalForum,
                               TapatalkForum forum, Boolean shareLink,
                               String chatMsgId, Long chatMsgTime,
                               TapaTalkToChatBean tapaChatBean,
                               Integer forumId, Boolean hideMenuInRoom) {
        ChatRoomFragment fragment = new ChatRoomFragment();

        // Keys written here must match the ones read back in onActivityCreated; chatMsgId and
        // chatMsgTime are stored but never read back in this class.
        Bundle args = new Bundle();
        if (thread != null)
            args.putSerializable("bthread", thread);

        if (status != null)
            args.putSerializable("user_status", status);

        if (isFromSuperCourtRoom != null)
            args.putBoolean("is_from_super_court_room", isFromSuperCourtRoom);

        if (fromAbnormalForum != null)
            args.putBoolean("from_abnormal_forum", fromAbnormalForum);

        if (forum != null)
            args.putSerializable("tapatalkforum", forum);

        if (shareLink != null)
            args.putBoolean("sharelink", shareLink);

        if (chatMsgId != null)
            args.putString("chatMsgId", chatMsgId);

        if (chatMsgTime != null)
            args.putLong("chatMsgTime", chatMsgTime);

        if (tapaChatBean != null)
            args.putSerializable("tapachatbean", tapaChatBean);

        if (forumId != null)
            args.putInt("forumId", forumId);

        if (hideMenuInRoom != null)
            args.putBoolean("if_hide_menu_in_chatroom", hideMenuInRoom);

        // Arguments are set before the fragment is attached, which is what lets onActivityCreated
        // read them.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing bundle leaves every field at its declared default.
        Bundle args = getArguments();

        if (args != null) {
            thread = (BThread) args.getSerializable("bthread");
            userStatus = (ChatUserStatus) args.getSerializable("user_status");
            isFromSuperCourtRoom = args.getBoolean("is_from_super_court_room", false);
            fromAbnormalForum = args.getBoolean("from_abnormal_forum", false);
            forum = (TapatalkForum) args.getSerializable("tapatalkforum");
            shareLink = args.getBoolean("sharelink", false);
            tapaChatBean = (TapaTalkToChatBean) args.getSerializable("tapachatbean");
            forumId = args.getInt("forumId", 0);
            hideMenuInRoom = args.getBoolean("if_hide_menu_in_chatroom", false);
        }

        // Saved state wins over the arguments only for the thread, fromAbnormalForum and forum,
        // matching the three values onSaveInstanceState writes.
        if (savedInstanceState != null) {
            thread = (BThread) savedInstanceState.getSerializable("bthread");
            fromAbnormalForum = savedInstanceState.getBoolean("from_abnormal_forum", false);

            // The instanceof test also rejects a null value, so a forum taken from the arguments
            // is kept when none was saved.
            if (savedInstanceState.getSerializable("tapatalkforum") instanceof TapatalkForum) {
                forum = (TapatalkForum) savedInstanceState.getSerializable("tapatalkforum");
            }
        }

        // Every later step uses this cast host for resources, preferences, the action bar and Rx
        // lifecycle binding.
        activity = (ForumToolbarActivity) getActivity();
        messageLoader = new ChatMessageRepository();
        StringUtils.prepareActivity(activity);
        actionBar = activity.getSupportActionBar();
        // Inside a SlidingMenuActivity the option comes from the host's forum; any other host
        // reads it from the thread, so the thread must already be present at this point, before
        // the forumId branch further down can create it.
        roomOption = activity instanceof SlidingMenuActivity ?
                activity.getStatus().tapatalkForum.getChatOption() :
                thread.getRoomOption().intValue();

        // The preference key carries the forum id, so the tip is tracked separately for each
        // forum.
        if (fromAbnormalForum && forum != null) {
            if (!PreferenceUtil.getPrefs(activity).getBoolean("has_shown_unpublished_tip_in_chatroom" + forum.getId(), false)) {
                // if not shown, show
                unpublishedTip.setVisibility(View.VISIBLE);
                String forumName = forum.getName();
                unpublishedText.setText(activity.getResources().getString(R.string.unpublished_forum_chat_tip, forumName));
                unpublishedTip.setOnClickListener(new UnpublishedTipClickListener(this));
            }
        }

        // The composer is prepared and its listeners attached before any chat connection exists,
        // so taps can arrive while the room is still loading.
        inputEditText.initInput();
        inputEditText.addTextChangedListener(textWatcher);
        sendImageButton.setOnClickListener(new ChatRoomRefreshListener(this));
        sendButton.setOnClickListener(new ChatRoomActionListener(this));

        // A thread from the arguments decides the forum id when its entity id is a forum room id.
        // Without a thread, a non-zero forumId is turned into the forum room id and the matching
        // thread is fetched or created locally.
        if (thread != null) {
            if (AppHelpers.isForumRoomId(thread.getEntityID())) {
                forumId = AppHelpers.getForumIdOfRoom(thread.getEntityID());
            }
        } else if (forumId != 0) {
            thread = DaoCore.fetchOrCreateEntity(BThread.class, AppHelpers.getForumRoomId(String.valueOf(forumId)));
        }
        // For forum rooms the user status is first read from the preference cache under
        // "chat_chat_user_status_prefix" plus the forum id. initiateForum then refreshes it
        // asynchronously through InitiateDataCallback, which saves the new value and updates the
        // view when it differs.
        if (thread !=null && AppHelpers.isForumRoomId(thread.getEntityID())) {
            if (forumId == 0) {
                forumId = AppHelpers.getForumIdOfRoom(thread.getEntityID());
            }
            Context context = activity;
            String chat_user_status = PreferenceUtil.getPrefs(context).getString("chat_chat_user_status_prefix" + forumId, null);
            userStatus = chat_user_status != null ? ChatUserStatus.getValueOf(chat_user_status) : null;
            NotificationRepository repository = new NotificationRepository(activity, new InitiateDataCallback(this));
            repository.initiateForum(String.valueOf(forumId));
        }

        // This runs for every room type and reads the thread's entity id unconditionally; the
        // reply is handled by RoomTaskCallback.
        String roomUrl = ServiceUrls.listRoomUsersUrl(activity, thread.getEntityID(),
                -1, -1, true);
        RoomUserLoader loader = new RoomUserLoader(activity);
        loader.requestRoom(roomUrl, new RoomTaskCallback(this));

        // Starts the connection chain that leads to initRoom once chat is logged in.
        checkGooglePlayServices();

        // For room ids such as "forum-group-chat-57", replaceAll with "$1" keeps the suffix "57",
        // and that id is used to look up the forum when none was passed in.
        if (thread != null && thread.getEntityID() != null && thread.getEntityID().matches("forum-group-chat-(.*)")) {
            if (forum == null) {
                String forumId = thread.getEntityID();
                forumId = forumId.replaceAll("forum-group-chat-(.*)", "$1");
                if (forumId == null) {
                    forumId = "";
                }
                forum = forumManager.getForumById(activity, forumId);
            }
            if (forum != null) {
                String ga = forum.getGa();
                StringUtils.trace();

                AnalyticsLogger.logForumAnalytics(forum, "chatroom");
            }
        }

        // loadForumStatus runs on an io thread and delivers on the main thread.
        // compose(bindToLifecycle) ties the subscription to the host activity, so it ends when the
        // activity's lifecycle does.
        if (AppHelpers.isForumRoomId(thread.getEntityID())) {
            TapatalkForum tapatalkForum = ForumRepository.loadForum(AppHelpers.getForumIdOfRoom(thread.getEntityID()));
            if (tapatalkForum != null) {
                ForumStatusManager.getInstance()
                        .loadForumStatus(activity, tapatalkForum)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(activity.bindToLifecycle())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                ForumStatus forumStatus = (ForumStatus) o;
                            }
                        });
            }
        }
    }

    /**
     * Set to true only in the success listener of checkGooglePlayServices.
     */
    private boolean googleServicesReady;

    /**
     * makeGooglePlayServicesAvailable returns a Task with three outcomes. On success, an existing
     * logged-in and connected chat goes straight to initRoom, and otherwise initChat logs in and
     * LoginCallback calls initRoom. On failure or cancellation only initChatSdk runs, with no
     * callback, so initRoom is not reached from this path.
     */
    public void checkGooglePlayServices() {
        DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom begin to check google play services");
        GoogleApiAvailability.getInstance()
                .makeGooglePlayServicesAvailable(activity)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void connectionResult) {
                        googleServicesReady = true;
                        // Both conditions must hold; being logged in while the Firebase link is
                        // down still triggers a fresh initChat.
                        if (ChatManager.getInstance().isLoggedIn() && ChatManager.getInstance().isFirebaseConnected()) {
                            initRoom();
                        } else {
                            DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom begin to login firebase");
                            ChatManager.getInstance().initChat(activity, true, new LoginCallback(ChatRoomFragment.this));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The failure path still prepares the chat SDK so that other screens can
                        // use it.
                        DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom Google Services Connection failed with exception:" + e);
                        ChatManager.getInstance().initChatSdk(activity, true);
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom Cancel Google Services Connection");
                        ChatManager.getInstance().initChatSdk(activity, true);
                    }
                });
    }

    /**
     * Created in subscribeRoomUpdates; onDestroy passes the same instance to removeDeletedMessage.
     */
    private ThreadValueListener threadListener;
    /**
     * Timestamps read from the cache in loadMessages, newest first. onDestroy may prepend the last
     * shown message time and writes the list back under a per-room cache key.
     */
    ArrayList<Long> timeRecords = new ArrayList<>();

    // Runs once the chat backend is connected: 1to1 rooms without a type fetch their room info first.
    void initRoom() {
        // Records which room is open; onOptionsItemSelected and onBackKey clear it to null on
        // leaving.
        if (thread != null) {
            ChatManager.setCurrentRoomId(thread.getEntityID());
        }
        // An empty type means the room's details were never stored. The fetch's done and fail
        // callbacks take over from here and are expected to reach subscribeRoomUpdates and
        // setupChatRoom through onRoomInfoLoaded.
        if (thread != null && StringUtils.isEmpty(thread.getType())) {
            DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom get single room info");
            fetchRoomInfo().then(new ChatRoomInfoDoneCallback(this), new RoomInfoFailCallback(this));
        } else {
            // Deleted-message tracking is registered before messages are loaded.
            subscribeRoomUpdates();
            setupChatRoom();
        }
    }

    /**
     * Logs the user into the forum behind this room so they can reply, along three paths. If the
     * forum status is already cached, login runs at once. If the forum is stored locally, its
     * status is loaded first and login follows. Otherwise the forum is fetched by id behind a
     * progress dialog, and its status is loaded from the first result before login. Each login
     * call reads the status back from ForumStatusManager by forumId rather than using the onNext
     * value.
     */
    private void ensureForumSession() {
        TapatalkTracker.getInstance().trackForumChatLogin();

        if (ForumStatusManager.getInstance().getForumStatus(forumId) == null) {
            TapatalkForum tapatalkForum = ForumRepository.loadForum(forumId);
            if (tapatalkForum == null) {
                // The dialog is created lazily and reused on repeated taps of the guest bar; it
                // can be cancelled, which does not stop the pending request.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                }

                if (progressDialog != null) {
                    progressDialog.show();
                }
                // loadForums takes the id as a string; only the first forum of the result is used.
                ForumLoader forumLoader = new ForumLoader(activity);
                forumLoader.loadForums(String.valueOf(forumId), new ForumLoader.ForumListCallback() {

                    @Override
                    public void onForumsLoaded(ArrayList<TapatalkForum> arrayList) {
                        if (progressDialog != null && !isDetached()) {
                            progressDialog.dismiss();
                        }
                        // An empty or null result ends the flow without a login, after the dialog
                        // has already been dismissed.
                        if (!StringUtils.isEmpty((Collection<?>) arrayList)) {
                            ForumStatusManager.getInstance()
                                    .loadForumStatus(activity, arrayList.get(0))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(activity.bindToLifecycle())
                                    .subscribe(new Subscriber<Object>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            ForumStatus forumStatus = (ForumStatus) o;
                                            // Login reads the status by forumId after
                                            // loadForumStatus has run, so it relies on that load
                                            // having stored it.
                                            ForumLoginHelper SSOHelper = new ForumLoginHelper(activity);
                                            SSOHelper.login(ForumStatusManager.getInstance().getForumStatus(forumId),
                                                    null);
                                        }
                                    });
                        }
                    }
                });
            } else {
                // Same status-then-login sequence as above, without the dialog, because the forum
                // was already stored locally.
                ForumStatusManager.getInstance()
                        .loadForumStatus(activity, tapatalkForum)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(activity.bindToLifecycle())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                ForumStatus forumStatus = (ForumStatus) o;
                                ForumLoginHelper SSOHelper = new ForumLoginHelper(activity);
                                SSOHelper.login(ForumStatusManager.getInstance().getForumStatus(forumId),
                                        null);
                            }
                        });
            }
        } else {
            // The status is already cached, so login starts immediately with no network step
            // first.
            ForumLoginHelper SSOHelper = new ForumLoginHelper(activity);
            SSOHelper.login(ForumStatusManager.getInstance().getForumStatus(forumId),
                    null);
        }
    }

    /**
     * Chooses between the members-only cover, the guest reply bar, the ban notice and the normal
     * composer. Forum rooms check whether the user has a forum account, and every room then checks
     * for a ban unless the members-only cover is showing. It runs again from InitiateDataCallback
     * and from the forum logout event.
     */
    private void updateInputVisibility() {
        if (thread != null && AppHelpers.isForumRoomId(thread.getEntityID())) {
            TapatalkForum tapatalkForum = ForumRepository.loadForum(forumId);
            // A missing forum or a non-numeric user id throws inside the try and leaves 0. So "0",
            // "abc" or no stored forum all count as a guest, while "57" counts as a member.
            int userId = 0;
            try {
                userId = Integer.parseInt(tapatalkForum.getUserId());
            } catch (Exception ignored) { }

            // A guest always sees the guest reply bar; only the list visibility depends on the
            // room option.
            if (userId <= 0) {
                // Current user is a guest
                if (thread.getRoomOption() == 1) {
                    // Members only: hide the message list
                    memberOnlyTips.setVisibility(View.VISIBLE);
                    if (ThemeSettings.isLightTheme(activity)) {
                        memberOnlyTips.setBackgroundResource(R.color.background_gray_l);
                    } else {
                        memberOnlyTips.setBackgroundResource(R.color.dark_bg_color);
                    }
                    // An empty listener makes the cover clickable, so taps on it are consumed and
                    // do not reach the hidden list underneath.
                    memberOnlyTips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { }
                    });

                    notLoginText.setText(activity.getString(R.string.memberonly_chat));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    memberOnlyTips.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Shown for guests in both members-only and open rooms.
                guestReplyLayout.setVisibility(View.VISIBLE);
            } else {
                memberOnlyTips.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                guestReplyLayout.setVisibility(View.GONE);
            }
        } else {
            memberOnlyTips.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            guestReplyLayout.setVisibility(View.GONE);
        }

        // Tapping the guest bar starts ensureForumSession. Forums flagged by isTtgStage2 replace
        // the bar's text with the join prompt.
        if (guestReplyLayout.getVisibility() == View.VISIBLE) {
            if (forum != null && forum.isTtgStage2()) {
                guestReplyText.setText(R.string.join_to_reply);
            }
            guestReplyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ensureForumSession();
                }
            });
        }

        // The ban check is skipped when the members-only cover is showing.
        if (memberOnlyTips.getVisibility() != View.VISIBLE) {
            boolean shouldShowBan = false;

            // A ban can come from the forum's SSO status, checked only when the room id is a forum
            // room and the AppHelpers.isInForum check passes, or from a BANNED chat status.
            if (AppHelpers.isForumRoomId(thread.getEntityID()) && AppHelpers.isInForum(activity, thread.getEntityID())) {
                // This chatroom has forum id
                TapatalkForum tp = ForumRepository.loadForum(AppHelpers.getForumIdOfRoom(
                        thread.getEntityID()));

                if (tp != null) {
                    try {
                        shouldShowBan = tp.getSsoStatus().value() == SsoStatus.ErrorStatus.FORUM_ACCOUNT_BANNED.value();
                    } catch (Exception ignored) {}
                }
            }

            // Either ban source alone is enough to replace the whole room with the no-data layout.
            if (!shouldShowBan && !ChatUserStatus.BANNED.equals(userStatus)) {
                // Display as normal
                return;
            }
            // Display ban warning, hide footer
            noDataLayout.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.GONE);
            quickReplyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Read from arguments or saved state; it decides the unpublished tip, the follow icon and the
     * like-event follow.
     */
    private boolean fromAbnormalForum;

    /**
     * Cleans up in this order: helper messages created locally for display, the read-position
     * cache, the deleted-message listener, the last-message time, and the message listener
     * registered in onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The tip, pending and leave messages were written to the local store only for display, so
        // they are deleted when the room closes.
        if (forumTipMessage != null || pendingMessage != null || leaveMessage != null) {
            DaoCore.deleteEntity(pendingMessage);
            DaoCore.deleteEntity(forumTipMessage);
            DaoCore.deleteEntity(leaveMessage);
        }

        // Worked example: records [1000, 900] with a last message at 1200 become [1200, 1000,
        // 900]. A last message at 1000 or earlier leaves them unchanged, and the list is written
        // back in both cases. This needs at least one record and one shown message.
        if (!StringUtils.isEmpty((Collection<?>)timeRecords) &&
                adapter != null &&
                adapter.getItemCount() > 0) {
            long thisTime = adapter.getMessage(adapter.getItemCount() - 1).getTimestamp();
            if (thisTime > timeRecords.get(0)) {
                timeRecords.add(0, thisTime);
            }
            CacheManager2.getInstance(activity).write(
                    "chat_continious_message_timemills_record_" + thread.getEntityID(),
                    timeRecords,
                    -1);
        }

        // Stops the listener from subscribeRoomUpdates; the same instance must be passed that was
        // added.
        DeletedMessageManager.getInstance(activity).removeDeletedMessage(thread, threadListener);

        try {
            // The last message time is stored only for hosts that are ChatRoomChatActivity or a
            // SlidingMenuActivity with pageType 1091, and any exception here is swallowed.
            if (getActivity() instanceof ChatRoomChatActivity
                    || (getActivity() instanceof SlidingMenuActivity && ((SlidingMenuActivity) getActivity()).pageType == 1091)) {
                if (adapter != null && adapter.getItemCount() > 0) {
                    ChatMessage lastChatMessage = adapter.getMessage(adapter.getItemCount() - 1);
                    PreferenceUtil.saveLastMessageTime(activity, thread.getEntityID(),
                            lastChatMessage.getTimestamp());
                }
            }
        } catch (Exception ignored) {
        }
        try {
            // Removes the listener registered under this tag in onResume; failures, such as a chat
            // core that is not available, are ignored.
            ChatManager.getInstance().getChatCore().getEventManager().removeEvent("MessageTAG" + thread.getEntityID());
        } catch (Exception e) {
        }
    }

    /**
     * Matches by local database id, not by entity id, and scans from the end because a just-sent
     * message sits near the bottom. The first match gets the adult-score value, state 0, delivered
     * 0 and the current time as its timestamp; the message is saved and only that row is redrawn.
     */
    void markReceivedMessage(BMessage message) {
        if (adapter == null || adapter.getMessages().size() <= 0)
            return;

        // An empty list or a missing adapter returns early, so a confirmation that arrives before
        // messages are shown is dropped.
        for (int i = adapter.getMessages().size() - 1; i >= 0; i--) {
            ChatMessage item = adapter.getMessages().get(i);
            if (item.getId() == message.getId().longValue()) {
                item.setImageAdultScore(message.getImageAdultScore());
                // The item's timestamp becomes the local confirmation time, not the time the
                // message was created.
                item.setState(0);
                item.setTimestamp(System.currentTimeMillis());
                message.setDelivered(0);
                DaoCore.updateEntity(message);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Same reverse scan as markReceivedMessage; the match gets state 2 and delivered 2, and the
     * failure details are not used.
     */
    void markCancelledMessage(BMessage message, DeferredFailure failure) {
        if (adapter == null || adapter.getMessages().size() <= 0)
            return;

        for (int i = adapter.getMessages().size() - 1; i >= 0; i--) {
            ChatMessage item = adapter.getMessages().get(i);
            if (item.getId() == message.getId().longValue()) {
                item.setState(2);
                message.setDelivered(2);
                DaoCore.updateEntity(message);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Input that is empty after trimming is ignored here without any message to the user.
     * Otherwise usage is recorded, the rate-us counter is bumped once, and the text is sent.
     */
    void onSendClicked() {
        if (inputEditText.getText() != null && inputEditText.getText().toString().trim().length() > 0) {
            UsageStats.record(activity);
            StringUtils.trace();
            // Sending the first chat message adds to the rate-us usage count, capped below 30
            SharedPreferences preferences = PreferenceUtil.getPrefs(activity);
            // The flag is cleared on the first send whatever the count is, so this block runs at
            // most once for these preferences. Worked example: a count of 1 becomes 11, 15 becomes
            // 25, 25 becomes 35 and is written as 29, and a count of 30 or more is not touched.
            if (preferences.getBoolean("rateus_needadd_usetapatalkcount_forsendchat", true)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("rateus_needadd_usetapatalkcount_forsendchat", false);
                int count = preferences.getInt("rateus_usetapatalkcount", 1);
                if (count < 30) {
                    count += 10;
                    editor.putInt("rateus_usetapatalkcount", count >= 30 ? 29 : count);
                }
                editor.commit();
            }
            sendCurrentText();
            // After a send in a group room whose forum the user has not joined, the forum list is
            // refreshed.
            if ("group".equals(thread.getType()) && !StringUtils.isForumJoined(getActivity(), forumId)) {
                ForumUtils.refreshForumList();
            }
        }
    }

    /**
     * Turns each ImageSpan in the composer back into bracket text before sending. A span whose
     * source is "smile.png" becomes "[smile]", taken from the part of the source before the first
     * dot.
     */
    public void sendCurrentText() {
        EditText editText = inputEditText;
        ImageSpan[] spans = editText.getText().getSpans(0, editText.getText().length(), ImageSpan.class);
        // Each span's start and end are read again inside the loop, so replacing an earlier span
        // with longer text does not shift the positions used for later spans.
        for (int i = 0; i < spans.length; ++i) {
            int start = editText.getText().getSpanStart(spans[i]);
            int end = editText.getText().getSpanEnd(spans[i]);
            String src = spans[i].getSource();
            String imageSrc = "[" + src.substring(0, src.indexOf(".")) + "]";
            editText.getText().replace(start, end, imageSrc);
        }
        // The text is read only after all spans have been replaced, and sendText clears the
        // composer afterwards.
        sendText(inputEditText.getText().toString(), true);
    }

    /**
     * Only request code 2 is handled. A denied first result shows the explanation dialog; a grant,
     * or an empty result array, retries checkPermissionAndAttach.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // An empty grantResults array does not count as a denial and falls through to the
                // retry.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionDialog permissionDialog = new PermissionDialog(activity, 2);
                    permissionDialog.show();
                } else {
                    checkPermissionAndAttach();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the horizontal margin dimension, which can differ per configuration, and applies it
     * as padding to the list and as side margins to the background view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            int horizontalPadding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(
                    horizontalPadding,
                    0,
                    horizontalPadding,
                    0
            );
        }
        // New layout params start with zero top and bottom margins, so only the side margins are
        // carried over.
        if (backgroundView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int horizontalPadding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            params.setMargins(horizontalPadding, params.topMargin, horizontalPadding, params.bottomMargin);
            backgroundView.setLayoutParams(params);
        }
    }

    /**
     * Shows the first page of messages and adds up to one helper message. An empty 1to1 room with
     * no stored messages gets the forum tip when the bean's two names differ and the public flag
     * is set. A non-empty 1to1 room where the user has not spoken gets the leave message at the
     * top. The list is then converted, shown and scrolled to the bottom, and unknown senders are
     * fetched for rooms that are not forum rooms.
     */
    void showMessages(List<BMessage> messages) {
        // The helper messages are added to the caller's list, so they are part of the data
        // converted below.
        if (messages.size() == 0) {
            if (!ChatManager.getInstance().hasMessages(thread) && AppHelpers.isOneToOne(thread)) {
                if (tapaChatBean != null
                        && StringUtils.isNotEmpty(tapaChatBean.getForumUserName())
                        && StringUtils.isNotEmpty(tapaChatBean.getTapaUserName())
                        && !tapaChatBean.getForumUserName().equals(tapaChatBean.getTapaUserName())
                        && tapaChatBean.ispublicEnable()) {
                    forumTipMessage = createForumTipMessage();
                    if (forumTipMessage != null) {
                        messages.add(forumTipMessage);
                    }
                }
            }
        } else {
            // This check only matters for 1to1 rooms; group rooms show their messages unchanged.
            if ("1to1".equals(thread.getType())) {
                String userId = String.valueOf(UserSession.getInstance().getUserId());

                for (BMessage message : messages) {
                    if (message.getSender() != null
                            && message.getSender().getEntityID().equals(userId)) {
                        userHasSpoken = true;
                        break;
                    }
                }

                // Rooms whose creator entity id is "1" never get the leave message.
                if (!userHasSpoken && !"1".equals(thread.getCreatorEntityId())) {
                    String threadId = thread.getEntityID();
                    String selfUserId = String.valueOf(UserSession.getInstance().getUserId());
                    int otherUid = 0;

                    if (StringUtils.isNotEmpty(threadId)) {
                        // The room id holds two user ids, and the other user's id is whichever
                        // group differs from the current user's. For example, groups "12" and "34"
                        // with current user 12 give 34. If both groups differ, the second wins; if
                        // neither does or parsing fails, 0 is used.
                        Matcher m = ChatIds.IDREGEX.matcher(threadId);
                        if (m.matches()) {
                            String uid1 = m.group(1);
                            String uid2 = m.group(2);

                            if (StringUtils.isNotEmpty(uid1) && !selfUserId.equals(uid1)) {
                                try {
                                    otherUid = Integer.valueOf(uid1);
                                } catch (Exception ignored) {}
                            }

                            if (StringUtils.isNotEmpty(uid2) && !selfUserId.equals(uid2)) {
                                try {
                                    otherUid = Integer.valueOf(uid2);
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                    // The leave message goes to index 0, above the loaded messages.
                    if (!FollowDataManager.isFollowingAuid(otherUid)) {
                        leaveMessage = createLeaveMessage();
                        messages.add(0, leaveMessage);
                    }
                }
            }
        }

        // The adapter is attached on the first call only, which is also when the list becomes
        // visible after starting INVISIBLE in onCreateView.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Conversion happens on every call, so helper messages added above become ordinary rows.
        messageItems = adapter.convertMessages(messages);
        adapter.setMessages(messageItems);
        int top = adapter.getItemCount();
        recyclerView.scrollToPosition(top - 1);

        // userCache is keyed by sender entity id; senders that are already cached are not
        // requested again.
        Set<String> unknownUserEntityId = new HashSet<>();
        for (BMessage message : messages) {
            if (message.getSender() != null && userCache.get(message.getSender().getEntityID()) == null) {
                unknownUserEntityId.add(message.getSender().getEntityID());
            }
        }
        // Forum rooms skip the user lookup entirely.
        if (!AppHelpers.isForumRoomId(thread.getEntityID()) && unknownUserEntityId.size() > 0) {
            String[] ids = unknownUserEntityId.toArray(new String[0]);
            UserRepository repository = new UserRepository(activity);
            repository.loadUsers(ids, new UserMapCallback(ChatRoomFragment.this));
        }
    }

    /**
     * Prepends an older page while keeping the reader's place, then requests profiles for any new
     * unknown senders.
     */
    void onPreviousMessagesLoaded(List<BMessage> messages) {
        // The refresh header is closed first, so an empty page still ends the pull gesture.
        pullToRefresh.refreshComplete();
        if (!StringUtils.isEmpty(messages)) {
            List<ChatMessage> items = adapter.convertMessages(messages);
            if (!StringUtils.isEmpty(items)) {
                messageItems.addAll(0, items);
                // After prepending, the old first row moves to index items.size(); 20 new items
                // put it at 20. The next call scrolls to that index with a pixel offset read from
                // the current layout. findViewByPosition returns null when that position is not
                // laid out, and an offset of 0 is used then.
                adapter.notifyDataSetChanged();
                // Keep the previously visible message in place after prepending
                View anchorView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                layoutManager.scrollToPositionWithOffset(items.size(),
                        anchorView != null ? anchorView.getTop() : 0);
            }

            // Same unknown-sender collection as in showMessages, restricted to this page.
            Set<String> unknownUserEntityId = new HashSet<>();
            for (BMessage message : messages) {
                if (message.getSender() != null && userCache.get(message.getSender().getEntityID()) == null) {
                    unknownUserEntityId.add(message.getSender().getEntityID());
                }
            }
            if (!AppHelpers.isForumRoomId(thread.getEntityID()) && unknownUserEntityId.size() > 0) {
                loadUsersInfo(unknownUserEntityId.toArray(new String[0]));
            }
        }
    }

    /**
     * Validates the image, auto-follows in 1to1 rooms, creates the message, adds the forum
     * identity for forum group rooms, and starts the upload. The row is added to the adapter right
     * after send is called, and the listener later marks it received or cancelled by its local id.
     */
    private void sendImage(Uri uri) {
        ImageMessageSender sender = new ImageMessageSender(activity, thread, userStatus);

        // An image that fails validation stops here before any message is created, so nothing is
        // shown.
        if (!sender.validateImage(uri,
                TkUtils.getFilePath(activity, uri))) return;

        if ("1to1".equals(thread.getType()))
            autoFollowIfNeeded();

        final BMessage message = sender.createImageMessage();

        // Only ids starting with "forum-group-chat-" carry a forum id in their suffix.
        if (thread != null && thread.getEntityID() != null && thread.getEntityID().startsWith("forum-group-chat-")) {
            String forumId = thread.getEntityID();
            forumId = forumId.replaceAll("forum-group-chat-(.*)", "$1");

            TapatalkForum tapatalkForum = null;

            // A non-numeric suffix makes Integer.valueOf throw; the forum stays null and the
            // message is sent without a forum uid or name.
            try {
                tapatalkForum = ForumRepository.loadForum(Integer.valueOf(forumId));
            } catch (NumberFormatException ignored) {
            }

            if (tapatalkForum != null) {
                message.setForumUid(tapatalkForum.getUserId());
                message.setForumUserName(tapatalkForum.getDisplayNameOrUsername());
            }
        }

        // The empty-room tip is hidden as soon as a send starts.
        emptyTipLayout.setVisibility(View.GONE);

        // Progress updates are ignored; only success and failure change the row.
        sender.send(message, new ImageMessageSender.ImageSendListener() {
            @Override
            public void onProgress(final BMessage message, final int progress) {
            }

            @Override
            public void onMessage(BMessage message) {
                if (StringUtils.isNotEmpty(message.getImageThumbnail())) /*Preload the thumb image before notify the adapter*/
                    ImageDownloadManager.getInstance().loadImage(
                            new com.nostra13.universalimageloader.core.ImageLoadRequest(message.getImageThumbnail()),
                            (com.nostra13.universalimageloader.core.assist.ImageSize) null,
                            (com.nostra13.universalimageloader.core.AppDisplayOptions) null,
                            (com.nostra13.universalimageloader.core.n.ImageLoadListener) null,
                            (com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener) null);

                markReceivedMessage(message);
            }

            @Override
            public void onFailed(final BMessage message, DeferredFailure deferredFailure) {
                markCancelledMessage(message, deferredFailure);
            }
        });

        // Without an adapter the upload still runs but no row is added locally.
        if (adapter != null) {
            adapter.updateMessage(message);
            layoutManager.scrollToPosition(adapter.getMessages().size() - 1);
        }
    }

    /**
     * Validates and classifies the input, tracks the send, builds and stores a local message,
     * shows it, and hands it to ChatManager with a callback that marks the stored row. The
     * composer is cleared only when clearInputText is true, and analytics for the room's forum
     * follow.
     */
    public void sendText(final String input, boolean clearInputText) {

        StringUtils.trace();

        // Blank or empty input shows a toast and stops before anything is stored.
        if (AppHelpers.isBlank(input) || AppHelpers.isEmpty(input)) {
            Toast.makeText(activity, "Cant send empty message!", Toast.LENGTH_LONG).show();
            return;
        }
        boolean isUrl = false;
        // matches() requires the whole input to be a web address; text that only contains an
        // address among other words does not count. Such input needs checkPostPermission to pass
        // before it can be sent.
        try {
            isUrl = Patterns.WEB_URL.matcher(input).matches();
        } catch (Exception ignored) {
        }
        if (isUrl) {
            if (!ChatManager.checkPostPermission(activity))
                return;
        }

        if ("1to1".equals(thread.getType())) {
            autoFollowIfNeeded();

            if (tapaChatBean != null && tapaChatBean.getTag() != null) {
                int trackValue;
                // The bean's track value picks the tag: 101 gives "Feed", 100 gives "Inbox",
                // anything else an empty tag, and the event is skipped when the value fails the
                // isInvalid check.
                if (!trackedSend) {
                    trackValue = tapaChatBean.getTrackeventValue();
                    String tag = "";
                    if (trackValue == 101) {
                        tag = "Feed";
                    } else if (trackValue == 100) {
                        tag = "Inbox";
                    }

                    if (!StringUtils.isInvalid(trackValue)) {
                        TapatalkTracker.getInstance().trackKeyValue("global_pm_send", "View", tag);
                    }

                    trackedSend = true;
                }
            }

            TapatalkTracker.getInstance().trackKeyValue("Chat_View_Send", "View", "OneToOne");
        } else if ("group".equals(thread.getType()) || "invitegroup".equals(thread.getType())) {
            TapatalkTracker.getInstance().trackKeyValue("Chat_View_Send", "View", "ChatRoom");
        }

        // The stored text is trimmed, while the blank check above used the raw input.
        String text = input.trim();

        final BMessage message = new BMessage();
        message.setText(text);
        // assign a room
        message.setThreadId(thread.getId());
        message.setType(0);
        message.setSender(currentUser());
        message.setDelivered(1);
        message.setDate(new Date());
        message.setIsRead(true);
        message.setThreadEntryId(thread.getEntityID());
        message.setSenderName(UserSession.getInstance().getUsername());
        // push().getKey() creates a unique child key on the device without a network call, so the
        // message has its entity id before it is sent; markMessageFailed and the delete event
        // match rows by that id.
        message.setEntityID(
                FirebasePaths.getMessagesRef(thread.getEntityID(), thread.getType())
                        .push()
                        .getKey());

        if (thread != null && thread.getEntityID() != null && thread.getEntityID().startsWith("forum-group-chat-")) {
            String forumId = thread.getEntityID();
            forumId = forumId.replaceAll("forum-group-chat-(.*)", "$1");

            TapatalkForum tapatalkForum = null;

            try {
                tapatalkForum = ForumRepository.loadForum(Integer.valueOf(forumId));
            } catch (NumberFormatException ignored) {
            }

            if (tapatalkForum != null) {
                message.setForumUid(tapatalkForum.getUserId());
                message.setForumUserName(tapatalkForum.getDisplayNameOrUsername());
            }
        }

        // The message is stored locally first, so the row can be shown at once and updated later
        // by its local id.
        final BMessage savedMessage = DaoCore.createEntity(message);

        ForumUtils.notifyMessage(thread.getEntityID(), message);

        // Without an adapter the message is still stored and sent but not shown.
        if (adapter != null) {
            adapter.updateMessage(savedMessage);
            layoutManager.scrollToPosition(adapter.getMessages().size() - 1);
        }

        // The restriction applies unless both conditions hold: status MEMBER and a joined room. A
        // null status, or MEMBER in a room that is not joined, keeps it on.
        boolean shouldApplyUrlRestriction = userStatus == null ||
                !userStatus.equals(ChatUserStatus.MEMBER) ||
                !ChatManager.getInstance().isThreadInRoom(thread.getEntityID());

        ChatManager.getInstance().sendMessage(
                shouldApplyUrlRestriction,
                thread,
                message,
                new ChatManager.MessageCallback() {
                    @Override
                    public void onError(DeferredFailure failure) {
                        markCancelledMessage(savedMessage, failure);
                    }

                    @Override
                    public void onMessage(BMessage message) {
                        markReceivedMessage(message);
                    }
                });

        // handlePendingSend passes false so that shared text does not wipe whatever the user has
        // typed.
        if (clearInputText && inputEditText != null)
            inputEditText.setText("");

        // Logs forum analytics for rooms whose id resolves to a stored forum.
        if (thread != null && thread.getEntityID() != null) {
            String forumId = null;

            try {
                forumId = thread.getEntityID();
                // For ids without the forum-group-chat- prefix, replaceAll leaves the id
                // unchanged. getForumById then receives the whole room id.
                forumId = forumId.replaceAll("forum-group-chat-(.*)", "$1");
            } catch (Exception e) {
                e.printStackTrace();
                forumId = null;
            }
            if (forumId == null) {
                forumId = "";
            }
            TapatalkForum forum = forumManager.getForumById(activity, forumId);
            if (forum != null) {
                String ga = forum.getGa();
                StringUtils.trace();

                AnalyticsLogger.logForumAnalytics(forum, "chat");
            }
        }

        emptyTipLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up the chat user by the session's numeric id as a string; loadMessages passes this
     * user's local id to the adapter.
     */
    private BUser currentUser() {
        String currentUserId = "" + UserSession.getInstance().getUserId();
        return ChatManager.getInstance().getChatCore().getUser(currentUserId);
    }

    /**
     * Any failure, such as an empty clipboard or a clip with no text, is caught and reported as
     * false.
     */
    private boolean pasteFromClipboard() {
        try {
            ClipData clip = clipboardManager.getPrimaryClip();
            String text = BbcodeSmileyConverter.convert(clip.getItemAt(0).getText().toString());
            int index = inputEditText.getSelectionStart();
            // Pasted text goes in at the selection start and does not replace a selected range.
            inputEditText.getText().insert(index, text);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Consumes the shared ShareData content once: text is sent without clearing the composer, and
     * one or several image URIs are sent one by one. The data is cleared and reset afterwards,
     * including for an unknown share type, so it cannot be sent twice.
     */
    final void handlePendingSend() {
        ShareData inputData = ShareData.getInstance();
        switch (inputData.getShareType()) {
            case "text":
                sendText(inputData.getText(), false);
                break;
            case "img_url":
                sendImage(inputData.getImageFileInfo().getUri());
                break;
            case "img_urls":
                // The emptiness check is on getImageUrls, while the loop walks getImageFileInfos.
                if (!StringUtils.isEmpty((Collection<?>) inputData.getImageUrls())) {
                    for (UploadFileInfo item : inputData.getImageFileInfos()) {
                        sendImage(item.getUri());
                    }
                }
                break;
        }
        // Clearing happens after every branch, including when nothing was sent.
        inputData.clear();
        inputData.reset();
    }

    /**
     * Applies the input visibility and refreshes room state, then either loads messages or joins
     * the room first. It also wires pull-to-refresh paging, themed composer resources and
     * clipboard handling for the composer.
     */
    private void setupChatRoom() {
        updateInputVisibility();
        refreshRoomState();
        // A shared link or a required forum login means joining the room first; messages are
        // loaded only after the add-room request succeeds.
        if (!shareLink && !needsForumLogin) {
            loadMessages();
        } else {
            // A successful add marks the thread as joined and persists it before loading messages.
            AddRoomRequest addRoomRequest = new AddRoomRequest(activity);
            addRoomRequest.addRoom(
                    null,
                    thread.getEntityID(),
                    new AddRoomRequest.AddRoomCallback() {
                        @Override
                        public void onResult(final ApiResponse response) {
                            if (response.isStatusOk()) {
                                DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom add room info successfully");
                                thread.setInRoom(true);
                                DaoCore.updateEntity(thread);
                                loadMessages();
                            } else {
                                DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom add room info failed");
                                ChatRoomJoiner joiner = new ChatRoomJoiner(
                                        activity,
                                        response.getCode(),
                                        thread.getEntityID())
                                        ;
                                joiner.joinChatRoom().then(new DoneCallback<Integer>() {
                                    @Override
                                    public void onDone(Integer integer) {
                                        // A join result of 2416 sets needsForumLogin and loads
                                        // nothing. Any other result closes the activity unless it
                                        // is a SlidingMenuActivity.
                                        if (integer == 2416) {
                                            DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom add room failed with should login forum");
                                            needsForumLogin = true;
                                        } else if(!(activity instanceof SlidingMenuActivity)) {
                                            activity.finish();
                                        }
                                    }
                                }, new FailCallback<Integer>() {
                                    @Override
                                    public void onFail(Integer integer) {
                                        // Only a failure value of 404 shows the server's
                                        // description; other failures are silent.
                                        if (integer == 404) {
                                            DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom add room failed with " + response.getDescription());
                                            Toast.makeText(activity, response.getDescription(), Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                });
                            }
                        }
                    }
            );
        }

        // Pulling the top of the list loads an older page.
        pullToRefresh.setHeaderView(new TapaTalkLoading(activity));
        pullToRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull while a load is running is ignored; isLoadingFlag starts true and
                // loadMessages sets it to true again.
                if (isLoadingFlag) {
                    return;
                }

                ChatMessageAdapter messageAdapter = adapter;

                // The anchor is the first message with an entity id. Locally created helper rows
                // that have none are skipped, and if no row has one the refresh simply closes.
                ChatMessage firstMessage = null;
                for (ChatMessage message : messageAdapter.getMessages()){
                    if (StringUtils.isNotEmpty(message.getEntityId())) {
                        firstMessage = message;
                        break;
                    }
                }

                if (firstMessage == null) {
                    pullToRefresh.refreshComplete();
                    return;
                }

                // The page is requested from the anchor's time minus one, so the anchor itself is
                // not returned: an anchor at 5000 asks for messages up to 4999. When
                // MessagePageFunc and MessageTimeFilter emit nothing, switchIfEmpty falls back to
                // loading 20 messages from the message loader.
                Observable.just(firstMessage.getTimestamp() - 1)
                        .flatMap(new MessagePageFunc(ChatRoomFragment.this))
                        .filter(new MessageTimeFilter(ChatRoomFragment.this))
                        .switchIfEmpty(messageLoader.loadMessages(thread, firstMessage.getTimestamp() - 1, 20))
                        .compose(activity.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MessageLoadSubscriber(ChatRoomFragment.this));
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the first item is fully visible.
                return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
            }
        });

        // The composer background and send icon follow the light or dark theme.
        quickReplyLayout.setBackgroundResource(
                ThemeUtil.pickResource(
                        activity,
                        R.drawable.thread_bottom_background,
                        R.drawable.thread_bottom_background_dark));
        sendButton.setImageResource(
                ThemeUtil.pickResource(
                        activity,
                        R.drawable.menu_send,
                        R.drawable.menu_send_dark));
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Copy and cut first turn image spans inside the selection back into bracket text in the
        // composer itself, then adjust the selection end by the change in text length. For
        // example, text of 10 characters that grows to 15 moves an end of 5 to 10, so the copied
        // range covers the converted text.
        inputEditText.setOnClipBoardEventListener(new TtfTypeEditText.OnClipBoardEventListener() {
            @Override
            public boolean onCopy() {
                EditText editText = inputEditText;
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                int length = editText.getText().length();
                ImageSpan[] spans = editText.getText().getSpans(start, end, ImageSpan.class);
                for (int i = 0; i < spans.length; ++i) {
                    int spanStart = editText.getText().getSpanStart(spans[i]);
                    int spanEnd = editText.getText().getSpanEnd(spans[i]);
                    String src = spans[i].getSource();
                    String imageSrc = "[" + src.substring(0, src.indexOf(".")) + "]";
                    editText.getText().replace(spanStart, spanEnd, imageSrc);
                }
                // The adjustment assumes all growth happened inside the selection, which holds
                // because only spans overlapping start..end are replaced.
                end = editText.length() - length + end;
                ClipData clip = ClipData.newPlainText(null, editText.getText().subSequence(start, end).toString());
                clipboardManager.setPrimaryClip(clip);
                return true;
            }

            @Override
            public boolean onPaste() {
                return pasteFromClipboard();
            }

            // Same conversion and clipboard copy as onCopy, after which the adjusted range is
            // deleted from the composer.
            @Override
            public boolean onCut() {
                EditText editText = inputEditText;
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                int length = editText.getText().length();
                ImageSpan[] spans = editText.getText().getSpans(start, end, ImageSpan.class);
                for (int i = 0; i < spans.length; ++i) {
                    int spanStart = editText.getText().getSpanStart(spans[i]);
                    int spanEnd = editText.getText().getSpanEnd(spans[i]);
                    String src = spans[i].getSource();
                    String imageSrc = "[" + src.substring(0, src.indexOf(".")) + "]";
                    editText.getText().replace(spanStart, spanEnd, imageSrc);
                }
                end = editText.length() - length + end;
                ClipData clip = ClipData.newPlainText(null, editText.getText().subSequence(start, end).toString());
                clipboardManager.setPrimaryClip(clip);
                // The original start is still valid because every replacement happened at or after
                // it.
                editText.getText().replace(start, end, "");
                return true;
            }
        });
    }

    /**
     * Schedules the room's background task and registers a child listener whose added keys remove
     * matching messages from the view.
     */
    private void subscribeRoomUpdates() {
        ChatManager.getInstance().scheduleThreadTask(thread);
        threadListener = new ThreadValueListener(thread.getEntityID(), this);
        DeletedMessageManager.getInstance(activity).addDeletedMessage(thread, threadListener);
    }

    /**
     * Holds the fragment only through a WeakReference, so the registered listener does not keep a
     * closed fragment from being garbage collected.
     */
    private static class ThreadValueListener extends FirebaseChildListener {
        WeakReference<ChatRoomFragment> chatRoomRef;
        ThreadValueListener(String threadId, ChatRoomFragment chatRoom) {
            super(threadId);
            chatRoomRef = new WeakReference<>(chatRoom);
        }

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String value) {
            if (dataSnapshot != null && chatRoomRef != null && chatRoomRef.get() != null) {
                // Each added child's key is treated as a message entity id.
                chatRoomRef.get().markMessageFailed(dataSnapshot.getKey());
            }
        }
    }

    /**
     * Sends the room-list request with no callback.
     */
    private void refreshRoomState() {
        String requestUrl = ServiceUrls.listRoomUrl(activity, thread.getEntityID());
        GetRequest refreshRoom = new GetRequest(activity);
        refreshRoom.request(requestUrl, null);
    }

    /**
     * Rebuilds the chat session from scratch: it clears the shown messages, logs out of the chat
     * core (ignoring errors), signs out of Firebase, resets ChatManager and the local store, then
     * logs in again. It does nothing when no adapter exists yet.
     */
    private void resetChat() {
        if(adapter != null) {
            messageItems.clear();
            adapter.notifyDataSetChanged();

            try {
                if (ChatManager.getInstance().getChatCore() != null ) {
                    ChatManager.getInstance().getChatCore().logout(activity);
                }
            } catch (Exception e) {}
            FirebaseAuth.getInstance().signOut();
            ChatManager.getInstance().reset();
            // After the store reset the old thread entity no longer belongs to it, so it is
            // fetched again by entity id.
            DaoCore.reset(true);

            if (thread != null) {
                // Only the entity id of the old thread is carried over into the new store.
                thread = DaoCore.fetchOrCreateEntity(BThread.class, thread.getEntityID());
            }
            loadingView.setVisibility(View.VISIBLE);
            // The send button stays disabled until LoginCallback.onLoginSuccess enables it again.
            sendButton.setEnabled(false);
            ChatManager.getInstance().initChat(activity, true, new LoginCallback(ChatRoomFragment.this));
        }
    }

    /**
     * Receives the chat login result through a weak reference, so a closed fragment is neither
     * kept alive nor touched.
     */
    static final class LoginCallback implements ChatManager.LoginListener {
        private WeakReference<ChatRoomFragment> fragmentRef;
        LoginCallback(ChatRoomFragment chatRoomFragment) {
            fragmentRef = new WeakReference<>(chatRoomFragment);
        }
        @Override
        public void onLoginSuccess() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                ChatRoomFragment chatRoom = fragmentRef.get();
                DebugLog.log("Chat-Tracking", fragmentRef.get().thread.getEntityID() + "Chatroom login successfully");
                // Calling onResume directly registers a fresh message listener with the newly
                // created chat core before the room is set up.
                fragmentRef.get().onResume();
                chatRoom.initRoom();
                fragmentRef.get().sendButton.setEnabled(true);
                ForumUtils.postEvent(new EventMessage("reconnect_firebase"));
            }
        }

        /**
         * The failure notice stays until dismissed or acted on, and is shown only while the
         * fragment is attached.
         */
        @Override
        public void onLoginFailure() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                DebugLog.log("Chat-Tracking", fragmentRef.get().thread.getEntityID() + "Chatroom login failed");
                ChatRoomFragment chatRoom = fragmentRef.get();
                if (!chatRoom.isDetached() &&
                        chatRoom.getActivity() != null) {
                    // The snackbar's action is handled by InviteClickListener.
                    Snackbar bar = Snackbar.make(
                            chatRoom.rootLayout,
                            chatRoom.getString(R.string.connect_firebase_failed),
                            Snackbar.LENGTH_INDEFINITE);
                    bar.setAction(R.string.uploadvimeo_dialog_retry, new InviteClickListener(chatRoom));
                    View root = bar.getView();
                    root.setPadding(
                            AppHelpers.dpToPx(chatRoom.activity, 5.0F),
                            AppHelpers.dpToPx(chatRoom.activity, -5.0F),
                            AppHelpers.dpToPx(chatRoom.activity, 5.0F),
                            AppHelpers.dpToPx(chatRoom.activity, -5.0F)
                    );
                    root.setBottom(StringUtils.dpToPx(chatRoom.activity, 48.0F));
                    bar.show();
                }
            }
        }
    }

    /**
     * Stops when the storage permission check fails; a later grant arrives in
     * onRequestPermissionsResult with code 2, which calls this method again.
     */
    final void checkPermissionAndAttach() {
        StringUtils.trace();

        // The fragment is passed so that the permission result is delivered back to this fragment.
        if (!StringUtils.checkStoragePermission(activity, ChatRoomFragment.this)) {
            return;
        }

        ImageMessageSender sender = new ImageMessageSender(activity, thread, userStatus);
        sender.showUploadChooser(ChatRoomFragment.this);
    }

    /**
     * Reads the read-position records, creates the adapter once, and shows cached messages first.
     * After the cached load completes or fails, it syncs the latest messages from the server. The
     * thread is marked read straight away, without waiting for either load.
     */
    public void loadMessages() {
        timeRecords = (ArrayList<Long>) CacheManager2.getInstance(activity).read("chat_continious_message_timemills_record_" + thread.getEntityID());
        if (timeRecords == null) {
            timeRecords = new ArrayList<>();
        }
        // The adapter is built once with the shared messageItems list and userCache, so later
        // loads only change their contents.
        if (adapter == null) {
            adapter = new ChatMessageAdapter(
                    activity,
                    thread,
                    messageItems,
                    currentUser().getId(),
                    userStatus,
                    userCache);
        }

        if ("1to1".equalsIgnoreCase(thread.getType())) {
            TkUtils.showSoftInput(activity, inputEditText);
        }

        isLoadingFlag = true;
        DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom begin to load messages");
        // Up to 20 cached messages from position 0 are read on an io thread and delivered on the
        // main thread while the activity lifecycle allows.
        messageLoader.loadCachedMessages(thread, 0L, 20)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<BMessage>>() {
                    @Override
                    public void onCompleted() {
                        // The server sync runs after the cache load whether it succeeded or
                        // failed.
                        syncLatestMessages();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom load loacl messages failed onerror");
                        syncLatestMessages();
                    }

                    @Override
                    public void onNext(List<BMessage> messages) {
                        if (messages == null) {
                            messages = new ArrayList<>();
                        }
                        if (!StringUtils.isEmpty(messages)) {
                            loadingView.setVisibility(View.GONE);
                        }
                        showMessages(messages);
                    }
                });
        // The room is marked read as soon as loading starts.
        messageLoader.markThreadRead(thread.getEntityID());
    }

    private void loadUsersInfo(String[] ids) {
        UserRepository repository = new UserRepository(activity);
        repository.loadUsers(ids, new UserMapCallback(ChatRoomFragment.this));
    }

    public void autoFollowIfNeeded() {
        // Auto-follow runs at most once per fragment instance. It needs the auto-follow setting, a
        // public profile (which defaults to enabled), and the AppHelpers.isFollowingAuid check on the peer id to fail.
        String threaEntityId = ChatManager.getInstance().getOtherUserId(thread.getEntityID());
        if (AutoFollowSettingFragment.isPrefEnabled(activity, "social_setting_auto_follow_when_replied_chat") &&
                !AppHelpers.isFollowingAuid(activity, StringUtils.toInt(threaEntityId))) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean enable = preferences.getBoolean("public_profile_enabled", true);
            if (!autoFollowDone && enable) {
                FollowManager followManager = new FollowManager(activity);
                followManager.followUserByIds("0", "0",
                        threaEntityId, thread.getName(), 0,
                        UserSession.getInstance().getUsername(),
                        true, null);
                autoFollowDone = true;
            }
        }
    }

    /**
     * Hosts of type SlidingMenuActivity keep their own title. A forum room opened from a forum
     * shows only the chat room label. Invite groups show their name, or the generic group label
     * when their name was not changed, with the member count, e.g. "Friends (5)". Other forum
     * rooms append the chat room label to the name, and all remaining rooms show the name alone.
     */
    public void updateTitle() {
        if (getActivity() instanceof SlidingMenuActivity) {
            return;
        }
        // The "opened_from_forum" extra is read from the host activity's intent.
        if (AppHelpers.isForumRoomId(thread.getEntityID()) && activity.getIntent().getBooleanExtra("opened_from_forum", false)) {
            actionBar.setTitle(activity.getString(R.string.chatroom));
            return;
        }
        // The member count comes from the stored thread, so it updates only when the thread is
        // replaced.
        if ("invitegroup".equals(thread.getType())) {
            long memberCount = thread.getRoomMemberCount();
            String name;
            if (thread.getNotChangeName()) {
                name = activity.getString(R.string.chat_group);
            } else {
                name = thread.getName();
            }
            actionBar.setTitle(name + " (" + memberCount + ")");
        } else if (AppHelpers.isForumRoomId(thread.getEntityID())) {
            actionBar.setTitle(thread.getName() + " " + activity.getString(R.string.chatroom));
        } else {
            actionBar.setTitle(thread.getName());
        }
    }

    /**
     * Merges fetched profiles into userCache and redraws only the rows on screen; the fragment is
     * held weakly.
     */
    private static class UserMapCallback implements UserRepository.UserMapCallback {
        private WeakReference<ChatRoomFragment> fragmentRef;
        UserMapCallback(ChatRoomFragment chatRoomFragment) {
            fragmentRef = new WeakReference<>(chatRoomFragment);
        }

        @Override
        public void onUsers(Map<String,UserBean> userMap) {
            if (fragmentRef != null && fragmentRef.get() != null && !fragmentRef.get().isDetached()) {
                if (StringUtils.isEmpty(userMap)) {
                    return;
                }

                // The adapter received this same map at construction, so the new entries are
                // available to it when it redraws.
                fragmentRef.get().userCache.putAll(userMap);

                if (fragmentRef.get().adapter != null) {
                    // The redraw covers first to last visible position: first 3 and last 8 give
                    // start 3 with 6 items.
                    fragmentRef.get().adapter.notifyItemRangeChanged(
                           fragmentRef.get().layoutManager.findFirstVisibleItemPosition(),
                            fragmentRef.get().layoutManager.findLastVisibleItemPosition()
                                    - fragmentRef.get().layoutManager.findFirstVisibleItemPosition() + 1
                   );
                }
            }

        }
    }

    /**
     * Stores the forum's chat status and applies it to the room when it differs from what the
     * fragment holds.
     */
    private static class InitiateDataCallback implements NotificationRepository.InitiateCallback {

        WeakReference<ChatRoomFragment> fragmentRef;
        InitiateDataCallback(ChatRoomFragment roomFragment) {
            fragmentRef = new WeakReference<>(roomFragment);
        }


        @Override
        public void onInitiate(ForumInitiateData data) {
            if (fragmentRef != null && fragmentRef.get() != null && !fragmentRef.get().isDetached() && data != null) {
                Context context = fragmentRef.get().getActivity();
                PreferenceUtil.saveChatUserStatus(context, fragmentRef.get().forumId, data.getChatUserStatus());
                // An update is triggered by a missing status, a status with no value, a different
                // status value, or a different room option.
                if (fragmentRef.get().userStatus == null ||
                        fragmentRef.get().userStatus.getValue() == null ||
                        !data.getChatUserStatus().getValue().equals(fragmentRef.get().userStatus.getValue()) ||
                        fragmentRef.get().roomOption != data.getChatOption()
                        ) {
                    fragmentRef.get().userStatus = data.getChatUserStatus();
                    fragmentRef.get().roomOption = data.getChatOption();
                    // The visibility is recomputed before the new room option is saved to the
                    // thread.
                    fragmentRef.get().updateInputVisibility();
                    if (fragmentRef.get().thread != null) {
                        fragmentRef.get().thread.setRoomOption(data.getChatOption());
                        DaoCore.updateEntity(fragmentRef.get().thread);
                    }
                }
            }
        }
    }

    /**
     * Builds a local-only row naming the two accounts, formatted with HTML font tags and a link on
     * the second name. It is saved to the local store, deleted again in onDestroy, and returns
     * null without a bean.
     */
    public BMessage createForumTipMessage() {
        if (tapaChatBean == null)
            return null;

        BMessage bMessage = new BMessage();
        bMessage.setText(String.format(activity.getString(R.string.chat_forumname_tip), "<font color=#939393 style=\" font-weight:bold\">" + tapaChatBean.getForumUserName() + "</font>", "<font color=#f3652a style=\" font-weight:bold\"><a href='close'>" + tapaChatBean.getTapaUserName() + "</a></font>"));
        bMessage.setThreadId(thread.getId());
        bMessage.setThreadEntryId(thread.getEntityID());
        // Type 10 and delivered 0 are set here, and no entity id is set on this row.
        bMessage.setType(10);
        bMessage.setSender(currentUser());
        bMessage.setDelivered(0);
        bMessage.setDate(new Date());
        // The row is created in the local store so the adapter can show it like any other message.
        DaoCore.createEntity(bMessage);

        return bMessage;
    }

    private BMessage forumTipMessage;
    private BMessage pendingMessage;
    private BMessage leaveMessage;

    /**
     * Wraps the single-room request in a promise: it resolves on code 0 and rejects otherwise,
     * carrying the response or null. A null response rejects with null, so fail callbacks must
     * accept a null value.
     */
    public Promise<ApiResponse, ApiResponse, Integer> fetchRoomInfo() {
        final Deferred<ApiResponse, ApiResponse, Integer> deferred = new DeferredObject<>();
        RoomListLoader roomListLoader = new RoomListLoader(activity);
        roomListLoader.loadSingleRoom(
                ServiceUrls.listRoomUrl(activity, thread.getEntityID()),
                new RoomListLoader.SingleRoomCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                        // Rejects with null here so callers can tell a missing response from a
                        // response with an error code.
                        if (response == null) {
                            deferred.reject(null);
                            return;
                        }
                        if (response.getCode() != 0) {
                            deferred.reject(response);
                        } else {
                            deferred.resolve(response);
                        }
                    }
                });
        return deferred.promise();
    }

    /**
     * Removes the row whose entity id matches and sets status 1 on the stored copy. An empty id, a
     * missing thread or a missing adapter returns early.
     */
    private void markMessageFailed(final String messageId) {
        if (StringUtils.isEmpty(messageId) || thread == null || adapter == null)
            return;
        int index = -1;
        // Only the first matching row is removed.
        for (int i = 0; i < adapter.getMessages().size(); i++) {
            if (messageId.equals(adapter.getMessages().get(i).getEntityId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            adapter.removeMessage(index);
        }

        // The stored message is updated even when no row was on screen.
        BMessage cachedMessage = DaoCore.fetchEntity(BMessage.class, messageId);
        if (cachedMessage != null) {
            cachedMessage.setStatus(1);
            DaoCore.updateEntity(cachedMessage);
        }
    }

    /**
     * Builds a local-only row whose text is a link around the room name inside the leave string,
     * saves it to the store, and returns it; showMessages places it at the top.
     */
    public BMessage createLeaveMessage() {
        BMessage bMessage = new BMessage();
        bMessage.setText("<font color=#14b6da" +
                " style=\" font-weight:bold\"><a href='close'>" +
                activity.getString(R.string.leave_and_delete,
                        thread.getName() + "</a></font>"));
        bMessage.setThreadId(thread.getId());
        bMessage.setThreadEntryId(thread.getEntityID());
        // Type 12 and delivered 0 are set, with no entity id.
        bMessage.setType(12);
        bMessage.setSender(currentUser());
        bMessage.setDelivered(0);
        bMessage.setDate(new Date());
        DaoCore.createEntity(bMessage);
        return bMessage;
    }

    /**
     * First maps the event name to an internal behavior code, then acts on it. Branches that
     * return skip the final menu refresh: behavior 1, behavior 3, an event for another forum, an
     * ignored like event, and unknown events. The forum logout, a followed like event, and the
     * profile or id updates reach the refresh.
     */
    @Override
    public void onEvent(EventMessage message) {
        int behavior;
        switch (message.getName()) {
            case "com.tapatalk.kontrolkalemicomforum|del_or_logout_forum":
                behavior = 0;
                break;
            case "com.tapatalk.kontrolkalemicomforum|delete_chat_image":
                behavior = 1;
                break;
            case "com.tapatalk.kontrolkalemicomforum|like_chatroom_message":
                behavior = 2;
                break;
            case "com.tapatalk.kontrolkalemicomforum|login_request":
                behavior = 3;
                break;
            case "eventname_save_profile_success":
                behavior = 5;
                break;
            case "eventname_byo_update_tapatalkid":
                behavior = 4;
                break;
            default:
                behavior = -1;
                break;
        }
        // Each behavior code is assigned only by the name switch above.
        switch (behavior) {
            // A logout or deletion of another forum is ignored.
            case 0:
                if (message.getInt("forumid")
                        !=
                        forumId)
                    return;

                updateInputVisibility();
                break;
            // Removes a deleted image message from the store and from the shown list. Events
            // posted with "from" equal to this class's simple name are skipped, and any exception
            // is printed.
            case 1: {
                try {
                    String messageid = message.getString("last_msgid");
                    String notMyself = message.getString("from");

                    if (StringUtils.isEmpty(messageid) || StringUtils.isEmpty(messageid)) {
                        return;
                    }

                    // The stored entity is deleted, and the row is then located by entity id.
                    if (!ChatRoomFragment.class.getSimpleName().equals(notMyself)) {
                        BMessage bMessage = DaoCore.fetchEntity(BMessage.class, messageid);
                        DaoCore.deleteEntity(bMessage);

                        ChatMessage match = null;
                        for (ChatMessage item : messageItems) {
                            if (messageid.equals(item.getEntityId())) {
                                match = item;
                                break;
                            }
                        }
                        // find object and remove it
                        messageItems.remove(match);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Follows the forum only for a room from an abnormal forum that is not yet followed
            // and has a known forum.
            case 2:
                if (!fromAbnormalForum || isFollowed || forum == null) {
                    return;
                }
                ForumFollowManager followManager =
                        new ForumFollowManager(activity);
                followManager.followForum(forum, "" + forum.getId());
                break;

            // A login request for this forum re-adds the user to the room with the forum id,
            // whatever the response says. If a forum login was pending, the room info is fetched
            // and rebuilt; otherwise the guest bar is hidden and a room with option 1 is reset.
            case 3:
                int eventForumId = message.getInt("forumid");
                if (eventForumId == forumId) {
                    AddRoomRequest addRoomRequest = new AddRoomRequest(activity);
                    addRoomRequest.addRoom(
                            "" + eventForumId,
                            thread.getEntityID(),
                            new AddRoomRequest.AddRoomCallback() {
                                @Override
                                public void onResult(ApiResponse response) {
                                    // This branch refreshes the menu in its own callbacks, because
                                    // the method has already returned by then.
                                    if (needsForumLogin) {
                                        fetchRoomInfo()
                                                .done(new DoneCallback<ApiResponse>() {
                                                    @Override
                                                    public void onDone(ApiResponse apiResponse) {
                                                        onRoomInfoLoaded(apiResponse);
                                                        activity.invalidateOptionsMenu();
                                                    }
                                                });
                                    } else {
                                        // The guest bar is hidden directly, without re-running
                                        // updateInputVisibility.
                                        if (guestReplyLayout != null) {
                                            guestReplyLayout.setVisibility(View.GONE);
                                        }
                                        if (roomOption == 1) {
                                            resetChat();
                                        }
                                        activity.invalidateOptionsMenu();
                                    }
                                }
                            }
                    );
                }
                return;
            // A profile save or an id update rebuilds the chat session with resetChat.
            case 4:
            case 5:
                resetChat();
                break;
            default:
                return;
        }
        // Reached only by the branches that use break.
        activity.invalidateOptionsMenu();
    }

    /**
     * Home clears the current room id and closes the activity. Item 0 does nothing for a banned
     * user, follows an unfollowed abnormal forum, opens the info screen for a saved room, and
     * saves an unsaved room.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The current room id is cleared before finishing so the room no longer counts as
            // open.
            case android.R.id.home:
                ChatManager.setCurrentRoomId(null);
                activity.finish();
                break;
            // conversation setting
            case 0:
                // A banned user's tap on the room menu is ignored.
                if (userStatus != null
                        && userStatus.equals(ChatUserStatus.BANNED)) {
                    break;
                }
                if (fromAbnormalForum && !isFollowed && forum != null) {
                    ForumFollowManager followManager =
                            new ForumFollowManager(activity);
                    followManager.followForum(forum, "" + forum.getId());
                    activity.invalidateOptionsMenu();
                } else {
                    // The info screen is opened with request code 1003, which onActivityResult
                    // handles.
                    if (ChatRoomThreads.isThreadSaved(thread.getEntityID())) {
                        Intent intent =
                                new Intent(
                                        activity,
                                        ChatRoomInfoActivity.class);
                        intent.putExtra("bthread", thread);
                        intent.putExtra("tapachatbean", tapaChatBean);
                        intent.putExtra("open", 1);
                        intent.putExtra("user_status", userStatus);
                        intent.putExtra("tapatalkforum", activity.getForum());
                        startActivityForResult(intent, 1003);
                    } else {
                        // The first tap on an unsaved room saves it, and the menu refresh then
                        // switches its icon to settings.
                        DaoCore.updateEntity(thread);
                        ChatRoomThreads.saveThread(
                                activity, thread);
                        activity.invalidateOptionsMenu();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the single room menu item every time the menu is invalidated.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Removing group 0 first keeps repeated invalidations from adding duplicate items.
        menu.removeGroup(0);


        // No item is shown until the thread has an entity id and a type, i.e. before room info is
        // known.
        if (activity == null || thread == null || thread.getEntityID() == null
                || StringUtils.isEmpty(thread.getType())) {
            return;
        }

        // Members-only forum rooms get no menu when the AppHelpers.isInForum check fails.
        if (thread.getRoomOption() == 1
                && AppHelpers.isForumRoomId(thread.getEntityID())
                && !AppHelpers.isInForum(activity, thread.getEntityID())
                )
            return;

        // Either flag hides the item entirely.
        if (hideMenuInRoom || isFromSuperCourtRoom)
            return;

        MenuItem menuItem = menu.add(0, 0, 0, activity.getString(R.string.conversation_menu));
        Drawable drawable;
        // Abnormal forums choose between settings and follow by favourite state, refreshing
        // isFollowed as a side effect. Saved rooms and group rooms show settings, and all others
        // show follow.
        if (fromAbnormalForum && forum != null) {
            isFollowed =
                    forumManager.isFavorite(activity, forum.getId().intValue());

            if (isFollowed) {
                drawable =
                        ThemeManager.getInstance().getDrawable(activity, R.drawable.ic_setting_new);
            } else {
                drawable =
                        ThemeManager.getInstance().getDrawable(activity, R.drawable.menu_follow);
            }
        } else if (ChatRoomThreads.isThreadSaved(thread.getEntityID())
                || "group".equals(thread.getType())) {
            drawable = ThemeManager.getInstance().getDrawable(activity, R.drawable.ic_setting_new);
        } else {
            drawable = ThemeManager.getInstance().getDrawable(activity, R.drawable.menu_follow);
        }

        menuItem.setIcon(drawable);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Registers a fresh message listener each time the fragment resumes and refreshes the title.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thread != null) {
            ChatManager chatManager = ChatManager.getInstance();
            ChatManager.setCurrentRoomId(thread.getEntityID());

            // The tag includes the room entity id, so there is one listener slot per room.
            messageListener = new TypedEvent(
                    "MessageTAG" + thread.getEntityID(),
                    thread.getEntityID()) {
                // The room's meta changed (a rename): its thread as now stored gives the title,
                // once the stored thread has a name.
                @Override
                public void onEvent(Type type, String entityId) {
                    if (type == Type.ThreadEvent && thread != null) {
                        BThread stored = DaoCore.fetchOrCreateEntity(BThread.class, thread.getEntityID());
                        if (!StringUtils.isEmpty(stored.getName())) {
                            thread = stored;
                            updateTitle();
                        }
                    }
                }

                @Override
                public boolean onMessageReceived(BMessage bMessage) {
                    // The scroll decision is made before the message is added. With 10 items, a
                    // last visible position of 8 or 9 scrolls to the new end, while 7 leaves the
                    // view where it is.
                    if (adapter != null && thread != null) {
                        bMessage.setIsRead(true);
                        // Mark it as read
                        DaoCore.updateEntity(bMessage);

                        // Type 2 messages also notify the chat room list.
                        if (2 == bMessage.getType().intValue()) {
                            ForumUtils.notifyChatRoomUpdated();
                        }

                        // Only follow new messages when the list is already at its end
                        boolean shouldScroll =
                                layoutManager.findLastVisibleItemPosition() <= adapter.getItemCount() - 1
                                && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2;
                        adapter.updateMessage(bMessage);
                        refreshRoomState();

                        if (shouldScroll) {
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }
                    return false;
                }
            };
            // The old listener under the same tag is removed before the new one is added, on a
            // separate thread, so one listener at most stays registered for this room.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ChatManager.getInstance()
                            .getChatCore()
                            .getEventManager()
                            .removeEvent("MessageTAG" + thread.getEntityID());
                    ChatManager.getInstance()
                            .getChatCore()
                            .getEventManager()
                            .addEvent(messageListener);
                }
            }).start();

            updateTitle();
        }
    }

    /**
     * Writes the three values that onActivityCreated prefers over the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bthread", thread);
        outState.putBoolean("from_abnormal_forum", fromAbnormalForum);
        outState.putSerializable("tapatalkforum", forum);
    }

    /**
     * Dispatches by request code: 1000 picker image, 1001 camera file, 1002 picked URI with a size
     * limit, 1003 return from the info screen, 1004 user mention. The superclass is called last
     * for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        // The picker returns an Image whose file path becomes a file URI.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                Image image = (Image) data.getSerializableExtra("image");
                uri = Uri.fromFile(new File(image.getPath()));
                sendImage(uri);
            }
        } else if (requestCode == 1001) {
            // The camera image is read from the cache's camera file path and converted to a
            // content URI.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    File cameraFile = new File(CacheManager.getCameraFilePath(activity));
                    uri = Uri.parse(TkUtils.getContentUri(activity, cameraFile));
                    sendImage(uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1002) {
            if (data != null) {
                uri = data.getData();

                try {
                    int pictureSize = AvatarUrlBuilder.getImageSizeKb(activity, uri);

                    // Sizes are in kilobytes: 0 or above 1024 is rejected, so 800 passes and 1500
                    // does not. An exception while measuring is printed and the image is still
                    // sent.
                    if (pictureSize == 0 || pictureSize > 1024) {
                        Toast.makeText(activity, "The image size should be less than 1M", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uri != null) sendImage(uri);
            }
        } else if (requestCode == 1003) {
            // The title is refreshed because the room may have been renamed on the info screen;
            // result code 1 closes the room.
            updateTitle();
            if (resultCode == 1) {
                activity.finish();
            }
        } else if (requestCode == 1004){
            if (resultCode == Activity.RESULT_OK) {
                UserBean bean = (UserBean) data.getSerializableExtra("at");
                // The character just before the cursor is removed, and "@" plus the chosen name
                // and a space goes in its place. Forum rooms use the forum username and other
                // rooms the other username.
                inputEditText.getText().delete(inputEditText.getSelectionStart() - 1, inputEditText.getSelectionStart());

                String text = "@";
                if (AppHelpers.isForumRoomId(thread.getEntityID())) {
                    text += bean.getForumUsername() + " ";
                } else {
                    text += bean.getTapaUsername() + " ";
                }
                inputEditText.getText().insert(inputEditText.getSelectionStart(), text);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the layout and binds every view before onActivityCreated uses them; the list starts
     * INVISIBLE until showMessages attaches the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.im_chat, container, false);

        loadingView = rootView.findViewById(R.id.chat_fullloading);
        loadingView.setVisibility(View.VISIBLE);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);
        pullToRefresh = (PtrClassicFrameLayout) rootView.findViewById(R.id.pullToLoadingPreviousView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // Change animations are turned off, so the notifyItemChanged calls from
        // markReceivedMessage and markCancelledMessage redraw rows without an animation.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The full-screen loading view stays visible until a non-empty cached page arrives.
        recyclerView.setVisibility(View.INVISIBLE);
        layoutManager = new CustomizeLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        quickReplyLayout = (LinearLayout) rootView
                .findViewById(R.id.quick_lay);
        guestReplyLayout = rootView.findViewById(R.id.guest_reply_layout);
        guestReplyText = (TextView) rootView.findViewById(R.id.guestreply);
        if (isFromSuperCourtRoom) {
            quickReplyLayout.setVisibility(View.GONE);
        }

        inputEditText = (TtfTypeEditText) rootView.findViewById(R.id.quickqeply);
        sendImageButton = (ImageView) rootView.findViewById(R.id.sendimage_icon);
        sendButton = (ImageView) rootView.findViewById(R.id.reply);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
        memberOnlyTips = (LinearLayout) rootView.findViewById(R.id.member_only_tips);
        notLoginText = (TextView) rootView.findViewById(R.id.not_login_text);
        unpublishedTip = rootView.findViewById(R.id.unpublished_tip);
        unpublishedText = (TextView) rootView.findViewById(R.id.unpublished_text);
        emptyTipLayout = (ChatEmptyTipLayout) rootView.findViewById(R.id.empty_tip);

        // Dismissing the tip stores the current time under a per-room key.
        emptyTipLayout.setOnDismissClickListener(new ChatEmptyTipLayout.OnDismissListener() {
            @Override
            public void onClicked() {
                emptyTipLayout.setVisibility(View.GONE);
                PreferenceUtil.saveCurrentTime(activity, "chatroom_empty_tip_dismiss_timemills_" + thread.getEntityID());
            }
        });

        backgroundView = rootView.findViewById(R.id.v_bg);

        return rootView;
    }

    /**
     * Loads the newest 20 messages from the server and feeds them to the same subscriber that
     * handles older pages.
     */
    private void syncLatestMessages() {
        DebugLog.log("Chat-Tracking", thread.getEntityID() + "Chatroom begin to sync latest messages");
        messageLoader.loadMessages(thread, 0L, 20)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MessageLoadSubscriber(ChatRoomFragment.this));
    }

    /**
     * Set when joining returns 2416. setupChatRoom and the login-request event read it to decide
     * between loading messages and fetching room info again.
     */
    boolean needsForumLogin = false;
    /**
     * Profiles keyed by sender entity id, shared with the adapter and filled by UserMapCallback.
     */
    HashMap<String, UserBean> userCache = new HashMap<>();

    /**
     * On success, the parsed room replaces the thread, is stored, and gets its updates
     * subscription, title and menu refresh. On failure the activity closes, except in a
     * SlidingMenuActivity with room option 1 whose forum status is not logged in; that case keeps
     * the current thread. Both surviving paths end in setupChatRoom.
     */
    void onRoomInfoLoaded(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.isStatusOk()) {
            ChatRoomListBean chatRoomListBean = ChatManager.getInstance().parseRoomListBean(apiResponse.getDataObject());
            // The thread built by toThread replaces the fetched one and is then stored.
            thread = DaoCore.fetchOrCreateEntity(BThread.class, chatRoomListBean.getRoomId());
            thread = ChatRoomThreads.toThread(chatRoomListBean);
            DaoCore.updateEntity(thread);

            subscribeRoomUpdates();

            updateTitle();

            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        } else if (!(activity instanceof SlidingMenuActivity) || roomOption != 1
                || ((SlidingMenuActivity) activity).getForumStatus().isLogin()) {
            /*
            If the request fail we cant show the chat.
             */
            activity.finish();
            return;
        }

        // This call is reached only after success or the members-only case.
        setupChatRoom();
    }

    /**
     * Starts true; loadMessages sets it true again, and pull-to-refresh does nothing while it is
     * true.
     */
    boolean isLoadingFlag = true;

    /**
     * Scrolls smoothly to the position equal to the current message count.
     */
    @Override
    public void smoothScrollToEnd() {
        if (recyclerView != null && messageItems != null) {
            recyclerView.smoothScrollToPosition(messageItems.size());
        }
    }

    /**
     * Back clears the current room id, closes the activity and reports the key as handled; other
     * keys go to the activity's onKeyDown.
     */
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ChatManager.setCurrentRoomId(null);
            if (activity != null) {
                activity.finish();
            }
            return true;
        } else {
            return activity.onKeyDown(keyCode, event);
        }
    }

    /**
     * Applies a room member list to the local store. For each entry it updates the user's avatar,
     * name, VIP flag and role, the user's link to the room, and the adapter's role map. The
     * adapter is redrawn once on the main thread after the whole list is processed.
     */
    static class RoleUpdateTask extends PriorityTask {
        private WeakReference<ChatRoomFragment> fragmentRef;
        private ApiResponse response;

        @Override
        public void run() {
            super.run();
            if (fragmentRef != null && fragmentRef.get() != null && !fragmentRef.get().isDetached()) {
                if (response == null) {
                    return;
                }
                try {
                    // A missing or empty "list" means nothing is updated and no redraw is posted.
                    JSONArray array = new JsonConfigReader(response.getDataObject()).getJSONArray("list", JsonConfigReader.defaultArray);
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            JsonConfigReader reader = new JsonConfigReader(object);
                            String auId = reader.getString("au_id", "");
                            BUser user = DaoCore.fetchOrCreateEntity(BUser.class, auId);
                            user.setPictureThumbnail(reader.getString("avatar", ""));
                            user.setName(reader.getString("username", ""));
                            int role = reader.getInt("role", JsonConfigReader.defaultInt);
                            // The current user's role also applies to the room itself
                            if (StringUtils.isNotEmpty(auId)
                                    && auId.equals(String.valueOf(UserSession.getInstance().getUserId())) && reader.hasKey("role")) {
                                // The room takes the current user's role only when the entry for
                                // that user has a "role" key.
                                fragmentRef.get().thread.setRole(role);
                                DaoCore.updateEntity(fragmentRef.get().thread);
                            }
                            // A "vip_status" above 0 marks the user as VIP; 0 or a missing value
                            // clears the flag.
                            if (reader.getInt("vip_status", JsonConfigReader.defaultInt).intValue() > 0) {
                                user.setIsVip(true);
                            } else {
                                user.setIsVip(false);
                            }
                            user.setRole(role);
                            DaoCore.updateEntity(user);
                            BLinkData.saveLink(user, fragmentRef.get().thread, 0L, role);
                            if (fragmentRef.get().adapter != null) {
                                fragmentRef.get().adapter.getRoleMap().put(auId, role);
                            }
                        }
                        // Posted to the main looper because adapter notifications must run on the
                        // UI thread; the fragment is checked again there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ChatRoomFragment fragment = fragmentRef.get();
                                if (fragment != null && fragment.adapter != null) {
                                    fragment.adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The fragment is held weakly, so the task does nothing once the fragment is gone or
         * detached.
         */
        public RoleUpdateTask(int priority, ChatRoomFragment fragment, ApiResponse response) {
            super(priority);
            fragmentRef = new WeakReference<>(fragment);
            this.response = response;
        }
    }

}
