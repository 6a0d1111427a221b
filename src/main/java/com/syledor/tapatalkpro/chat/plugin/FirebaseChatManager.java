/*
 * Keeps the chat's Firebase subscriptions for the signed-in user and passes their results to
 * registered Event observers. The observe methods attach Realtime Database listeners for room
 * metadata, thread meta, usersMeta and messages. Each records its id in a synchronized list so
 * that a repeat call does nothing, and stores its listener in the listeners map under a string key
 * that the matching remove method looks up. The listener classes receive MainThreadHandler, whose
 * message codes select a notify method that runs on the main looper and walks the events map.
 * onUserChanged tears all of this down and empties the lists, so observation can start again.
 */
package com.syledor.tapatalkpro.chat.plugin;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.AppHelpers;

import chat.sdk.network.interfaces.ChatEventHandler;
import chat.sdk.network.managers.NetworkAdapter;
import chat.sdk.network.managers.NetworkManager;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.dao.entities.Entity;
import com.ralberia.chatsdk.network.events.AbstractEventManager;
import com.ralberia.chatsdk.network.events.Event;
import com.ralberia.chatsdk.network.events.TypedEvent;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirebaseThreadEntity;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirebaseUserEntity;
import com.syledor.tapatalkpro.chat.plugin.chatsync.FirstLoginLoader;
import com.syledor.tapatalkpro.chat.plugin.chatsync.LastMessageListener;
import com.syledor.tapatalkpro.chat.plugin.chatsync.RoomsUpdateListener;
import com.syledor.tapatalkpro.chat.plugin.chatsync.ThreadLinkListener;
import com.syledor.tapatalkpro.chat.plugin.chatsync.ThreadValueListener;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdeferred.Deferred;

public class FirebaseChatManager extends AbstractEventManager implements ChatEventHandler {
    /**
     * Built by the first getInstance call. resetInstance clears it so that the next call builds a
     * fresh manager.
     */
    private static FirebaseChatManager instance;
    /**
     * Observers keyed by Event.getTag(), with one entry per tag. Every notify method iterates
     * these values and skips null entries.
     */
    private ConcurrentHashMap<String, Event> events = new ConcurrentHashMap<>();
    /**
     * Ids of threads whose meta listener observeThread has attached. roomsListener checks it
     * through isThreadJoined, and removeThreadListener takes ids out again.
     */
    private List<String> joinedThreadIds = new ArrayList<>();
    /**
     * Ids passed to observeUser. It guards against attaching a second usersMeta listener, and
     * removeUserListener or onUserChanged removes entries.
     */
    private List<String> loadedUserIds = new ArrayList<>();
    /**
     * Ids passed to observeMessages, so each thread gets one first-page listener until
     * removeMessageListener or onUserChanged drops the id.
     */
    private List<String> messageThreadIds = new ArrayList<>();
    private List<String> syncedIds = new ArrayList<>();
    /**
     * Ids passed to observeRoomsUpdated. A listed id makes later calls resolve their deferred at
     * once.
     */
    private List<String> metaUserIds  = new ArrayList<>();
    private List<String> sessionIds = new ArrayList<>();
    /**
     * Keys stored here are "user_meta_"+userId, "user_"+userId, the bare threadId,
     * "msg_first"+threadId and "last_message". The remove methods and onUserChanged look bindings
     * up by exact strings, including "msg_", "blocker_" and "friends_".
     */
    public ConcurrentHashMap<String, ValueListenerBinding> listeners = new ConcurrentHashMap<>();

    /**
     * Id whose users/<id>/rooms node roomsListener is attached to. observeUserRooms compares
     * against it, observeUser hands it to ThreadLinkListener, and onUserChanged uses it to build
     * the path it detaches from before resetting it.
     */
    private String currentUserId = "";
    /**
     * Non-null after the first attachRootListener call, which turns every later call into a no-op.
     */
    private LastMessageListener rootListener = null;
    /**
     * App shared preferences. loadDeletedMessages keeps its per-thread resume key here, under
     * "loaddata_del_msgid" plus the thread id.
     */
    SharedPreferences preferences ;

    // This handlers helps us to move events to the ui thread if needed.
    public final MainThreadHandler handler = new MainThreadHandler(this);

    /**
     * Attached to users/<id>/rooms by observeUserRooms. Only onChildAdded does work, so a room
     * entry's leave, read and role values are taken as they stand when the entry is added; later
     * changes, moves and removals are ignored.
     */
    private ChildEventListener roomsListener = new ChildEventListener() {
        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildAdded(final DataSnapshot snapshot, String previousChildName) {
            // Parsing and database writes go to ChatExecutor instead of running on the thread that
            // delivered the Firebase callback.
            runOnBackground(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    // A room entry is a map holding rid and type, plus optional leave and read
                    // times (millisecond Longs passed to Date) and an optional role.
                    String roomId = (String) snapshot.child("rid").getValue();
                    String roomType = (String) snapshot.child("type").getValue();
                    Map map = (Map) snapshot.getValue();
                    // Any leave key marks the room as left, whatever its value. Only a Long value
                    // also sets the leave date.
                    boolean left = map.containsKey("leave");

                    // Entries without a rid or type are skipped. Deleted messages are purged for
                    // every valid entry, even when the thread is already joined.
                    if (!StringUtils.isEmpty((CharSequence) roomId) && roomType != null) {
                        loadDeletedMessages(roomId, roomType);

                        // Only threads not yet in joinedThreadIds are built, saved, subscribed and
                        // announced here.
                        if (!isThreadJoined(roomId)) {
                            FirebaseThreadEntity threadEntity = new FirebaseThreadEntity(DaoCore.fetchOrCreateEntity(BThread.class, roomId));
                            threadEntity.setType(roomType);
                            threadEntity.setLeft(left);

                            if (map.containsKey("leave") && map.get("leave") instanceof Long) {
                                Long leaveTime = (Long) map.get("leave");
                                threadEntity.setLeaveDate(new Date(leaveTime.longValue()));
                            }

                            if (map.containsKey("read") && map.get("read") instanceof Long) {
                                Long readTime = (Long) map.get("read");
                                threadEntity.setReadTime(new Date(readTime.longValue()));
                            }

                            // A missing role is stored as an empty string rather than null.
                            threadEntity.setRole(map.containsKey("role") ? (String) map.get("role") : "");

                            // The entity is saved before subscribe and fetchAsync run.
                            // notifyThreadAdded is then called directly on this executor thread
                            // rather than through the handler.
                            DaoCore.saveEntity((Entity) threadEntity.getEntity());
                            threadEntity.subscribe();
                            threadEntity.fetchAsync();

                            notifyThreadAdded(roomId);
                        }
                    }
                }
            });
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }
    };

    /**
     * Listener classes get this handler so their notifications run on the main looper. It holds
     * the manager weakly, so messages that arrive after the manager is gone are dropped.
     */
    public static class MainThreadHandler extends Handler{

        WeakReference<FirebaseChatManager> managerRef;

        public MainThreadHandler(FirebaseChatManager manager) {
            super(Looper.getMainLooper());
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (managerRef.get() == null)
                return;

            // msg.what selects the notify method. 0 takes a BUser, 1 a BMessage, 2 a thread id
            // String, 3 the Bundle keys threadID and userID, 4 a BUser for a follower change, 6 a
            // follower change with no argument, 8 the blocked list and 9 the friends list. Any
            // other code does nothing.
            switch (msg.what){
                case 0: {
                    managerRef.get().notifyUserDetailsChanged((BUser) msg.obj);
                }
                break;
                case 1: {
                    managerRef.get().notifyMessageEvent((BMessage) msg.obj);
                }
                break;
                case 2: {
                    managerRef.get().notifyThreadEvent((String) msg.obj);
                }
                break;
                case 3: {
                    managerRef.get().notifyThreadEventInThread(msg.getData().getString("threadID"), msg.getData().getString("userID"));
                }
                break;
                case 6: {
                    managerRef.get().notifyFollowerEvent();
                }
                break;
                case 4: {
                    managerRef.get().notifyFollowerEventForUser((BUser) msg.obj);
                }
                break;
                case 8: {
                    managerRef.get().notifyBlockedChanged();
                }
                break;
                case 9: {
                    managerRef.get().notifyFriendsChanged();
                }
            }
        }
    }

    /**
     * The constructor reads shared preferences through TapatalkApp.getInstance(), so the
     * application object must exist before the first call.
     */
    public static FirebaseChatManager getInstance(){
        if (instance == null)
            instance = new FirebaseChatManager();
        return instance;
    }

    private FirebaseChatManager(){
        //To lock lists so it will be thread safe.
        joinedThreadIds = Collections.synchronizedList(joinedThreadIds);
        loadedUserIds = Collections.synchronizedList(loadedUserIds);
        messageThreadIds = Collections.synchronizedList(messageThreadIds);
        syncedIds = Collections.synchronizedList(syncedIds);
        metaUserIds = Collections.synchronizedList(metaUserIds);

        // Loaded once per instance and used by loadDeletedMessages.
        preferences = PreferenceUtil.getSharedPreferences(TapatalkApp.getInstance().getApplicationContext());
    }

    /**
     * Background work goes through the shared ChatExecutor, the same executor that onUserChanged
     * resets.
     */
    private void runOnBackground(Runnable runnable){
        ChatExecutor.getInstance().execute(runnable);
    }

    @Override
    public void addEvent(Event event) {
        // The new event is stored first, then the one it displaced under the same tag is disposed.
        // At most one Event per tag stays in the map.
        Event previousEvent = events.put(event.getTag(), event);

        if (previousEvent != null){
            previousEvent.dispose();
        }
    }

    /**
     * Only the first call attaches; later calls with any query or listener are ignored.
     */
    public void attachRootListener(Query rootReference, LastMessageListener listener){
        if (rootListener == null){
            rootListener = listener;
            // LastMessageListener is accepted as a ListenerToken just below, and ListenerToken
            // implements ValueEventListener, so this cast holds.
            rootReference.addValueEventListener((ValueEventListener) listener);
            // Bound as the other listeners are, so signing out of chat (onUserChanged) detaches it.
            registerListener("last_message", rootReference.getRef().toString(), listener);
        }
    }

    /**
     * Pairs the listener with the reference path it listens on and stores the pair under key. An
     * earlier binding under the same key is overwritten by the put.
     */
    private ValueListenerBinding registerListener(String key, String path, ListenerToken listenerToken){
        ValueListenerBinding binding = new ValueListenerBinding(listenerToken, path);
        listeners.put(key, binding);
        return binding;
    }

    /**
     * Follows the signed-in user's room index (users/<id>/rooms): roomsListener subscribes each
     * room listed there and observes its messages. onUserChanged detaches it again.
     */
    public void observeUserRooms(String userId) {
        // A repeat call for the current id returns here, which keeps roomsListener from being
        // added twice to the same rooms node.
        if (userId.equals(currentUserId))
            return;
        currentUserId = userId;
        FirebasePaths.getUserRef(userId).child("rooms").addChildEventListener(roomsListener);
    }

    @Override
    public void onUserChanged(BUser user) {
        // The blocker_ and friends_ bindings are looked up by the network adapter's current user
        // id, so getCurrentUser() must not return null here.
        ValueListenerBinding binding = listeners.get("blocker_".concat(NetworkManager.getInstance().getNetworkAdapter().getCurrentUser().getEntityID()));
        if (binding != null)
            binding.attach();

        binding = listeners.get("friends_".concat(NetworkManager.getInstance().getNetworkAdapter().getCurrentUser().getEntityID()));
        if (binding != null)
            binding.attach();

        // Unsubscribe to all threads.
        for (BThread thread : user.getThreads()) {
            FirebaseThreadEntity threadEntity = new FirebaseThreadEntity(thread);
            threadEntity.unsubscribe();
            threadEntity.leaveRoom();

            threadEntity.clearMessages();
        }

        // Each connection of type 0 has its remote data removed off the calling thread.
        Runnable block = new Runnable() {
            @Override
            public void run() {
                for (BUser u :user.connectionsWithType(0)) {
                    FirebaseUserEntity entity = FirebaseUserEntity.of(u);
                    entity.removeRemote();
                }
            }
        };

        ChatExecutor.getInstance().execute(block);

        // The user's own remote entry is removed, and hasValidKeys called, only when the adapter
        // carries FirebaseAdapterMarker. The cast below requires every such adapter to be a
        // BFirebaseNetworkAdapter.
        if (NetworkManager.getInstance().getNetworkAdapter() instanceof FirebaseAdapterMarker){
            NetworkAdapter adapter = NetworkManager.getInstance().getNetworkAdapter();
            FirebaseUserEntity entity = FirebaseUserEntity.of(user);
            entity.removeRemote();

            BFirebaseNetworkAdapter firebaseNetworkAdapter = (BFirebaseNetworkAdapter) adapter;

            firebaseNetworkAdapter.hasValidKeys();
        }

        // This has to run before currentUserId is reset, because the path it detaches from is
        // built from that id.
        FirebasePaths.getUserRef(currentUserId).child("rooms").removeEventListener(roomsListener);
        currentUserId = "";

        FirebasePaths.getRoomsRef().child("public").removeEventListener(roomsListener);

        // Every remaining binding gets attach called while the map still holds it. This includes
        // last_message and the blocker_ and friends_ entries handled above; clearing first would
        // lose them.
        for (String key : listeners.keySet()){
            ValueListenerBinding listenerBinding = listeners.get(key);
            if (listenerBinding != null){
                listenerBinding.attach();
            }
        }

        ChatExecutor.getInstance().reset();

        // The observe methods register fresh bindings on their next call.
        listeners.clear();

        // Each event is disposed and then dropped, so observers must be added again after the user
        // changes.
        for (Event event : events.values()) {
            if (event != null)
                event.dispose();
        }
        events.clear();

        // Emptying these lists lets observeThread, observeUser, observeMessages and
        // observeRoomsUpdated attach again for ids already seen.
        joinedThreadIds.clear();
        syncedIds.clear();
        metaUserIds.clear();
        messageThreadIds.clear();
        loadedUserIds.clear();
        sessionIds.clear();
    }

    /**
     * Returns true only when an event with that name was present, removed and disposed. Names for
     * which AppHelpers.isBlank holds return false without touching the map.
     */
    @Override
    public boolean removeEvent(String eventName) {
        if (!AppHelpers.isBlank(eventName)) {
            Event event = events.remove(eventName);
            if (event != null)
                event.dispose();

            return event != null;
        }
        return false;
    }

    /**
     * Clears only the static field. getInstance then constructs a new manager with empty maps and
     * lists.
     */
    public void resetInstance(){
        instance = null;
    }

    /**
     * Sent to every TypedEvent, with no entity filter and a null payload. Like the other notify
     * methods, it returns false in every path.
     */
    public boolean notifyFollowerEvent(){
        for (Event event : events.values()) {
            if (event == null)
                continue;
            if (event instanceof TypedEvent)
                ((TypedEvent) event).onEvent(Event.Type.FollwerEvent, null);
        }
        return false;
    }

    /**
     * A null user sends nothing. Otherwise the user's id is the payload, and every TypedEvent gets
     * it whatever that event's own entity id is.
     */
    public boolean notifyFollowerEventForUser(BUser user){
        if (user != null) {
            for (Event event : events.values()) {
                if (event == null)
                    continue;
                if (event instanceof TypedEvent)
                    ((TypedEvent) event).onEvent(Event.Type.FollwerEvent, user.getEntityID());
            }
        }

        return false;
    }

    /**
     * Unfiltered broadcast of BlockedChangedEvent with a null payload, reached through handler
     * code 8.
     */
    public void notifyBlockedChanged(){
        for (Event event : events.values()) {
            if (event == null)
                continue;
            if (event instanceof TypedEvent)
                ((TypedEvent) event).onEvent(Event.Type.BlockedChangedEvent, null);
        }
    }

    /**
     * Unfiltered broadcast of FriendsChangeEvent with a null payload, reached through handler code
     * 9.
     */
    public void notifyFriendsChanged(){
        for (Event event : events.values()) {
            if (event == null)
                continue;
            if (event instanceof TypedEvent)
                ((TypedEvent) event).onEvent(Event.Type.FriendsChangeEvent, null);
        }
    }

    /**
     * For example, with one event whose entity id is "A" and one with no entity id,
     * notifyThreadEvent("B") reaches only the second; notifyThreadEvent("A") reaches both.
     */
    public boolean notifyThreadEvent(String threadId){
        for (Event event : events.values()) {
            if (event == null)
                continue;
            // An event whose entity id passes AppHelpers.isNotEmpty only receives its own thread; any other event
            // receives every thread. threadId must be non-null when the equals check is reached.
            if (AppHelpers.isNotEmpty(event.getEntityId()))
                if (!threadId.equals(event.getEntityId()))
                    continue;
            if (event instanceof TypedEvent){
                ((TypedEvent) event).onEvent(Event.Type.ThreadEvent, threadId);
                switch (Event.Type.ThreadEvent){
                    default:
                        break;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same filter as notifyThreadEvent but sends ThreadAddedEvent. roomsListener calls it
     * from the ChatExecutor thread.
     */
    public boolean notifyThreadAdded(String threadId){
        for (Event event : events.values()) {
            if (event == null)
                continue;
            if (AppHelpers.isNotEmpty(event.getEntityId()))
                if (!threadId.equals(event.getEntityId()))
                    continue;
            if (event instanceof TypedEvent){
                ((TypedEvent) event).onEvent(Event.Type.ThreadAddedEvent, threadId);
                switch (Event.Type.ThreadAddedEvent){
                    default:
                        break;
                }
            }
        }

        return false;
    }

    /**
     * Reached through handler code 3, where messageId receives the Bundle's userID value. The body
     * never reads that argument and sends ThreadEvent with the thread id.
     */
    public boolean notifyThreadEventInThread(String threadId, String messageId){
        for (Event event : events.values()) {

            if (event == null)
                continue;

            // Filtering here also needs threadId to pass AppHelpers.isNotEmpty. A threadId that fails that check
            // reaches every event.
            if (AppHelpers.isNotEmpty(event.getEntityId()) && AppHelpers.isNotEmpty(threadId)
                    && !event.getEntityId().equals(threadId))
                continue;

            if (event instanceof TypedEvent){
                ((TypedEvent) event).onEvent(Event.Type.ThreadEvent, threadId);
                switch (Event.Type.ThreadEvent){
                    default:
                        break;
                }
            }
        }

        return false;
    }

    /**
     * A message whose thread or thread id is null reaches every event. Every non-null event, typed
     * or not, also receives onMessageReceived with the message.
     */
    public boolean notifyMessageEvent(BMessage message){
        for (Event event : events.values()) {
            if (event == null)
                continue;
            if (AppHelpers.isNotEmpty(event.getEntityId())
                    && message.getThread() != null
                    && message.getThread().getEntityID() != null)
                if (!message.getThread().getEntityID().equals(event.getEntityId()))
                    continue;

            if (event instanceof TypedEvent)
                ((TypedEvent) event).onEvent(Event.Type.MessageEvent, message.getEntityID());

            event.onMessageReceived(message);
        }

        return false;
    }

    /**
     * A null user returns false with nothing sent. The filter applies only when both ids pass
     * isNotEmpty, so a user without an id reaches every TypedEvent.
     */
    public boolean notifyUserDetailsChanged(BUser user){

        if (user == null)
            return false;

        for (Event event : events.values()) {
            if (event == null)
                continue;
            if (AppHelpers.isNotEmpty(event.getEntityId()) && AppHelpers.isNotEmpty(user.getEntityID()))
                if (!event.getEntityId().equals(user.getEntityID()))
                    continue;
            if (event instanceof TypedEvent)
                ((TypedEvent) event).onEvent(Event.Type.UserDetailsEvent, user.getEntityID());
        }

        return false;
    }

    @Override
    public void observeRoomsUpdated(final String userId, final Deferred<Void,Void,Void > deferred){

        // The id is added before the listener is attached. A second call made before any data
        // arrives therefore resolves its deferred immediately instead of waiting.
        if (metaUserIds.contains(userId)){
            if (deferred != null)
                deferred.resolve(null);
            return;
        }

        metaUserIds.add(userId);

        DatabaseReference roomsUpdatedRef = FirebasePaths.getUserRef(userId).child("meta").child("roomsUpdated");

        // This deferred goes to RoomsUpdateListener, so resolving it on the first path is left to
        // that listener.
        RoomsUpdateListener roomsUpdateListener = new RoomsUpdateListener(userId, deferred, handler);

        ValueListenerBinding binding = registerListener("user_meta_" + userId, roomsUpdatedRef.toString(), roomsUpdateListener);

        roomsUpdatedRef.addValueEventListener((ValueEventListener) binding.getListener());
    }

    /**
     * For an id never observed, the lookup returns null and the two removes change nothing.
     */
    @Override
    public void removeUserMetaListener(String userId){
        ValueListenerBinding listenerBinding = listeners.get("user_meta_" + userId);
        if (listenerBinding != null)
            listenerBinding.attach();

        listeners.remove("user_meta_" + userId);
        metaUserIds.remove(userId);
    }

    /**
     * The id goes to getThreadRef as a room id under the type named by entityType, and child
     * events under its usersMeta node are watched. currentUserId is captured as it stands at call
     * time.
     */
    @Override
    public void observeUser(final String userId, String entityType){
        if (loadedUserIds.contains(userId))
            return;

        loadedUserIds.add(userId);

        DatabaseReference thread2UserRef = FirebasePaths.getThreadRef(userId, entityType).child("usersMeta");

        ThreadLinkListener listener = new ThreadLinkListener(currentUserId, userId, handler);

        ValueListenerBinding binding = registerListener("user_" + userId, thread2UserRef.toString(), listener);

        thread2UserRef.addChildEventListener((ChildEventListener) binding.getListener());
    }

    /**
     * The id is marked joined before the meta listener is attached. A repeat call resolves its
     * deferred with null at once, and the bare thread id is the key removeThreadListener looks up.
     */
    @Override
    public void observeThread(final String threadId, String threadType, Deferred<BThread, Void, Void> deferred) {

        // Check if thread already joined.
        if (!isThreadJoined(threadId)){

            joinedThreadIds.add(threadId);

            DatabaseReference threadRef = FirebasePaths.getThreadRef(threadId, threadType);

            final DatabaseReference meta = threadRef.child("meta");

            ThreadValueListener threadValueListener = new ThreadValueListener(threadId, handler, deferred);

            ValueListenerBinding binding = registerListener(threadId, meta.toString(), threadValueListener);

            meta.addValueEventListener((ValueEventListener) binding.getListener());

        }else {
            if (deferred != null)
                deferred.resolve(null);
        }

    }


    @Override
    public void removeUserListener(String userId){
        ValueListenerBinding listenerBinding = listeners.get("user_" + userId);
        if (listenerBinding != null)
            listenerBinding.attach();

        listeners.remove("user_" + userId);
        loadedUserIds.remove(userId);
    }

    @Override
    public void removeThreadListener(String threadId){

        ValueListenerBinding binding = listeners.get(threadId);
        if (binding != null)
            binding.attach();

        listeners.remove(threadId);
        joinedThreadIds.remove(threadId);
    }

    /**
     * Besides the listener binding, this drops the thread's entry from ChatManager's plugin map
     * and from messageThreadIds.
     */
    @Override
    public void removeMessageListener(String threadId){

        ValueListenerBinding binding = listeners.get("msg_" + threadId);
        if (binding != null)
            binding.attach();

        listeners.remove("msg_" + threadId);
        ChatManager.getInstance().getPluginMap().remove(threadId);
        messageThreadIds.remove(threadId);
    }

    public boolean isThreadJoined(String threadId){
        return joinedThreadIds.contains(threadId);
    }

    /**
     * Deletes locally stored messages whose ids appear as keys under the thread's deletedMessages
     * node, using one read. With no saved key it reads the last 40 by priority; with 45 children,
     * for example, that is the newest 40. With a saved key it reads from startAt(savedKey)
     * instead.
     */
    public void loadDeletedMessages(final String threadId, String threadType) {

        final Query deletedRef = FirebasePaths.getThreadRef(threadId, threadType).child("deletedMessages");
        final Query last = deletedRef.limitToLast(40).orderByPriority();


        // The resume key is stored per thread in shared preferences, so it outlives the process,
        // and onUserChanged does not clear it.
        String lastId = preferences.getString("loaddata_del_msgid" + threadId, "");
        Query q = last;
        if (!StringUtils.isEmpty((CharSequence) lastId))
            q = deletedRef.startAt(lastId);

        // This is a one-time read, so deletions added afterwards are picked up only by the next
        // call.
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                Runnable block = new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                        // A missing or empty snapshot leaves the saved resume key unchanged.
                        if (dataSnapshot != null && dataSnapshot.exists()) {
                            final Iterable<DataSnapshot> snapshotIterator = dataSnapshot.getChildren();
                            Long count = dataSnapshot.getChildrenCount();
                            final Iterator<DataSnapshot> iterator = snapshotIterator.iterator();

                            String id = null;
                            while (iterator.hasNext()) {
                                id = iterator.next().getKey();

                                // Ids with no local message are skipped, but they still count
                                // toward the key saved below.
                                BMessage deletedMessage = DaoCore.fetchEntity(BMessage.class, id);
                                if (deletedMessage != null){
                                    DaoCore.deleteEntity(deletedMessage);
                                }

                                // Remember the id of the last deleted message in this batch.
                                if (!iterator.hasNext()){
                                    preferences.edit().putString("loaddata_del_msgid" +threadId, id).apply();
                                }
                            }
                        }
                    }
                };

                ChatExecutor.getInstance().execute(block);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

    }

    @Override
    public void observeMessages(final String threadId, String threadType, Deferred<BThread, Void, Void> deferred) {

        // A thread already observed resolves the deferred with null at once. Otherwise
        // FirstLoginLoader receives the deferred and decides when it resolves.
        if (messageThreadIds.contains(threadId)){
            if (deferred != null)
                deferred.resolve(null);
            return;
        }

        if (!messageThreadIds.contains(threadId))
            messageThreadIds.add(threadId);

        Query messageListRef = FirebasePaths.getThreadRef(threadId, threadType).child("messages");

        // The thread row is fetched or created so that the listener key below is built from its
        // entity id, which equals threadId.
        BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, threadId);

        FirstLoginLoader firstLoginLoader = new FirstLoginLoader(handler, threadId, threadType, deferred);

        // Only the newest 10 messages by priority are watched, and the value listener fires again
        // whenever that window changes.
        messageListRef = messageListRef.orderByPriority().limitToLast(10);

        String listenerId = "msg_first" + thread.getEntityID();

        ValueListenerBinding binding = registerListener(listenerId, messageListRef.getRef().toString(), firstLoginLoader);

        messageListRef.addValueEventListener((ValueEventListener) binding.getListener());

        DebugLog.debug("chatfirst" , "messageon called " + threadId);
    }

}
