/*
 * Carries out actions on single subforums of one forum: follow, unfollow, mark read, shortcut and
 * share, started from a per-subforum menu dialog. Following a protected subforum first checks a
 * per-user cache of unlocked subforum ids. If the id is missing, a password dialog is shown
 * instead; its submit listener logs in and passes the reply to handleLoginResponse, which records
 * the unlock and then completes the subscription. Marking read walks the subforum tree on an IO
 * thread and reports back on the main thread, bound to the host's lifecycle when a host is set.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.dialog.SubforumMenuAdapter;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.account.ForumBatchRefresher;
import com.syledor.tapatalkpro.callback.SubforumSubscriptionManager;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.MarkAllReadHelper;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.ProtectedForumCache;
import com.syledor.tapatalkpro.link.ShareHelper;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SubforumActions implements SubforumActionsContract {

    /**
     * Used for dialogs, layout inflation, toasts and the keyboard helpers; the one-argument
     * constructor fills it with the app's application instance.
     */
    Context context;
    ForumStatus forumStatus;
    /**
     * Host that supplies the lifecycle transformer used in refreshInBackground; assigned only
     * while listenerAttached is false.
     */
    private SubforumActionHost listener;
    /**
     * Taken from forumStatus at construction and used as the forum id for DAO lookups and action
     * tracking; subforum ids always come from the Subforum objects.
     */
    private String forumId;
    /**
     * Guards setListener, so the first host stays in place until clearListener resets this flag.
     */
    private boolean listenerAttached;

    public SubforumActions(ForumStatus forumStatus) {
        this.context = TapatalkApp.getInstance();
        this.forumStatus = forumStatus;
        this.forumId = forumStatus.getForumId();
    }

    public SubforumActions(ForumStatus forumStatus, Context context) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.forumId = forumStatus.getForumId();
    }

    /**
     * Depth-first walk. It marks the subforum read through MarkAllReadHelper, removes its id from
     * forumStatus's new-post record, then recurses into the children. Children come from the
     * in-memory child list when that list is non-empty, otherwise from the DAO by forum and
     * subforum id. Example: A has in-memory children B and C, neither has in-memory children, and
     * the database holds two children of C and none of B; the walk visits A, B, C, then C's two
     * stored children.
     */
    private void clearNewPostRecursively(Context context, Subforum subforum, ForumStatus forumStatus) {
        MarkAllReadHelper markAllReadHelper = new MarkAllReadHelper(forumStatus, context);
        markAllReadHelper.markAllAsRead(subforum.getSubforumId());
        forumStatus.removeNewpost(subforum.getSubforumId());

        final ArrayList<Subforum> subforums = subforum.getChildForumList();
        // A null child list counts as empty here, so it also falls through to the database lookup.
        if (!StringUtils.isNullOrEmpty(subforums)) {
            for (Subforum child : subforums) {
                clearNewPostRecursively(context, child, forumStatus);
            }
        } else {
            List<Subforum> subforumList = DaoManager.getInstance().getChildSubforums(forumStatus.getForumId(), subforum.getSubforumId());
            if (!StringUtils.isNullOrEmpty(subforumList)) {
                for (Subforum child : subforumList) {
                    clearNewPostRecursively(context, child, forumStatus);
                }
            }

        }
    }

    /**
     * Only resets the attachment flag. The stored host stays referenced, and refreshInBackground
     * keeps using it until setListener assigns a new one.
     */
    @Override
    public void clearListener() {
        if (listenerAttached) {
            listenerAttached = false;
        }
    }

    /**
     * A null subforum shows nothing. Each tapped row is mapped to an event-name string by
     * adapter.getItem and dispatched on that string. The listener parameter is the caller's own
     * callback and hides the host field of the same name. It receives code 0 for follow, 1 for
     * unfollow and 2 for mardread; shortcut and share do not notify it.
     */
    @Override
    public void showSubforumMenu(final Activity activity, Subforum subforum, final SubforumActionListener listener) {
        if (subforum == null) return;
        final Subforum mSubforum = subforum;
        SubforumMenuAdapter adapter = new SubforumMenuAdapter(activity, mSubforum, forumStatus);
        new AlertDialog.Builder(activity)
                .setTitle(mSubforum.getName())
                .setAdapter(adapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String eventName = adapter.getItem(which);
                                // The case strings must match exactly what the adapter returns,
                                // including the capitalised "Share" and "mardread"; any other name
                                // does nothing.
                                switch (eventName) {
                                    case "follow":
                                        // For a protected subforum that is not yet unlocked, this
                                        // only opens the password dialog, so the callback below
                                        // fires before any subscription has happened.
                                        updateSubscription(mSubforum, true);
                                        if (listener != null) {
                                            listener.onSubforumAction(forumId, mSubforum, 0);
                                        }
                                        break;
                                    case "unfollow":
                                        updateSubscription(mSubforum, false);
                                        if (listener != null) {
                                            listener.onSubforumAction(forumId, mSubforum, 1);
                                        }
                                        break;
                                    case "mardread":
                                        // The read marking runs asynchronously, so the callback
                                        // fires before the marks are done.
                                        refreshInBackground(mSubforum);
                                        if (listener != null) {
                                            listener.onSubforumAction(forumId, mSubforum, 2);
                                        }
                                        break;
                                    case "create_shortcut":
                                        StringUtils.createShortcut();
                                        break;
                                    case "Share":
                                        ShareHelper.shareSubforum(activity, forumStatus, mSubforum);
                                        break;
                                }
                            }
                        })
                .create().show();
    }

    /**
     * A null subforum does nothing. The stored DAO copy of the subforum is preferred for the
     * subscription calls, with the passed object as the fallback. Subscribing an unprotected
     * subforum, or a protected one already in the cache, calls subscribeForum only when logged in,
     * always adds the subforum to the local subscribed list and tracks action 0. Unsubscribing
     * mirrors this with action 1. A protected subforum missing from the cache goes through the
     * login dialog instead.
     */
    public void updateSubscription(Subforum subforum, boolean subscribe) {
        if (subforum == null) return;
        Subforum mSubforum = DaoManager.getInstance().getSubforum(forumId, subforum.getSubforumId());
        mSubforum = mSubforum != null? mSubforum: subforum;
        SubforumSubscriptionManager subscribeCallback = new SubforumSubscriptionManager(context);
        if (subscribe) {
            boolean isCached = false;
            // Protection is read from the passed object, not from the DAO copy.
            if (subforum.isProtected()) {
                try {
                    // This local hides the forumId field; it holds the subforum id, which is the
                    // key looked up in cache.protects.
                    String forumId = mSubforum.getSubforumId();
                    // The key is built from the forum URL and the current user's name, so unlocks
                    // are kept per user and per forum.
                    String subforumCacheKey = CacheManager.getCacheKey(context, forumStatus.getUrl(),
                            forumStatus.tapatalkForum.getUserNameOrDisplayName());
                    if (CacheManager.hasCache(subforumCacheKey)) {
                        ProtectedForumCache cache = CacheManager.loadCache(subforumCacheKey);

                        if (cache != null) {
                            // isCached becomes true only when the cache loaded, has a protects map
                            // and contains this subforum id.
                            isCached = cache.protects != null && cache.protects.containsKey(forumId);
                        }

                        // Every cache that loads has its writeTime set to now and is saved back,
                        // whether or not this subforum was found in it.
                        if (cache != null) {
                            cache.writeTime = System.currentTimeMillis();
                            CacheManager.saveCache(subforumCacheKey, cache);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Any exception while reading the cache leaves isCached false, which leads to the
            // password prompt.
            if (subforum.isProtected() && !isCached) {
                // login protected forum
                LinearLayout loginView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loginforum, null);
                // The password field is taken as child 0 of the inflated loginforum layout, so
                // that layout must keep its EditText first.
                final EditText password = (EditText) loginView.getChildAt(0);

                // The dialog cannot be cancelled by back or an outside tap; submit hands the
                // password to LoginSubmitListener, which finishes the follow through
                // handleLoginResponse.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.login_forum_title))
                        .setView(loginView)
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.submit), new LoginSubmitListener(this, password, mSubforum))
                        .setNegativeButton(context.getString(R.string.cancel), new HideKeyboardListener(this, password)).create().show();
                // The Handler binds to the calling thread's Looper, so this path needs a thread
                // that has one. The keyboard request runs 200 ms after show() has been called.
                Handler handler = new Handler();
                handler.postDelayed(new ShowKeyboardRunnable(this, password), 200);
            } else {
                // subscribeForum is only called when logged in; the local subscribed list is
                // updated either way.
                if (forumStatus.isLogin()) {
                    subscribeCallback.subscribeForum(forumStatus, mSubforum);
                }
                subscribeCallback.addSubscribedForum(forumStatus.tapatalkForum, mSubforum);
                ForumUtils.trackSubforumAction(this.forumId, subforum.getSubforumId(), 0);
            }
        } else {
            if (forumStatus.isLogin()) {
                subscribeCallback.unsubscribeForum(forumStatus, mSubforum);
            }
            subscribeCallback.removeSubscribedForum(forumStatus.tapatalkForum, mSubforum);
            ForumUtils.trackSubforumAction(this.forumId, subforum.getSubforumId(), 1);
        }
    }

    /**
     * The first host wins; later calls are ignored until clearListener resets listenerAttached.
     */
    @Override
    public void setListener(SubforumActionHost hostActivity) {
        if (!listenerAttached) {
            this.listener = hostActivity;
            listenerAttached = true;
        }
    }

    /**
     * A null subforum does nothing. The tree walk runs on the IO scheduler, and the subforum is
     * emitted once on the main thread, where action 2 is tracked. When a host is present, its
     * bindLifecycle transformer is composed in, so the emission is tied to the host's lifecycle.
     * BUFFER mode holds the single value until the subscriber requests it.
     */
    @Override
    public void refreshInBackground(final Subforum subforum) {
        if (subforum == null) return;
        Observable<Subforum> observerble = Observable.create(
                new Action1<Emitter<Subforum>>() {
                    @Override
                    public void call(Emitter<Subforum> subforumEmitter) {
                        clearNewPostRecursively(context, subforum, forumStatus);
                        subforumEmitter.onNext(subforum);
                        subforumEmitter.onCompleted();
                    }
                }, Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        if (listener != null) {
            observerble = observerble.compose(listener.bindLifecycle());
        }

        observerble.subscribe(
                new Action1<Subforum>() {
                    @Override
                    public void call(Subforum subforum) {
                        ForumUtils.trackSubforumAction(forumId, subforum.getSubforumId(), 2);
                    }
                }
        );
    }

    /**
     * Hands the whole forum refresh to ForumBatchRefresher; nothing here waits for its result.
     */
    @Override
    public void refreshSubforums() {
        ForumBatchRefresher refresher = new ForumBatchRefresher(context);
        refresher.openForum(context, forumStatus, true, false);
    }

    /**
     * Only login_forum responses are handled; any other method is ignored. A failed call shows the
     * engine's error message. A successful call whose result flag is false shows the generic
     * login-failed text. On success the subforum id is added to the per-user unlock cache, and the
     * subscription then goes ahead just as in the unprotected path of updateSubscription.
     */
    public void handleLoginResponse(EngineResponse response, final Subforum subforum) {
        SubforumSubscriptionManager subscribeCallback = new SubforumSubscriptionManager(context);

        String method = response.getMethod();
        HashMap hashMap = (HashMap) response.getResponse();
        MapConfigReader mapConfigReader = new MapConfigReader(hashMap);

        if (method.equals("login_forum")) {
            Toast toast;
            if (response.isSuccess()) {
                // A missing result key reads as MapConfigReader.defaultBoolean.
                boolean isSuccess = mapConfigReader.getBoolean("result",
                        MapConfigReader.defaultBoolean);
                if (isSuccess) {
                    try {
                        String subforumCacheKey = CacheManager.getCacheKey(context, forumStatus.getUrl(),
                                forumStatus.tapatalkForum.getUserNameOrDisplayName());
                        ProtectedForumCache cache;
                        // An existing cache keeps its own saveForTime; only a newly created cache
                        // gets 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
                        if (CacheManager.hasCache(subforumCacheKey)) {
                            cache = CacheManager.loadCache(subforumCacheKey);
                            if (cache != null) {
                                if (!cache.protects.containsKey(subforum.getSubforumId()))
                                    cache.protects.put(subforum.getSubforumId(), true);
                            } else {
                                cache = new ProtectedForumCache();
                                cache.saveForTime = 30 * 60 * 1000;
                                cache.protects.put(subforum.getSubforumId(), true);
                            }

                            // writeTime is set to now on every successful unlock, in each branch.
                            cache.writeTime = System.currentTimeMillis();
                        } else {
                            cache = new ProtectedForumCache();
                            cache.saveForTime = 30 * 60 * 1000;
                            cache.protects = new HashMap<String, Boolean>();
                            cache.protects.put(subforum.getSubforumId(), true);
                            cache.writeTime = System.currentTimeMillis();
                        }
                        CacheManager.saveCache(subforumCacheKey, cache);

                    } catch (Exception e) {
                    }

                    // Reached even if the cache update threw, because that exception is swallowed;
                    // the unlock is then not recorded, and the next follow asks for the password
                    // again.
                    if (forumStatus.isLogin()) {
                        subscribeCallback.subscribeForum(forumStatus, subforum);
                    }
                    subscribeCallback.addSubscribedForum(forumStatus.tapatalkForum, subforum);
                    ForumUtils.trackSubforumAction(this.forumId, subforum.getSubforumId(), 0);

                    // Returning here skips the toast that both failure paths share.
                    return;
                } else {
                    toast = Toast.makeText(context, context.getString(R.string.login_forum_fail), Toast.LENGTH_LONG);
                }
            } else {
                toast = Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }
}
