/*
 * Connects the app's chat feature to a Firebase-backed chat adapter and offers the chat helpers
 * the screens need, behind one lazily built singleton. Login runs initChatSdk, then a cached or
 * freshly fetched token, then loginToFirebase with up to three attempts, then
 * listenConnectionState, which marks the user online whenever the connection comes up. The
 * loggingIn, loggedIn, loginRetryCount and listener fields are the state shared across these
 * callbacks, and the single listener field receives the final success or failure. The other
 * methods read and write local DAO entities (threads, users, messages and user connections) and
 * fall back to getChatCore, which installs an adapter if none is set.
 */
package com.syledor.tapatalkpro.chat;

import org.jdeferred.android.AndroidExecutionScope;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Window;

import chat.sdk.core.error.DeferredFailure;
import chat.sdk.network.managers.NetworkAdapter;
import chat.sdk.network.managers.NetworkManager;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BMessageDao;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BThreadDao;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.BUserConnection;
import com.ralberia.chatsdk.dao.BUserConnectionDao;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.chat.api.AddRoomRequest;
import com.syledor.tapatalkpro.chat.api.FirebaseTokenRequest;
import com.syledor.tapatalkpro.chat.api.UserRepository;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.plugin.FirebaseChatAdapter;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirebaseThreadEntity;
import com.syledor.tapatalkpro.chat.plugin.chatsync.MessageChildListener;
import com.syledor.tapatalkpro.chat.task.PriorityTask;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.android.AndroidDoneCallback;
import org.jdeferred.android.AndroidExecutionScope;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager {
    /**
     * Set to the application context in the constructor and replaced by the activity's application
     * in initChatSdk; it is used to build requests and URLs throughout.
     */
    @Deprecated private Context context;
    private SharedPreferences preferences;
    /**
     * Built on the first getInstance call and cleared by reset, so the next getInstance after a
     * reset creates a fresh manager.
     */
    private static ChatManager instance;
    /**
     * Static, so it survives reset; it holds whatever room id was last set and starts as an empty
     * string.
     */
    private static String currentRoomId = "";
    /**
     * Returned as the live map by getPluginMap, so callers share and change this same instance.
     */
    private HashMap<String, MessageChildListener> pluginMap;
    /**
     * Only one listener is held; each initChat call replaces it, and every login outcome path
     * reports to whichever listener is current at that moment.
     */
    private LoginListener listener;
    /**
     * Counts failed login attempts for one token; loginToFirebase resets it to zero on success and
     * after the third failure.
     */
    private int loginRetryCount = 0;
    /**
     * Set just before a login starts in initChatSdk and cleared on each success, failure or cancel
     * path, so a second initChatSdk call made meanwhile only logs and does nothing.
     */
    private boolean loggingIn = false;
    private boolean loggedIn = false;
    private BUser currentUser;
    /**
     * Volatile so that a value written on one thread is seen by readers on other threads.
     */
    private volatile String userStatus = "";

    /**
     * Updated by the connection listener from the value of the connected flag; it stays false
     * until that listener first reports.
     */
    private boolean firebaseConnected = false;

    /**
     * Static so that each new login can detach the previous listener before attaching a new one.
     */
    private static com.google.firebase.database.ValueEventListener connectionListener;


    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailure();
    }

    /**
     * Returns true when the user may post pictures or links, and shows a denial dialog when they
     * may not.
     */
    public static boolean checkPostPermission(Activity context) {
        TapatalkIdSignHelper.TIDSignActionType type = UserSession.getInstance().getSignType();
        // Facebook and Google sign-ins may post pictures and links at once; others must wait 72 hours
        if (type == TapatalkIdSignHelper.TIDSignActionType.FACEBOOK_CONNECT
                || type == TapatalkIdSignHelper.TIDSignActionType.GOOGLE_CONNECT) {
            return true;
        }
        long currentSecond = System.currentTimeMillis() / 1000;
        long signSecond = UserSession.getInstance().getSignTime();
        // Posting is denied while less than 259200 seconds (3 × 86400) have passed since sign-in,
        // or when the clock reads earlier than the sign time. Example: sign time 1,000 and now
        // 200,000 gives a gap of 199,000, which is under 259,200, so the dialog is shown and false
        // is returned.
        boolean denyPost =
                currentSecond - signSecond < 259200L
                        || currentSecond < signSecond;
        if (denyPost) {
            AlertDialog alertDialog =
                    (new AlertDialog.Builder(context))
                            .setTitle(context.getString(R.string.permission_deny))
                            .setMessage(context.getString(R.string.chat_post_pic_or_link_deny))
                            .setPositiveButton(
                                    context.getString(R.string.dlg_positive_button),
                                    new DismissClickListener())
                            .create();
            alertDialog.show();
        }
        return !denyPost;
    }

    /**
     * Queues a subscription job for the thread on the shared chat executor with priority 5.
     */
    public void scheduleThreadTask(BThread thread) {
        ThreadTask threadTask = new ThreadTask(thread, 5);
        ChatExecutor.getInstance().execute(threadTask);
    }

    /**
     * Wraps a thread in a prioritized task, so that subscribing and syncing run on the chat
     * executor and not on the caller's thread.
     */
    static class ThreadTask extends PriorityTask {
        private BThread thread;

        public ThreadTask(BThread thread, int priority) {
            super(priority);
            this.thread = thread;
        }

        @Override
        public void run() {
            // Runs the base task's run first, then subscribes to the thread and syncs its type.
            super.run();
            FirebaseThreadEntity threadEntity = new FirebaseThreadEntity(thread);
            threadEntity.subscribe();
            // The open room's members (usersMeta), which its info screen lists.
            threadEntity.syncType();
        }
    }

    /**
     * Turns one room JSON object from the server into a ChatRoomListBean. Missing keys fall back
     * to empty strings, zero or the reader's defaults, and every time field is multiplied by 1000,
     * which turns server seconds into milliseconds: room_created 1500 becomes 1,500,000.
     */
    public ChatRoomListBean parseRoomListBean(JSONObject object) {
        ChatRoomListBean bean = new ChatRoomListBean();

        JsonConfigReader reader = new JsonConfigReader(object);
        bean.setRoomId(reader.getString("room_id", ""));
        bean.setRoomType(reader.getString("room_type", ""));
        bean.setRoomName(reader.getString("room_name", ""));
        bean.setRoomUsersCount(reader.getLong("room_members", 0l));
        bean.setRoomLogo(reader.getString("room_logo", ""));
        bean.setRoomOwner(reader.getBoolean("room_owner", JsonConfigReader.defaultBoolean));
        bean.setRoomCreator(reader.getString("room_creator", ""));
        bean.setRoomCreatTime(reader.getLong("room_created", 0l) * 1000);
        bean.setDescription(reader.getString("room_description", ""));
        bean.setUserRole(reader.getInt("user_role", JsonConfigReader.defaultInt));
        bean.setUserPush(reader.getBoolean("user_push", JsonConfigReader.defaultBoolean));


        // Stores the room's mute flag as the inverse of user_push, keyed by room id. Any failure
        // while writing the preference is swallowed, so parsing still goes on.
        try {
            Context context = TapatalkApp.getInstance().getApplicationContext();
            PreferenceUtil.getPreferences(context)
                    .edit()
                    .putBoolean("mute_room_" + bean.getRoomId(), !bean.isUserPush())
                    .apply();
        } catch (Exception e) {
        }


        bean.setRoomInvite(reader.getBoolean("room_invite", JsonConfigReader.defaultBoolean));
        bean.setPublicRoom(reader.getBoolean("room_public", JsonConfigReader.defaultBoolean));
        bean.setUserHide(reader.getInt("user_hide", JsonConfigReader.defaultInt));
        bean.setNotChangeName(reader.getBoolean("room_no_name", JsonConfigReader.defaultBoolean));

        bean.setLastUserReadTime(reader.getLong("user_read", 0l) * 1000);
        bean.setUserJoin(reader.getLong("user_join", 0l) * 1000);
        bean.setMsgUid(reader.getString("msg_uid", ""));
        bean.setMsgUserName(reader.getString("msg_username", ""));
        bean.setMsgText(reader.getString("msg_text", ""));
        bean.setMsgType(reader.getInt("msg_type", JsonConfigReader.defaultInt));
        bean.setImageCount(reader.getLong("room_files", 0l));
        bean.setMsgId(reader.getString("msg_id", ""));
        bean.setMsgTime(reader.getLong("msg_time", 0l) * 1000);
        bean.setMsgClearTime(reader.getLong("room_clear_time", 0l) * 1000);
        bean.setMsgLogo(reader.getString("msg_avatar", ""));
        bean.setIsprivate(reader.getInt("user_private", JsonConfigReader.defaultInt));
        bean.setMsgFusername(reader.getString("msg_fname", ""));
        bean.setMsgUid(reader.getString("msg_uid", ""));
        // room_option and room_tier are set only when the key is present, so otherwise the bean
        // keeps its own default for them.
        if (reader.hasKey("room_option")) {
            bean.setRoomOption(reader.getInt("room_option", 2));
        }
        if (reader.hasKey("room_tier")) {
            bean.setRoomTier(reader.getInt("room_tier", 0));
        }
        // save the room's read time locally
        PreferenceUtil.saveRoomReadTime(null, bean.getRoomId(), bean.getLastUserReadTime());
        return bean;
    }

    /**
     * Private because instances come only from getInstance. The plugin map starts empty.
     */
    private ChatManager(Context context) {
        this.context = context;
        this.preferences = PreferenceUtil.getPreferences(context);
        this.pluginMap = new HashMap<>();
    }

    /**
     * Checks availability without showing any dialog; the result comes from
     * ensureGooglePlayServices.
     */
    public static boolean checkGooglePlayServices(Activity context) {
        return getInstance().ensureGooglePlayServices(context, false);
    }

    /**
     * Builds the one-to-one thread id as "0-" followed by the smaller user id, then the larger
     * one, so both users get the same id. Example: self 42 and target "17" give "0-17-42". An
     * empty target or "0" yields an empty string, and a target that is not a number throws inside
     * the try, which is caught and also yields an empty string.
     */
    public static String buildThreadId(String targetAuid) {
        String threadId = "";
        try {
            long selfAuid = UserSession.getInstance().getUserId();
            if (StringUtils.isEmpty(targetAuid) || "0".equals(targetAuid)) return threadId;
            long targetId = Long.valueOf(targetAuid);
            threadId =
                    selfAuid > targetId
                            ? "0-" + targetId + "-" + selfAuid
                            : "0-" + selfAuid + "-" + targetId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return threadId;
    }

    /**
     * Authenticates the chat adapter with the token. On failure it calls itself again with the
     * same token until three attempts have failed: failures one and two retry, and the third
     * resets the counter and reports onLoginFailure.
     */
    private void loginToFirebase(final String token) {
        DebugLog.log("Chat-Tracking", "Begin to login firebase");

        Map<String, Object> userData = NetworkAdapter.getMap(new String[]{"login-type", "token"}, 7, token);
        NetworkManager.getInstance().getNetworkAdapter()
                .authenticateWithMap(userData)
                .done(
                        new AndroidDoneCallback<Object>() {

                            // Asks jdeferred to run onDone on a background thread instead of the
                            // main thread.
                            @Override
                            public AndroidExecutionScope getExecutionScope() {
                                return AndroidExecutionScope.BACKGROUND;
                            }

                            @Override
                            public void onDone(Object object) {
                                DebugLog.log("Chat-Tracking", "Login firebase successfully");
                                loggingIn = false;
                                loggedIn = true;
                                loginRetryCount = 0;
                                // The connection listener is attached only after a successful
                                // login, so presence is written only for authenticated sessions.
                                listenConnectionState();

                                if (listener != null) {
                                    listener.onLoginSuccess();
                                }
                            }
                        })
                .fail(
                        new FailCallback() {
                            @Override
                            public void onFail(Object o) {
                                DeferredFailure failure = (DeferredFailure) o;
                                DebugLog.log(
                                        "Chat-Tracking",
                                        "Login firebase failed" + (failure == null ? "" : failure.getMessage()));

                                // The counter goes up before the limit check, so the limit check
                                // sees one, two, then three. Only the third failure gives up.
                                loginRetryCount++;
                                loggingIn = false;
                                if (loginRetryCount < 3) {
                                    loginToFirebase(token);
                                } else {
                                    loginRetryCount = 0;
                                    if (listener != null) {
                                        listener.onLoginFailure();
                                    }
                                }
                            }
                        });
    }

    public static void setCurrentRoomId(String currentRoomId) {
        ChatManager.currentRoomId = currentRoomId;
    }

    /**
     * Called when room creation fails in openChatRoom; its body does nothing.
     */
    private void onChatReset() {
    }

    /**
     * Requests a new chat token. A non-empty token starts the login and is cached under
     * "firebase_token" for later initChatSdk calls; an empty one ends the login attempt and
     * reports failure.
     */
    private void fetchFirebaseToken() {
        DebugLog.log("Chat-Tracking", "Begin to get firebase token");
        FirebaseTokenRequest request = new FirebaseTokenRequest(context);
        request.fetchFirebaseToken(
                new FirebaseTokenRequest.FirebaseTokenCallback() {
                    @Override
                    public void onToken(String token) {
                        if (!StringUtils.isEmpty(token)) {
                            DebugLog.log("Chat-Tracking", "Get firebase token successfully");
                            loginToFirebase(token);
                            preferences.edit().putString("firebase_token", token).apply();
                        } else {
                            loggingIn = false;
                            if (listener != null) {
                                listener.onLoginFailure();
                            }
                            DebugLog.log("Chat-Tracking", "Get firebase token failed");
                        }
                    }
                });
    }

    /**
     * Creates the singleton with the application context on first use. Callers get the same object
     * until reset is called.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            Context context = TapatalkApp.getInstance().getApplicationContext();
            instance = new ChatManager(context);
        }
        return instance;
    }

    public static String getCurrentRoomId() {
        return currentRoomId;
    }

    /**
     * Watches the database's connected flag. Any listener left from an earlier login is removed
     * first, so repeated logins keep a single listener. The flag is copied into firebaseConnected,
     * and the user is marked online each time it turns true.
     */
    private void listenConnectionState() {
        com.google.firebase.database.DatabaseReference connectedRef =
                com.google.firebase.database.FirebaseDatabase
                .getInstance()
                .getReferenceFromUrl("https://chat-db.example/.info/connected");
        if (connectionListener != null) {
            connectedRef.removeEventListener(connectionListener);
        }
        connectionListener = connectedRef.addValueEventListener(
                        new com.google.firebase.database.ValueEventListener() {
                            @Override
                            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                firebaseConnected = dataSnapshot.getValue(Boolean.class);

                                if (firebaseConnected) {
                                    markUserOnline();
                                }

                                DebugLog.log("Chat-Tracking", "firebase is connected");
                                String text = "firebase is connected? : " + isFirebaseConnected();
                            }

                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                                String log =
                                        "firebase is disconnected"
                                                + (databaseError == null
                                                ? ""
                                                : ("code:" + databaseError.getCode() + ", messages:" + databaseError.getMessage() + ", detail:" + databaseError.getDetails()));
                                DebugLog.log("Chat-Tracking", log);
                            }
                        });
    }

    /**
     * Example: group id 7 gives "forum-group-chat-7".
     */
    public String buildForumGroupChatId(int forumGroupId) {
        return "forum-group-chat-" + forumGroupId;
    }

    /**
     * Joins the non-empty entity ids with commas and drops the last comma. Example: ids "5", ""
     * and "9" give "5,9"; an empty list or all-empty ids give "".
     */
    public String joinEntityIds(List<BUser> members) {
        StringBuilder builder = new StringBuilder();
        for (BUser user : members) {
            if (!StringUtils.isEmpty(user.getEntityID())) {
                builder.append(user.getEntityID());
                builder.append(",");
            }
        }
        int lastComma = builder.lastIndexOf(",");
        if (lastComma >= 0) {
            builder.deleteCharAt(lastComma);
        }
        return builder.toString();
    }

    /**
     * Returns the current user first, then the other party read from an "x-a-b" style id. Ids that
     * do not split into three parts give only the current user, and every returned user has its
     * message count set to zero.
     */
    public
    @Deprecated
    ArrayList<BUser> getUsersFromThreadId(String threadId) {
        ArrayList<BUser> users = new ArrayList<>();
        String[] arr = threadId.split("-");
        String selfEntityId = getCurrentUser().getEntityID();
        users.add(getCurrentUser());
        if (arr.length == 3) {
            // Takes whichever of the two ids is not the current user's; if neither matches, the
            // first id is used.
            String otherId = arr[1].equals(selfEntityId) ? arr[2] : arr[1];
            if (!StringUtils.isEmpty(otherId)) {
                BUser user = DaoCore.fetchOrCreateEntity(BUser.class, otherId);
                users.add(user);
            }
        }
        if (users.size() > 0) {
            for (BUser u : users) {
                u.setMessageCount(0);
            }
        }
        return users;
    }

    /**
     * Writes a server timestamp under the user's presence entry and registers a server-side
     * removal of that entry for when the connection drops. The entry therefore exists only while
     * the client is connected.
     */
    public void markUserOnline() {
        final UserSession session = UserSession.getInstance();
        com.google.firebase.database.DatabaseReference presenceRef =
                com.google.firebase.database.FirebaseDatabase.getInstance()
                        .getReferenceFromUrl("https://chat-db.example/production/online_users/" + session.getUserId());
        Map<String, Object> map = new HashMap<>();
        map.put("time", com.google.firebase.database.ServerValue.TIMESTAMP);
        presenceRef.setValue(map, new com.google.firebase.database.DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(com.google.firebase.database.DatabaseError databaseError, com.google.firebase.database.DatabaseReference firebase) {
                if (databaseError == null) {
                    firebase.getKey();
                }

            }
        });
        // onDisconnect is registered on every call, which includes every reconnect reported by
        // listenConnectionState.
        presenceRef.onDisconnect().removeValue();
    }

    /**
     * The update button closes the current activity and then opens the Play Store page for Google
     * Play services. Touching outside the dialog dismisses it.
     */
    public void showGoogleServiceDialog(final Activity activity) {
        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setTitle(R.string.google_service);
        build.setMessage(R.string.google_service_message);
        build.setPositiveButton(
                activity.getString(R.string.update),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                        activity.startActivity(intent);
                    }
                });
        AlertDialog alertDialog = build.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Prefers a forum conversation when the forum supports it and falls back to a private message
     * when PMs are enabled. With no forum status, or neither feature, nothing happens.
     */
    public void startConversation(Activity context, TapaTalkToChatBean tapatalkToChatBean) {
        if (tapatalkToChatBean.getForumStatus() != null) {
            if (tapatalkToChatBean.getForumStatus().isSupportConversation()) {
                androidx.core.app.AppHelpers.startConversation(context, tapatalkToChatBean.getForumUserName(), tapatalkToChatBean.getTargetAvatar(),
                        tapatalkToChatBean.getForumStatus());
            } else if (tapatalkToChatBean.getForumStatus().isPmEnable()) {
                androidx.core.app.AppHelpers.startPrivateMessage(context, tapatalkToChatBean.getForumStatus(), tapatalkToChatBean.getForumUserName(), tapatalkToChatBean.getTargetAvatar());
            }
        }
    }

    /**
     * Records a profile-view event and opens the public profile screen, with the target id, name
     * and avatar and a flag marking that it came from chat.
     */
    public void openPublicProfile(
            Activity context, String targetAuid, String targetName, String targetAvatar) {
        TapatalkTracker tracker = TapatalkTracker.getInstance();
        TapatalkTracker.TrackerType type = TapatalkTracker.TrackerType.ALL;
        tracker.sendEvent("Viewed Member Profile");
        Intent i = new Intent(context, PublicProfilesActivity.class);
        i.putExtra("intent_data_targetauid", targetAuid);
        i.putExtra("intent_data_targetname", targetName);
        i.putExtra("intent_data_targetavatar", targetAvatar);
        i.putExtra("isfromchat", true);
        context.startActivity(i);
    }


    /**
     * The listener must be stored before initChatSdk runs, because every outcome callback of the
     * login chain reads this field.
     */
    public void initChat(
            final Activity activity, final boolean reLoginIfDisconnected, LoginListener listener) {
        this.listener = listener;
        initChatSdk(activity, reLoginIfDisconnected);
    }

    /**
     * Group rooms deleted remotely are removed through the thread entity. Every other case only
     * flags the local thread as deleted with the current time. The local entities are removed
     * through ForumUtils in all cases.
     */
    public void deleteThread(BThread thread, boolean deleteRemotely) {
        if (!"1to1".equals(thread.getType()) && deleteRemotely) {
            FirebaseThreadEntity threadEntity = new FirebaseThreadEntity(thread);
            threadEntity.deleteThread(false);
        } else {
            thread.setDeleted(true);
            thread.setDeleteTime(new Date());
            DaoCore.updateEntity(thread);
        }
        // After a remote leave succeeds, the local row is deleted for rooms that are not 1to1; a
        // 1to1 thread keeps its row with the deleted flag set.
        if (deleteRemotely) {
            getChatCore()
                    .leaveRoom(thread)
                    .done(
                            new DoneCallback() {
                                @Override
                                public void onDone(Object o) {
                                    Void aVoid = (Void) o;
                                    if (!"1to1".equalsIgnoreCase(thread.getType())) {
                                        DaoCore.deleteEntity(thread);
                                    }
                                }
                            });
        }
        ForumUtils.removeEntities(new String[]{thread.getEntityID()});
    }

    /**
     * Fetches user info for a comma-separated id list and updates the local user rows. An empty
     * list returns without calling the callback. A null response reports false. Otherwise the
     * callback reports true, even if some items failed to parse and were skipped.
     */
    public void loadUsers(String detail, final BooleanCallback callback) {
        if (StringUtils.isEmpty(detail)) return;
        UserRepository userRepository = new UserRepository(context);
        userRepository.requestUser(
                ServiceUrls.usersInfoUrl(context, detail),
                new UserRepository.UserResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response != null) {
                            for (int index = 0; index < response.getDataArray().length(); index++) {
                                try {
                                    JSONObject object = (JSONObject) response.getDataArray().get(index);
                                    JsonConfigReader reader = new JsonConfigReader(object);

                                    // Looks up or creates the local user by au_id, then overwrites
                                    // its avatar thumbnail and name with the server values.
                                    BUser user = DaoCore.fetchOrCreateEntity(BUser.class, reader.getString("au_id", ""));
                                    user.setPictureThumbnail(reader.getString("avatar", ""));
                                    user.setName(reader.getString("username", ""));
                                    DaoCore.updateEntity(user);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
                });
    }

    /**
     * Same update as loadUsers, but split into transform and accept. onUsersSaved fires inside
     * transform, after the rows are saved, and before accept reports the Boolean result. Any
     * result that is not a Boolean is reported as false.
     */
    public void loadUsersWithResult(String detail, final ResultListener callback) {
        if (StringUtils.isEmpty(detail)) return;
        UserRepository userRepository = new UserRepository(context);
        userRepository.requestWithHandler(
                ServiceUrls.usersInfoUrl(context, detail),
                new UserRepository.ResultHandler() {
                    @Override
                    public Object transform(Object object) {
                        ApiResponse response = ApiResponse.parse(object);
                        if (response != null) {
                            for (int index = 0; index < response.getDataArray().length(); index++) {
                                try {
                                    JSONObject userJson = (JSONObject) response.getDataArray().get(index);
                                    JsonConfigReader reader = new JsonConfigReader(userJson);

                                    BUser user = DaoCore.fetchOrCreateEntity(BUser.class, reader.getString("au_id", ""));
                                    user.setPictureThumbnail(reader.getString("avatar", ""));
                                    user.setName(reader.getString("username", ""));
                                    DaoCore.updateEntity(user);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (callback != null) {
                                callback.onUsersSaved();
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void accept(Object result) {
                        if (callback != null) {
                            callback.onResult(result instanceof Boolean ? (boolean) result : false);
                        }
                    }
                });
    }

    public interface BooleanCallback {
        void onResult(boolean isSucc);
    }

    public interface ResultListener {
        void onUsersSaved();

        void onResult(boolean isSucc);
    }

    /**
     * Does nothing, and calls no callback, when the list is null or empty; otherwise it asks for
     * all the users' entity ids at once.
     */
    public void loadUsersFromList(ArrayList<BUser> users, BooleanCallback callback) {
        if (users != null && users.size() != 0) {
            loadUsers(joinEntityIds(users), callback);
        }
    }

    /**
     * When fostChat is true, the room is first registered on the server and the local thread is
     * refreshed from the reply, then the message is sent; the send happens even when the room
     * reply is null. The callback is called without a null check, so it must not be null.
     */
    public void sendMessage(
            boolean fostChat, BThread thread, BMessage chatMessage, final MessageCallback callback) {
        if (fostChat) {
            AddRoomRequest request = new AddRoomRequest(context);
            request.addRoom(
                    null,
                    thread.getEntityID(),
                    new AddRoomRequest.AddRoomCallback() {
                        @Override
                        public void onResult(ApiResponse result) {
                            if (result != null) {
                                JSONObject object = result.getDataObject();
                                ChatRoomListBean roomListBean = parseRoomListBean(object);
                                // This local thread shadows the parameter and is fetched or
                                // created by the room id from the server reply.
                                BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, roomListBean.getRoomId());
                                thread.setName(roomListBean.getRoomName());
                                thread.setLogo(roomListBean.getRoomLogo());
                                thread.setRole(roomListBean.getUserRole());
                                thread.setCreationDate(new Date(roomListBean.getRoomCreatTime()));
                                thread.setType(roomListBean.getRoomType());
                                thread.setDescription(roomListBean.getDescription());
                                thread.setReadTime(new Date(roomListBean.getLastUserReadTime()));
                                thread.setCreatorEntityId(roomListBean.getRoomCreator());
                                thread.setChatInvite(roomListBean.isRoomInvite());
                                thread.setRoomMemberCount(roomListBean.getRoomUsersCount());
                                thread.setNotChangeName(roomListBean.isNotChangeName());
                                thread.setInRoom(true);
                                DaoCore.updateEntity(thread);
                            }
                            getChatCore()
                                    .sendMessage(chatMessage)
                                    .then(
                                            new DoneCallback() {
                                                @Override
                                                public void onDone(Object o) {
                                                    BMessage message = (BMessage) o;
                                                    callback.onMessage(message);
                                                }
                                            },
                                            new FailCallback() {
                                                @Override
                                                public void onFail(Object o) {
                                                    DeferredFailure failure = (DeferredFailure) o;
                                                    callback.onError(failure);
                                                }
                                            });
                        }
                    });
        } else {
            getChatCore()
                    .sendMessage(chatMessage)
                    .then(
                            new DoneCallback() {
                                @Override
                                public void onDone(Object o) {
                                    BMessage message = (BMessage) o;
                                    callback.onMessage(message);
                                }
                            },
                            new FailCallback() {
                                @Override
                                public void onFail(Object o) {
                                    DeferredFailure failure = (DeferredFailure) o;
                                    callback.onError(failure);
                                }
                            });
        }
    }

    /**
     * Returns true when target is more than 300 seconds after current, both in milliseconds.
     * Example: target 400,000 and current 50,000 give 350 seconds, which is true. A zero argument,
     * or a target earlier than current, gives false.
     */
    public boolean isOverFiveMinutes(long target, long current) {
        if (target == 0 || current == 0) return false;
        long second = (target - current) / 1000;
        return second > 300L;
    }

    /**
     * @param activity the target activity that the user will interact with
     * @param showDialog whether or not show an update dialog
     * @return true if google service is available
     */
    public boolean ensureGooglePlayServices(Activity activity, boolean showDialog) {
        try {
            GoogleApiAvailability service = GoogleApiAvailability.getInstance();
            int status = service.isGooglePlayServicesAvailable(activity);
            if (status != ConnectionResult.SUCCESS) {
                if (showDialog) {
                    if (service.isUserResolvableError(status)) {
                        showGoogleServiceDialog(activity);
                    } else {
                        // Used for errors the user cannot resolve, where the library's own error
                        // dialog is shown instead of the update prompt.
                        GoogleApiAvailability.getInstance().getErrorDialog(activity, status, 0, null).show(); // show
                        // google
                        // dialog
                    }
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (showDialog) showGoogleServiceDialog(activity);
            return false;
        }
    }

    /**
     * Matches message types 10, 11 and 12; getType must not be null, because it is unboxed here.
     */
    public boolean isSpecialMessageType(BMessage message) {
        return message.getType().intValue() == 11
                || message.getType().intValue() == 10
                || message.getType().intValue() == 12;
    }

    /**
     * Clears the static instance, so the next getInstance builds a new manager. currentUser is
     * cleared on this old object, which callers may still hold.
     */
    public void reset(){
        instance = null;
        currentUser = null;
    }

    /**
     * Returns the two ids of an "x-a-b" thread id in their order. Example: "0-17-42" gives ["17",
     * "42"]. Any other number of parts gives an empty list.
     */
    public ArrayList<String> splitThreadId(String threadId) {
        ArrayList<String> ids = new ArrayList<>();
        String[] arr = threadId.split("-");
        if (arr.length == 3) {
            ids.add(arr[1]);
            ids.add(arr[2]);
        }
        return ids;
    }

    /**
     * Newest threads first, by creation date. If the query throws, an empty list is returned.
     */
    public List<BThread> loadThreads() {
        List<BThread> threads = new ArrayList<>();
        try {
            threads =
                    DaoCore.fetchEntitiesWithOrder(
                            BThread.class,
                            BThreadDao.Properties.CreationDate,
                            DaoCore.ORDER_DESC);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return threads;
    }


    /**
     * Guests are sent to the join screen, and chat needs Google Play services, with an update
     * dialog shown if they are missing. Only a non-empty target other than "0" opens a room: an
     * existing local thread under the buildThreadId id is reused and undeleted, otherwise a room
     * is created. In every other case the method does nothing.
     */
    public void openChatRoom(Activity context, TapaTalkToChatBean bean) {
        if (UserSession.getInstance().isGuest()) {
            ObJoinActivity.startJoin(context, "data_from_chat", null);
            return;
        }
        if (!ensureGooglePlayServices(context, true)) return;
        boolean fastChat = !StringUtils.isEmpty(bean.getTargetAuid()) && !"0".equals(bean.getTargetAuid());
        if (fastChat) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.loading));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            BThread chatThread =
                    DaoCore.fetchEntity(BThread.class, buildThreadId(bean.getTargetAuid()));
            if (chatThread != null) {
                // A room the partner started has no name yet: it takes the bean's, as a created one does.
                if (StringUtils.isEmpty(chatThread.getName())) {
                    chatThread.setName(bean.getTapaUserName());
                    DaoCore.updateEntity(chatThread);
                }
                if (chatThread.isDeleted()) {
                    chatThread.setDeleted(false);
                    DaoCore.updateEntity(chatThread);
                }
                progressDialog.dismiss();
                ChatRoomChatActivity.startFromChatBean(context, chatThread, bean);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("name", bean.getTapaUserName());
                map.put("imageThumbnail", bean.getTargetAvatar());
                // The new user's name and thumbnail are packed as a JSON string for the BUser
                // constructor, taken from the bean's name and avatar.
                BUser user = new BUser(bean.getTargetAuid(), new JSONObject(map).toString());
                getChatCore()
                        .createRoom(context, user)
                        .done(
                                new DoneCallback() {
                                    @Override
                                    public void onDone(Object o) {
                                        BThread thread = (BThread) o;
                                        DebugLog.logInfo("creatchat", "creat room success  " + thread.getEntityID());
                                        progressDialog.dismiss();
                                        ChatRoomChatActivity.startFromChatBean(context, thread, bean);
                                    }
                                })
                        .fail(
                                new FailCallback() {
                                    @Override
                                    public void onFail(Object o) {
                                        DeferredFailure failure = (DeferredFailure) o;
                                        progressDialog.dismiss();
                                        // On a failed room creation the spinner is closed and no
                                        // room is opened.
                                        ChatManager.this.onChatReset();
                                    }
                                });
            }
        }
    }

    /**
     * Makes sure Google Play services are ready before logging in. On success, and only when no
     * login is running and chat is enabled, it installs a fresh adapter and logs in with the
     * cached token or a new one. Failure or cancel clears loggingIn and reports onLoginFailure.
     */
    public void initChatSdk(final Activity activity, final boolean reLoginIfDisconnected) {
        DebugLog.log("Chat-Tracking", "begin to init chat");
        // The application context replaces the activity, so later requests do not depend on the
        // activity staying alive.
        this.context = activity.getApplication();
        GoogleApiAvailability.getInstance()
                .makeGooglePlayServicesAvailable(activity)
                .addOnSuccessListener(
                        new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object o) {
                                Void aVoid = (Void) o;
                                if (!loggingIn && UserSession.getInstance().isChatEnabled()) {
                                    loggingIn = true;
                                    NetworkManager.init(context.getApplicationContext());
                                    FirebaseChatAdapter adapter =
                                            new FirebaseChatAdapter(context.getApplicationContext());
                                    NetworkManager.getInstance().setNetworkAdapter(adapter);
                                    // a cached token is only reused when no fresh login is requested
                                    if (!reLoginIfDisconnected) {
                                        String cachedToken =
                                                preferences.getString("firebase_token", "");
                                        if (!StringUtils.isEmpty(cachedToken)) {
                                            loginToFirebase(cachedToken);
                                            // Writes the cached token back under the same key
                                            // before the login result is known.
                                            preferences.edit().putString("firebase_token", cachedToken).apply();
                                        } else {
                                            fetchFirebaseToken();
                                        }
                                    } else {
                                        fetchFirebaseToken();
                                    }
                                } else {
                                    DebugLog.log("Chat-Tracking", "Previous task is login in Chat");
                                }
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                loggingIn = false;
                                String errorMessage = "Google Services Connection failed with exception:" + e;
                                DebugLog.log("Chat-Tracking", errorMessage);
                                if (listener != null) {
                                    listener.onLoginFailure();
                                }
                            }
                        })
                .addOnCanceledListener(
                        new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                loggingIn = false;
                                String errorMessage = "Cancel Google Services Connection";
                                DebugLog.log("Chat-Tracking", errorMessage);
                                if (listener != null) {
                                    listener.onLoginFailure();
                                }
                            }
                        });
    }

    /**
     * Blocks the other party of a 1to1 thread. A type-2 connection from the current user is stored
     * locally, which is the type isConnectedUser and getConnectedUserIds look for, and the int
     * setting "block_<id>" is set to 1 on the server, without a callback.
     */
    public void blockUser(BThread chatThread) {
        String blockAuid = getOtherUserId(chatThread.getEntityID());
        BUser thisUser = DaoCore.fetchOrCreateEntity(BUser.class, blockAuid);
        BUser currentUser = getCurrentUser();
        currentUser.connectUser(thisUser, 2);
        String url = ServiceUrls.addIntSettingUrl(context, "block_" + blockAuid, 1);
        ForumOpener.fetchRemote(context, url, (ForumOpener.ForumCallback) null);
    }

    /**
     * Installs a new adapter, and initializes the DAO layer if it is not ready yet, whenever no
     * adapter is set. This lets callers use chat even when initChatSdk has not run.
     */
    public NetworkAdapter getChatCore() {
        if (NetworkManager.getInstance().getNetworkAdapter() == null) {
            FirebaseChatAdapter adapter = new FirebaseChatAdapter(context.getApplicationContext());
            NetworkManager.getInstance().setNetworkAdapter(adapter);
            if (!DaoCore.chatDaoInit) DaoCore.init(context.getApplicationContext());
        }
        return NetworkManager.getInstance().getNetworkAdapter();
    }

    /**
     * Returns the id in the thread id that is not the current user's. Example: "0-17-42" with self
     * 42 gives "17". If neither part matches, the first id is returned; a thread id that is not in
     * three parts gives null.
     */
    public String getOtherUserId(String threadId) {
        String[] arr = threadId.split("-");
        String selfEntityId = getCurrentUser().getEntityID();
        if (arr.length == 3) {
            return arr[1].equals(selfEntityId) ? arr[2] : arr[1];
        }
        return null;
    }

    /**
     * Looks for a message with type 10 in this thread, passing 10 and the thread's row id for the
     * Type and ThreadId properties in that order.
     */
    public boolean hasMessages(BThread thread) {
        BMessage message = DaoCore.fetchEntityWithProperties(BMessage.class, new Property[]{BMessageDao.Properties.Type, BMessageDao.Properties.ThreadId}, 10, thread.getId());
        return message != null;
    }

    /**
     * Cached and fetched again from the adapter only when the session's user id no longer matches
     * the cached user's entity id, such as after an account switch.
     */
    public BUser getCurrentUser() {
        String userId = String.valueOf(UserSession.getInstance().getUserId());
        if (currentUser == null || !userId.equals(currentUser.getEntityID())) {
            currentUser = getChatCore().getUser(String.valueOf(UserSession.getInstance().getUserId()));
        }
        return currentUser;
    }

    /**
     * True only for a 1to1 thread whose other party has a type-2 connection owned by the current
     * user's row id. A null thread, a missing type or id, or a thread of another type gives false.
     */
    public boolean isConnectedThread(BThread thread) {
        if (thread == null ||
                StringUtils.isEmpty(thread.getType()) ||
                StringUtils.isEmpty(thread.getEntityID()) ||
                !"1to1".equals(thread.getType())) return false;
        String targetEntity = getOtherUserId(thread.getEntityID());
        BUserConnection connection = StringUtils.isEmpty(targetEntity) ? null :
                DaoCore.fetchEntityWithProperties(BUserConnection.class, new Property[]{BUserConnectionDao.Properties.OwnerId, BUserConnectionDao.Properties.EntityID, BUserConnectionDao.Properties.Type},
                        getCurrentUser().getId(), targetEntity, 2);
        return connection != null;
    }

    /**
     * Same type-2 connection lookup as isConnectedThread, with the target given directly; an empty
     * target returns false without any query.
     */
    public boolean isConnectedUser(String targetEntity) {
        if (StringUtils.isEmpty(targetEntity)) return false;
        BUserConnection connection = DaoCore.fetchEntityWithProperties(BUserConnection.class, new Property[]{BUserConnectionDao.Properties.OwnerId, BUserConnectionDao.Properties.EntityID, BUserConnectionDao.Properties.Type},
                getCurrentUser().getId(), targetEntity, 2);
        return connection != null;
    }

    public HashMap<String, MessageChildListener> getPluginMap() {
        return pluginMap;
    }

    /**
     * A 1to1 thread counts as in the room even when its inRoom flag is false. An unknown id gives
     * false.
     */
    public boolean isThreadInRoom(String threadId) {
        BThread thread = DaoCore.fetchEntity(BThread.class, threadId);
        return thread != null && (thread.getInRoom() || "1to1".equals(thread.getType()));
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Collects the target entity ids of all type-2 connections owned by the current user. It
     * returns an empty list when there are none.
     */
    public List<String> getConnectedUserIds() {
        List<String> userIds = new ArrayList<>();
        List<BUserConnection> connections = DaoCore.fetchEntitiesWithProperties(BUserConnection.class, new Property[]{BUserConnectionDao.Properties.OwnerId, BUserConnectionDao.Properties.Type}, getCurrentUser().getId(), 2);
        if (connections != null && connections.size() > 0) {
            for (BUserConnection connection : connections) {
                userIds.add(connection.getEntityID());
            }
        }
        return userIds;
    }

    /**
     * Reflects the most recent connected flag received after login. It stays false until the first
     * report arrives.
     */
    public boolean isFirebaseConnected() {
        return firebaseConnected;
    }

    /**
     * Set to true only by a successful login; nothing in this class sets it back to false.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Used by sendMessage to report the sent message or the failure from the adapter.
     */
    public interface MessageCallback {
        void onMessage(BMessage message);

        void onError(DeferredFailure failure);
    }
}
