/*
 * Chat network adapter that does several jobs. It signs a Firebase user into the chat layer, sends
 * messages, creates and leaves rooms through an HTTP API, and resolves local user entities. Its
 * asynchronous calls return jdeferred promises. Login passes the user's uid to saveAuthData under
 * "authentication-id", the same key that getCurrentUser and getUser later read from
 * PreferenceStore to choose the local BUser. Logout reverses login: it takes the database offline,
 * signs out of Firebase and resets the FirebaseChatManager singleton.
 */
package com.syledor.tapatalkpro.chat.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.api.SuccessFlagQuery;
import com.syledor.tapatalkpro.chat.api.UrlRequest;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirebaseMessageEntity;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirebaseThreadEntity;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirebaseUserEntity;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.request.BaseUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import chat.sdk.core.error.DeferredFailure;
import lib.chatsdk.core.prefs.PreferenceStore;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidExecutionScope;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONArray;
import org.json.JSONException;

public class FirebaseChatAdapter extends BFirebaseNetworkAdapter {

    /**
     * authStatus is set to HANDLING_F_USER before any work. A null user sets it back to IDLE and
     * rejects with code 10. Otherwise the promise resolves on the background scope with the local
     * user entity.
     */
    @Override
    public Promise<BUser, DeferredFailure, Void> loginWithUser(final FirebaseUser firebaseUser) {
        final Deferred<BUser, DeferredFailure, Void> deferred = new ScopedDeferredObject<>(AndroidExecutionScope.BACKGROUND);
        authStatus = AuthStatus.HANDLING_F_USER;
        try {
            if (firebaseUser == null) {
                authStatus = AuthStatus.IDLE;
                deferred.reject(new DeferredFailure(10));
            }
            else {
                // getResult reads the token task synchronously without forcing a refresh. If the
                // task has not completed, it throws, and the catch below rejects with code 105.
                com.google.firebase.auth.GetTokenResult auth = firebaseUser.getIdToken(false).getResult();
                String authentication = auth.getToken();
                String firebaseToken = firebaseUser.getUid();
                Map<String, Object> authData = new HashMap<>();
                // The uid, not the token, is stored under "authentication-id". The id token goes
                // under "token".
                authData.put("authentication-id", firebaseToken);
                authData.put("token", authentication);
                saveAuthData(authData);
                FirebaseUserEntity firebaseUserEntity = FirebaseUserEntity.fromId(firebaseToken);
                firebaseUserEntity.updateFromFirebase(firebaseUser);
                // The database goes online and room observation for this uid starts before the
                // promise resolves, so callers receive the user only after observation has been
                // set up.
                com.google.firebase.database.DatabaseReference.goOnline();
                FirebaseChatManager.getInstance().observeUserRooms(firebaseToken);
                deferred.resolve(firebaseUserEntity.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // jdeferred's reject throws when the deferred is no longer pending, so the call has
            // its own guard.
            try {
                deferred.reject(new DeferredFailure(105, "Task is not complete"));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return deferred.promise();
    }

    public FirebaseChatAdapter(Context context) {
        super(context);
    }

    @Override
    public Promise<BMessage, DeferredFailure, BMessage> sendMessage(BMessage message) {
        ScopedDeferredObject<BMessage, DeferredFailure, BMessage> pro =
                (ScopedDeferredObject<BMessage, DeferredFailure, BMessage>) new FirebaseMessageEntity(message)
                        .sendToServer();
        pro.done(new DoneCallback<BMessage>() {
            @Override
            public void onDone(final BMessage message) {
                // After the server accepts the message, it is pushed as the thread's last message
                // using the thread's type.
                new FirebaseThreadEntity(message.getThread())
                        .pushLastMessage(message, message.getThread().getType());

                // For private threads, keep the local message date in sync with the server time.
                BFirebaseNetworkAdapter adapter = FirebaseChatAdapter.this;
                if (adapter.hasValidKeys() && !message.getThread().isPublic())
                {
                    // Reads the stored message once from the thread's "messages" child, and
                    // MessageDateListener copies its server time into the local message.
                    FirebasePaths.getThreadRef(message.getThread().getEntityID(), message.getThread().getType()).child("messages").child(message.getEntityID()).addListenerForSingleValueEvent(new MessageDateListener(adapter, message));

                }
            }
        }).fail(new FailCallback<DeferredFailure>() {
            @Override
            public void onFail(DeferredFailure o) {

            }
        });

        return pro.promise();
    }


    @Override
    public void logout(Activity activity) {
        if (ChatManager.checkGooglePlayServices(activity)){
            BUser user = getCurrentUser();
            if (user!=null)
            {
                getLogoutHandler().onLogout(user);
            }
            com.google.firebase.database.DatabaseReference.goOffline();
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.signOut();
            // The chat manager singleton is reset last, so the next login starts with a fresh
            // instance.
            FirebaseChatManager.getInstance().resetInstance();
        }
    }

    @Override
    public Promise<Void, DeferredFailure, Void> leaveRoom(final BThread thread) {
        // The promise resolves with null when the success flag is set, and rejects with a null
        // failure otherwise.
        final Deferred<Void, DeferredFailure, Void> deferred = new DeferredObject<>();

        final Context applicationContext = TapatalkApp.getInstance().getApplicationContext();
        SuccessFlagQuery currentUser = new SuccessFlagQuery(applicationContext);
        final String room_id = thread.getEntityID();
        // The request carries the session user id, the session token and the thread's entity id as
        // the room id.
        String url="https://apis.chatservice.example/api/firebase/leave_room?au_id="+ UserSession.getInstance().getUserId()+"&token="+ UserSession.getInstance().getToken()+"&room_id="+room_id;
        String firebaseUrl= BaseUrls.buildUrlWithDefaults(applicationContext,url);
        currentUser.querySuccess(firebaseUrl, new SuccessFlagQuery.SuccessFlagQueryCallback() {
            @Override
            public void onSuccess(boolean success) {
                if (success) {
                    deferred.resolve(null);
                } else {
                    deferred.reject(null);
                }


            }
        });
        return deferred.promise();

    }

    @Override
    public BUser getCurrentUser() {
        SharedPreferences prefs = PreferenceStore.preferences;
        String authKey;
        if (prefs == null) {
            authKey = "";
        } else {
            authKey = prefs.getString("authentication-id", "");
        }
        BUser user ;
        if (androidx.core.app.AppHelpers.isNotEmpty(authKey)){
            user = DaoCore.fetchOrCreateEntity(BUser.class, authKey);
            if (user!=null){
                return user;
            }
        }
        user = getUser(UserSession.getInstance().getUserId() + "");
        return user;
    }

    @Override
    public BUser getUser(String id) {
        SharedPreferences prefs = PreferenceStore.preferences;
        String auth;
        if (prefs == null) {
            auth = "";
        } else {
            auth = prefs.getString("authentication-id", "");
        }
        BUser user = null;
        Long nullId = 0l;
        if (androidx.core.app.AppHelpers.isNotEmpty(auth)) {
            if (auth.equals(id)) {
                user = DaoCore.fetchOrCreateEntity(BUser.class, auth);
                if (user==null){
                    return new BUser(nullId);
                }
            }else {
                user = DaoCore.fetchOrCreateEntity(BUser.class, id);
                if (user==null){
                    return new BUser(nullId);
                }
            }
        }else{
            user = DaoCore.fetchOrCreateEntity(BUser.class, id);
            if (user==null){
                return new BUser(nullId);
            }
        }
        String userName = UserSession.getInstance().getUserName();
        // Only a non-empty stored name is replaced. A user named "old" while the session name is
        // "new" becomes "new" and is persisted; an empty name stays empty.
        if (!StringUtils.isEmpty(user.getName())
                && !user.getName().equals(userName)) {
            user.setName(userName);
            user = DaoCore.fetchOrCreateEntity(BUser.class, user.getEntityID());
            DaoCore.updateEntity(user);
        }
        return user;

    }


    @Override
    public Promise<BThread, DeferredFailure, Void> createRoom(final Context context, final List<BUser> users) {
        final Deferred<BThread, DeferredFailure, Void> createRoomDeferred = new ScopedDeferredObject<>(AndroidExecutionScope.BACKGROUND);


        final BUser userCreated = ChatManager.getInstance().getCurrentUser();

        UrlRequest currentUser = new UrlRequest(context);
        String ids = ChatManager.getInstance().joinEntityIds(users);
        String url="https://apis.chatservice.example/api/firebase/create_room?au_id="+ UserSession.getInstance().getUserId()+"&token="+ UserSession
                .getInstance().getToken()+"&invitee_ids="+ids;
        String firebaseUrl= BaseUrls.buildUrlWithDefaults(context,url);
        currentUser.request(firebaseUrl, new UrlRequest.UrlCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response == null) {
                    createRoomDeferred.reject(null);
                    return;
                }
                if (response.isStatusOk()) {
                    String rid = "";
                    String type = "";
                    String name = "";
                    boolean newRoom = true;
                    JSONArray users_id = null;
                    // If parsing fails, or no rid is returned, the request is rejected with code 19.
                    try {
                        JsonConfigReader data = new JsonConfigReader(response.getDataObject());
                        rid = data.getString("rid", "");
                        type = data.getString("type", "");
                        name = data.getString("name", "");
                        // Missing fields fall back to JsonConfigReader's default constants rather
                        // than the local initial values.
                        newRoom = data.getBoolean("new_room", JsonConfigReader.defaultBoolean);
                        users_id = data.getJSONArray("users", JsonConfigReader.defaultArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                        createRoomDeferred.reject(new DeferredFailure(19, context.getString(R.string.creat_room_failed)));
                        return;
                    }
                    if (StringUtils.isEmpty(rid)) {
                        createRoomDeferred.reject(new DeferredFailure(19, context.getString(R.string.creat_room_failed)));
                        return;
                    }

                    // The room is looked up or created locally by the returned rid, so a room that
                    // already exists reuses its stored entity.
                    BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, rid);

                    // The creator id is written only when the server reports a new room; for an
                    // existing room the stored creator is kept.
                    if (newRoom)
                        thread.setCreatorEntityId(userCreated.getEntityID());

                    if (thread.getCreationDate() == null)
                        thread.setCreationDate(new Date());

                    // Name precedence: a non-empty name from the server, then any stored name,
                    // then the rid itself.
                    if (!StringUtils.isEmpty(name)) {
                        thread.setName(name);
                    }

                    if (StringUtils.isEmpty(thread.getName())) {
                        thread.setName(rid);
                    }

                    thread.setType(type);

                    // For "1to1" rooms the first invitee's name and thumbnail replace the room
                    // name and logo. This requires a non-empty users list, because get(0) on an
                    // empty list throws.
                    if ("1to1".equals(type)) {
                        if (users.get(0)!=null) {
                            thread.setName(users.get(0).getName());
                            thread.setLogo(users.get(0).getPictureThumbnail());
                        }
                    }

                    ArrayList<BUser> _users = new ArrayList<>();
                    if (users_id != null) {
                        // When the server sends a users array, this logo replaces the one set for
                        // "1to1" rooms. Two members give the creator's thumbnail; three or more
                        // give an empty logo.
                        thread.setLogo(users_id.length() < 3 ? userCreated
                                .getPictureThumbnail() : "");
                        // Each id becomes a local user entity. An entry that fails to read is
                        // logged and skipped, so the member count covers only the users that were
                        // loaded.
                        for (int i = 0; i < users_id.length(); i++) {
                            BUser recipient = null;
                            try {
                                String userId = String.valueOf(users_id.get(i));
                                recipient = DaoCore.fetchOrCreateEntity(BUser.class, "" + userId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (recipient != null) {
                                _users.add(recipient);
                            }
                        }
                    }else {
                        thread.setLogo("");
                    }
                    thread.setUserCreated(true);
                    thread.setNotChangeName(true);
                    // "invitegroup" rooms get role 2 and every other type gets 0. type is never
                    // null here because its parse default is "".
                    thread.setRole(type.equals("invitegroup") ? 2 : 0);
                    thread.setRoomMemberCount((long) _users.size());
                    DebugLog.log("chat_count","creat room sucess memCount="+thread.getRoomMemberCount());
                    thread.setDescription("");
                    DaoCore.updateEntity(thread);

                    // The members' profiles start loading, and the promise then resolves without
                    // waiting for them.
                    ChatManager.getInstance().loadUsersFromList(_users, null);

                    createRoomDeferred.resolve(thread);
                }else {
                    createRoomDeferred.reject(new DeferredFailure(19, context.getString(R.string.creat_room_failed)));
                }
            }
        });

        return createRoomDeferred.promise();
    }

}
